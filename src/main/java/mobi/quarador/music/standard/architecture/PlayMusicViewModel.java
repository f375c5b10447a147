/*
 * Keeps a volatile playing flag and mirrors every change into playingLiveData; the resumable flag
 * is stored separately and not published.
 */
package mobi.quarador.music.standard.architecture;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

/**
 * Whether music is playing, for the play buttons that follow playingLiveData, and whether music
 * may resume after a video took the sound.
 */
public class PlayMusicViewModel extends AndroidViewModel {

    public final MutableLiveData<Boolean> playingLiveData = new MutableLiveData<>();

    private volatile boolean playing;
    private volatile boolean resumable;

    public PlayMusicViewModel(Application application) {
        super(application);
        // Observers start with false before any setPlaying call.
        playingLiveData.setValue(false);
    }

    public boolean isPlaying() {
        // Returns the field, which changes as soon as setPlaying runs, while playingLiveData
        // observers see the change only after the posted value is delivered.
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        playingLiveData.postValue(playing);
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }
}
