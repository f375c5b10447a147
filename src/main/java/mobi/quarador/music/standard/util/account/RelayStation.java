/*
 * Acts as a waiting screen while phone sign-in completes. If AccountKit holds a current access
 * token, it passes that token to ApiCenter.handlePhoneSignInResult and waits for an OptionFlags
 * event; without a token it closes at once. The event sends new users on to EnterUserNameActivtiy
 * and posts a ResetEvent for everyone else, and the screen then closes.
 */
package mobi.quarador.music.standard.util.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.event.ResetEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RelayStation extends Activity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relay_station);
        // Registration comes before the sign-in call, so an OptionFlags event posted in response
        // can reach onMessageEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
    }
        progressBar = (ProgressBar) findViewById(R.id.relay_station_progress);
        progressBar.setVisibility(View.VISIBLE);
        AccessToken accessToken = AccountKit.getCurrentAccessToken();
        if (null != accessToken) {
            ApiCenter.getInstance().handlePhoneSignInResult(AccountKit.getCurrentAccessToken());
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionFlags flagEvent) {
        // New users go on to enter a nickname; for returning users a ResetEvent is posted instead.
        if (flagEvent.isNewUser) {
            Intent intent = new Intent(RelayStation.this, EnterUserNameActivtiy.class);
            startActivity(intent);
        } else {
            if (!flagEvent.isNewUser) {
                EventBus.getDefault().post(new ResetEvent());
            }
        }
        // In either case the spinner is hidden and this screen finishes.
        progressBar.setVisibility(View.GONE);
        finish();
    }
}
