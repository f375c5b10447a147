/*
 * Sets up the navigation drawer of a host activity and handles its menu. The constructor finds the
 * DrawerLayout and NavigationView by id and moves the header down by the status bar height. It
 * then applies the app font to every menu and submenu title, hides or shows items based on device,
 * subscription and config flags, and installs handleNavigationItem as the selection listener. On
 * each selection the handler logs an analytics event, opens the matching screen unless the host
 * already is that screen, then closes the drawer. The host needs drawer_layout and nvView, and it
 * must be a DrawerBaseActivity if the view has a header.
 */
package mobi.quarador.music.standard.util.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uservoice.uservoicesdk.activity.ContactActivity;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import quarador.android.a878.R;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.DebugActivity;
import mobi.quarador.music.standard.DrawerBaseActivity;
import mobi.quarador.music.standard.FanBoardActivity;
import mobi.quarador.music.standard.HistoryActivity;
import mobi.quarador.music.standard.SettingsActivity;
import mobi.quarador.music.standard.WebViewActivityNew;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.ColorTintUtil;
import mobi.quarador.music.standard.util.HelperUtil;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.CustomTypefaceSpan;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

public final class NavigationDrawerHelper {

    public Activity activity;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Counts taps on the header image; nothing here resets it, so every tap from the fifteenth on
     * opens another DebugActivity.
     */
    private int clickCount;

    public NavigationDrawerHelper(Activity activity) {
        this.activity = activity;
        this.clickCount = 0;
        this.drawerLayout = (DrawerLayout) this.activity.findViewById(R.id.drawer_layout);
        this.navigationView = (NavigationView) this.activity.findViewById(R.id.nvView);

        // The cast below requires the host to be a DrawerBaseActivity; the header layout's params
        // are reused with only the top margin changed.
        if (this.navigationView.getHeaderCount() > 0) {
            LinearLayout headerLayout = (LinearLayout) this.navigationView.getHeaderView(0).findViewById(R.id.header);
            LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) headerLayout.getLayoutParams();
            int statusBarHeight = ((DrawerBaseActivity) this.activity).getStatusBarHeight();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            headerLayout.setLayoutParams(layoutParams);
            // for debug page
            ImageView imageView = (ImageView) this.navigationView.getHeaderView(0).findViewById(R.id.imageView);
            imageView.setOnClickListener(view -> onImageClick(activity, view));
        }

        Menu m = this.navigationView.getMenu();
        int menuSize = m.size();
        // Submenu items are styled before their parent item, and each call replaces the title with
        // a new span-wrapped copy.
        for (int i = 0; i < menuSize; ++i) {
            MenuItem menuItem = m.getItem(i);
            SubMenu s = menuItem.getSubMenu();
            if (s != null && s.size() > 0) {
                for (int j = 0; j < s.size(); ++j) {
                    MenuItem subItem = s.getItem(j);
                    applyFont(subItem);
                }
            }
            applyFont(menuItem);
        }
        if (SysApplication.isKindleFire()) {
            m.findItem(R.id.nav_hearts).setVisible(false);
        }

        // The superfan entry is hidden when the user already subscribes or when subscriptions are
        // turned off in the config.
        if (SysApplication.getInstance().isSubscribed() || !ConfigManager.config.subscription.enable) {
            m.findItem(R.id.nav_superfan).setVisible(false);
        }
        // The store item is tinted and shown only when the switch flag is on; otherwise it keeps
        // the visibility set in the menu resource.
        if (SysApplication.isSwitchEnabled()) {
            MenuItem store = m.findItem(R.id.nav_store);
            ColorTintUtil.tintMenuIcon(store);
            store.setVisible(true);
        }

