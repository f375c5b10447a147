/*
 * Shows a credit screen with three tabs in a FragmentTabHost: purchases, credit history and
 * redemptions, each backed by its own fragment. Each tab label is a custom inflated view sized
 * from the screen dimensions cached on SysApplication. The tab tag doubles as its visible title.
 * Every resume resets the entry at key 1 of FreqUtil's browseTimes map to 0.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.BoostFragment;
import mobi.quarador.music.standard.mainView.CreditHistoryFragment;
import mobi.quarador.music.standard.util.LayoutUtil;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

public class HistoryActivity extends BaseHeaderActivity {
	private LayoutUtil layoutUtil = SysApplication.getInstance().preferenceHelper;
	/**
	 * Screen size is read once, when the activity is constructed, and is used only to size the tab
	 * indicators.
	 */
	private int screenWidth = SysApplication.getInstance().screenWidth;
    private int screenHeight = SysApplication.getInstance().screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_main);
        applyHeaderTitle(R.string.menu_credit);

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// setup must run before any addTab so the host has a fragment manager and a content
		// container to put tab fragments in.
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		// Each fragment is created with null arguments.
		tabHost.addTab(createTabIndicator(HistoryActivity.this, tabHost.newTabSpec(getString(R.string.menu_credit))), PurchaseFragment.class, null);
		tabHost.addTab(createTabIndicator(HistoryActivity.this, tabHost.newTabSpec(getString(R.string.credit_history))), CreditHistoryFragment.class, null);
		tabHost.addTab(createTabIndicator(HistoryActivity.this, tabHost.newTabSpec(getString(R.string.credit_redemptions))), BoostFragment.class, null);

		TabWidget tabWidget = tabHost.getTabWidget();
		tabWidget.setDividerDrawable(null);
		for(int i=0; i<tabWidget.getTabCount(); i++){
			View view = tabWidget.getChildAt(i);
			// Forces every tab cell to SysApplication.dpToPx(40) after all tabs exist. This
			// overrides the height the inflated indicator would otherwise take.
			view.getLayoutParams().height = SysApplication.getInstance().dpToPx(40);
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only on first creation.
		FreqUtil.getInstance().browseTimes.put(1, 0);
	}

	/**
	 * Inflates the indicator with no parent and sets its inner layout height to 9% of screen
	 * height; for a 1920 px screen that is (int)(1920 * 0.09) = 172. The title text size in pixels
	 * is screenWidth / 25 in integer division, so 1080 gives 43.
	 */
	private TabHost.TabSpec createTabIndicator(Context context, TabHost.TabSpec tabSpec) {
		View view = LayoutInflater.from(context).inflate(R.layout.history_tabs_text, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.history_tabs_layout);
		LayoutUtil.setViewSize(layout, 0, (int) (screenHeight * 0.09));
        view.setBackgroundResource(R.color.webView_containerbar_layout_color);
        TextView title = (TextView) view.findViewById(R.id.tab_title);
        title.setText(tabSpec.getTag());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 25);
		return tabSpec.setIndicator(view);
    }

}
