/*
 * Base activity for screens that share a header. It registers itself with the application
 * singleton and mirrors the star count from a shared live value into the header. It also reports
 * its start and stop to a foreground counter. Subclasses call setHeaderTitle only after their
 * layout is set, because it looks up header views by id. The back button and left header area then
 * go back, and the heart logo opens the history screen.
 */
package mobi.quarador.music.standard;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.Property;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public class BaseHeaderActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Fetched once per instance; every lifecycle hook below reads or updates state on this shared
     * application object.
     */
    private SysApplication sysApplication = SysApplication.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the removal from activityStack in onDestroy.
        sysApplication.addActivity(this);
        // Observing with this activity as owner ties updates to its lifecycle; each new value goes
        // into the header through setStarsText.
        sysApplication.creditViewModel.starsLiveData.observe(this, this::setStarsText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart passes true here and onStop passes false, so the two calls come in pairs; the
        // session state is refreshed right after each change.
        ForegroundMonitor.instance.changeVisibleCount(true);
        sysApplication.appManager.updateSessionState();
    }

    @Override
    public void onStop() {
        // Done before super.onStop, mirroring the order in onStart.
        ForegroundMonitor.instance.changeVisibleCount(false);
        sysApplication.appManager.updateSessionState();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resumed activity stores itself in this application field, replacing whichever
        // activity was stored before.
        sysApplication.loginActivity = this;
    }
    @Override
    public void onDestroy() {
        sysApplication.activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Sets the header title and wires up the header buttons.
     */
    final void setHeaderTitle(int name) {
        applyHeaderTitle(name);
    }

    /**
     * The content view must already contain every header id used here, since each lookup result is
     * used directly.
     */
    final void applyHeaderTitle(int name) {
        // 0 names no title, so the title stays empty.
        if (name != 0) ((TextView) findViewById(R.id.backpress_pagename)).setText(name);
        sysApplication.setBackgroundBitmap(findViewById(R.id.main_cover_layout));
        // getLayoutDirection exists only from API 17; in right-to-left layouts the back arrow is
        // turned 180 degrees so it points the other way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                findViewById(R.id.backpress_image_btn).setRotation(180);
            }
        }
        findViewById(R.id.backpress_image_btn).setOnClickListener(this::onBackClick);
        findViewById(R.id.header_layout_left).setOnClickListener(this::onLeftHeaderClick);
        findViewById(R.id.header_layout_middle).setOnClickListener(this::onHeartLogoClick);
        // The promotion icon is always hidden and left without a click handler.
        ImageView ivPromotion = findViewById(R.id.ivPromotion);
        ivPromotion.setVisibility(View.GONE);
        ivPromotion.setOnClickListener(null);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onLeftHeaderClick(View v) {
        onBackPressed();
    }

    private void onHeartLogoClick(View v) {
        // On the history screen itself a tap does nothing, so that screen never starts another
        // copy of itself.
        if (!(this instanceof HistoryActivity)) {
            sysApplication.analyticsClient.track("HeaderCreditTap", new Property().withStars(sysApplication.creditViewModel.getStars()));
            AmplitudeTracker.getInstance().logEvent("ClicksOnHeartLogo");
            AmplitudeTracker.getInstance().flush();
            Navigator.startActivityFor(this, HistoryActivity.class, ApiCenter.EntryType.TYPE_CENTER_STAR);
        }
    }

    /**
     * Shows the star count in the header.
     *
     * @param stars Number of stars to show in the header
     */
    private void setStarsText(String stars) {
        // The star view is optional: layouts without it, or with a non-TextView under that id,
        // skip the update.
        View tvStars = findViewById(R.id.tvHeaderStars);
        if (tvStars != null && tvStars instanceof TextView) {
            ((TextView) tvStars).setText(stars);
        }
    }
}