        this.navigationView.setNavigationItemSelectedListener(this::handleNavigationItem);
    }

    /**
     * Loads the typeface from the asset named by the font_type string on every call. It then spans
     * the whole title with it; for example, a 7-character title gets the span over 0..7.
     */
    private void applyFont(MenuItem item) {
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_type));
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", myTypeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    private void onImageClick(Activity activity, View v) {
        ++this.clickCount;
        if (this.clickCount >= 15) {
            activity.startActivity(new Intent(activity, DebugActivity.class));
        }
    }

    /**
     * Screens start in one of three ways: directly inside a case, through Navigator, or by setting
     * intent, which is started only after the drawer closes. Unknown ids fall through to the
     * shared closing steps.
     */
    private boolean handleNavigationItem(final MenuItem menuItem) {

        Intent intent = null;
        switch (menuItem.getItemId()) {
            case R.id.nav_hearts:
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Hearts");
                // When the host already is that screen, nothing opens, but the drawer still
                // closes.
                if (!(this.activity instanceof HistoryActivity)) {
                    Navigator.openHistory(this.activity, ApiCenter.EntryType.TYPE_MENU_STAR);
                }
                break;
            case R.id.nav_superfan:
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("SOCIAL_LOGIN_PV", "Menu");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Superfan");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("SUBSCRIBE_PAGE_PV", "Menu");
                // Logged-in users get a plain intent. Others go through Navigator with the
                // subscription entry type.
                if (SysApplication.loggedIn) {
                    intent = new Intent(this.activity, SubscribeActivity.class);
                } else {
                    Navigator.startActivityFor(this.activity, SubscribeActivity.class, ApiCenter.EntryType.TYPE_MENU_SUBSCRIPTION);
                }
                break;
            case R.id.nav_settings:
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Menu_Notifications");
                if (!(this.activity instanceof SettingsActivity)) {
                    intent = new Intent(this.activity, SettingsActivity.class);
                }
                break;
            case R.id.nav_feedback:
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Feedback");
                SysApplication application = SysApplication.getInstance();
                FreqUtil.getInstance().browseTimes.put(1, 0);
                // Attaches user, device and app details as custom fields, so a feedback message
                // carries them without the user typing them.
                Map<String, String> m = new HashMap<String, String>();
                m.put("userId", String.valueOf(SysApplication.userId));
                m.put("deviceUdid", application.getAppId());
                m.put("displayName", SysApplication.getInstance().getMyNickName());
                m.put("memberCode", HelperUtil.instance.getUserAccount());
                m.put("Device model name", Build.MANUFACTURER + "(" + Build.MODEL + ")");
                m.put("OS version", Build.VERSION.RELEASE);
                m.put("App name", SysApplication.shortPackageName);
                m.put("App version", SysApplication.getInstance().getAppVersionName());
                Config siteConfig = new Config("support.example");
                siteConfig.setCustomFields(m);
                // UserVoice is initialised with this config before ContactActivity is started, so
                // the contact form uses these fields.
                UserVoice.init(siteConfig, this.activity);
                this.activity.startActivity(new Intent(this.activity, ContactActivity.class));
                break;
            case R.id.nav_fanboard:
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("FanBoard");
                if (!(this.activity instanceof FanBoardActivity)) {
                    Navigator.startActivityFor(this.activity, FanBoardActivity.class, ApiCenter.EntryType.TYPE_MENU_FANBOARD);
                }
                break;
            case R.id.nav_www:
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Help");
                if (!(this.activity instanceof WebViewActivityNew)) {
                    intent = new Intent(this.activity, WebViewActivityNew.class);
                    // WebViewActivityNew reads the page to show from the "url" extra; here it is
                    // the FAQ link resource.
                    intent.putExtra("url", this.activity.getString(R.string.FaqLink));
                }
                break;
            // Returns early, so this item keeps its checkable state and the drawer stays open.
            case R.id.nav_server_hint:
                return true;
            case R.id.nav_store:
                // Opens the configured store URL in whatever app handles ACTION_VIEW for it.
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.config.store.url)));
                break;
        }
        // Clearing checkable keeps the selected entry from staying highlighted the next time the
        // drawer opens.
        menuItem.setCheckable(false);
        this.drawerLayout.closeDrawers();
        // intent is still null when a case started its screen itself or the host already was the
        // target.
        if (intent != null) {
            this.activity.startActivity(intent);
        }
        return true;
    }

}
