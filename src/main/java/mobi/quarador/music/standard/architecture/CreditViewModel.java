/*
 * setCredit may be called from any thread; observers receive the whole-star text through
 * starsLiveData.
 */
package mobi.quarador.music.standard.architecture;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

/**
 * The member's credit (stars). starsLiveData carries it as the text the headers show.
 */
public class CreditViewModel extends AndroidViewModel {

    public final MutableLiveData<String> starsLiveData = new MutableLiveData<>();

    private volatile double credit;

    public CreditViewModel(Application application) {
        super(application);
        // setValue delivers at once, so observers start with "0" before any credit arrives.
        starsLiveData.setValue(getStars());
    }

    public void setCredit(double credit) {
        this.credit = credit;
        // postValue allows calls from any thread; the text reaches observers later, on the main
        // thread.
        starsLiveData.postValue(getStars());
    }

    /**
     * Whole stars, e.g. "12".
     */
    public String getStars() {
        // The cast truncates toward zero: 12.9 gives "12" and -0.5 gives "0".
        return String.valueOf((long) credit);
    }
}
