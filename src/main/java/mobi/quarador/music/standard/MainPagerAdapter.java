/*
 * Supplies the main pager's fragments straight from the static MainActivity.fragments list. It
 * builds each tab's custom view from that fragment's arguments: "tabFocus" and "tabNormal" name
 * the drawables, "tabName" gives the label and "name" is the page key. Each tab's parent view gets
 * a click listener that logs the tap. When the tapped page is already current, that listener also
 * posts a scroll-to-top event. refreshTabIcons indexes the list by tab position, so there must be
 * no more tabs than fragments.
 */
package mobi.quarador.music.standard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.Property;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.ScreenEvent;
import mobi.quarador.music.standard.event.TypedEvent;
import mobi.quarador.music.standard.event.FanFeedEvent;

import org.greenrobot.eventbus.EventBus;

final class MainPagerAdapter extends FragmentPagerAdapter {

    final MainActivity activity;

    MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    // returns the page fragment at the given position
    @Override
    public final Fragment getItem(int position) {
        // Returns the shared instance from the static list, which getCount also reads, so the
        // pager and the list must stay in step.
        return MainActivity.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return MainActivity.fragments.size();
    }

    final void refreshTabIcons() {
        // Nothing is rebuilt while the tab bar is not visible.
        if (activity.tabLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // Tabs are forced to lay out left to right, in the same order as the fragment
                // list, even in right-to-left locales.
                activity.tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        int size = activity.tabLayout.getTabCount();
        for (int position = 0; position < size; position++) {
            TabLayout.Tab tab = activity.tabLayout.getTabAt(position);
            if (tab == null) {
                continue;
            }
            View customView = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
            ImageView ivTabIcon = customView.findViewById(R.id.tab_icon);
            // Pressed, focused and selected all use the selected icon. The empty state set matches
            // any state, and a StateListDrawable picks the first matching entry, so it must be
            // added last.
            StateListDrawable stateListDrawable = new StateListDrawable();
            Resources res = activity.getResources();
            int tabIconSelectedResourceId = getTabIconResId(position, true);
            Bitmap bmpImagePressed = BitmapFactory.decodeResource(res, tabIconSelectedResourceId);
            BitmapDrawable imagePressed = new BitmapDrawable(res, bmpImagePressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, imagePressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, imagePressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, imagePressed);
            int tabIconUnselectedResourceId = getTabIconResId(position, false);
            Bitmap bmpImageNormal = BitmapFactory.decodeResource(res, tabIconUnselectedResourceId);
            BitmapDrawable imageNormal = new BitmapDrawable(res, bmpImageNormal);
            stateListDrawable.addState(new int[]{}, imageNormal);
            ivTabIcon.setImageDrawable(stateListDrawable);
            TextView textView = customView.findViewById(R.id.tvTabName);
            String tabName = MainActivity.fragments.get(position).getArguments().getString("tabName");
            textView.setText(tabName);
            tab.setCustomView(customView);
            if (customView != null) {
                String name = MainActivity.fragments.get(position).getArguments().getString("name");
                View v = customView.findViewById(R.id.notify_icon);
                if ("Action".equals(name)) {
                    SysApplication app = SysApplication.getInstance();
                    // showActionDot is a Boolean cached on the application; it is read from
                    // preferences only while still null, defaulting to false.
                    if ((app.showActionDot == null)) {
                        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(app);
                        app.showActionDot = prf.getBoolean("isShowActionDot", false);
                    }
                    if (app.showActionDot) {
                        activity.animateNotifyIcon(v);
                    }
                }
                // The listener goes on the parent view holding the custom view after
                // setCustomView, and its tag stores the page name.
                View footerTab = (View) customView.getParent();
                footerTab.setTag(name);
                footerTab.setOnClickListener(view -> onTabClicked(name, view));
            }
        }
    }

    private void onTabClicked(String tag, View view) {
        String logTag = MainActivity.logTag;
        // Tabs without a name are ignored.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        switch (tag) {
            case "SocialMedia": {
                SysApplication.getInstance().analyticsClient.track("NavOptionTap",
                        new Property().withOption("hub"));
                // Tapping the tab of the page already shown scrolls it to the top and expands the
                // app bar; Notzz and SocialMedia post different event classes for this.
                if (MainActivity.currentPageName.equals(tag)) {
                    EventBus.getDefault().post(new FanFeedEvent(EventType.scrollToTop));
                    activity.appBarLayout.setExpanded(true, true);
                }
                break;
            }
            case "Notzz": {
                SysApplication.getInstance().analyticsClient.track("NavOptionTap",
                        new Property().withOption("feed"));
                if (MainActivity.currentPageName.equals(tag)) {
                    EventBus.getDefault().post(new ScreenEvent(EventType.scrollToTop));
                    activity.appBarLayout.setExpanded(true, true);
                }
                break;
            }
            case "Camera": {
                SysApplication.getInstance().analyticsClient.track("NavOptionTap",
                        new Property().withOption("camera"));
                break;
            }
            case "Image": {
                SysApplication.getInstance().analyticsClient.track("NavOptionTap",
                        new Property().withOption("player"));
                break;
            }
            case "Action": {
                SysApplication.getInstance().analyticsClient.track("NavOptionTap",
                        new Property().withOption("activity"));
                // The Action tab always clears its dot and posts scroll-to-top, whether or not it
                // is already current.
                activity.updateTabNotify(MainActivity.actionPosition, false);
                EventBus.getDefault().post(new TypedEvent(EventType.scrollToTop));
                break;
            }
        }
    }

    private int getTabIconResId(int position, boolean isSelected) {
        String nameKey = isSelected ? "tabFocus" : "tabNormal";
        String name = MainActivity.fragments.get(position).getArguments().getString(nameKey);
        // getIdentifier returns 0 when no drawable has that name.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }
}
