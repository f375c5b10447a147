/*
 * Base activity that registers itself with the application, records a first-open flag, fixes a
 * screen size shared by every drawer screen, and inflates a layout whose content frame subclasses
 * fill while a NavigationDrawerHelper drives the side menu. Each resume re-evaluates two drawer
 * items: the subscription entry, and a server-hint entry that opens a dialog for switching the
 * server environment. Start and stop report visibility to ForegroundMonitor, and destroy detaches
 * the helper from this activity before the framework tears it down.
 */
package mobi.quarador.music.standard;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.LayoutUtil;
import mobi.quarador.music.standard.util.navigation.NavigationDrawerHelper;

public class DrawerBaseActivity extends android.support.v7.app.AppCompatActivity {
	protected static final String TAG = "b";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor sharedPreferencesEditor;
	LayoutUtil preferenceManager;
	/**
	 * Static, so the size computed by whichever instance was created last is shared by every
	 * instance.
	 */
	static int screenWidth;
	static int screenHeight;
	FrameLayout contentFrame;
	NavigationDrawerHelper navigationHelper;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance();
		SysApplication.getInstance().addActivity(this);
		preferenceManager = SysApplication.getInstance().preferenceHelper;
		sharedPreferences = preferenceManager.preferences;
		sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("first_time_open", true);
		sharedPreferencesEditor.apply();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// A stored nonzero size overrides the display: appWidth 0 on a 1080-pixel-wide display
		// gives screenWidth 1080, while a stored 720 gives 720 whatever the display is.
		int width = sharedPreferences.getInt("appWidth", 0);
		int height = sharedPreferences.getInt("appHeight", 0);
		if (width == 0) {
			width = displayMetrics.widthPixels;
		}
		screenWidth = width;
		if (height == 0) {
			height = displayMetrics.heightPixels;
		}
		screenHeight = height;

		ForegroundMonitor.instance.foreground = true;

		setContentView(R.layout.drawer_base);
		contentFrame = (FrameLayout)findViewById(R.id.content_frame);
		navigationHelper = new NavigationDrawerHelper(this);
		SysApplication.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		SysApplication.getInstance();
		// The subscription item shows only when subscriptions are enabled in config and the user
		// is not yet subscribed.
		boolean bl = ConfigManager.config.subscription.enable && !SysApplication.getInstance().isSubscribed();
		this.navigationHelper.navigationView.getMenu().findItem(R.id.nav_superfan).setVisible(bl);
		SysApplication.getInstance();
		String host = SysApplication.getUserAgentInfo();
		MenuItem item = this.navigationHelper.navigationView.getMenu().findItem(R.id.nav_server_hint);
		// With no user-agent info the hint item is hidden; otherwise its title shows that text and
		// tapping it opens the environment chooser.
		if (TextUtils.isEmpty(host)) {
			item.setVisible(false);
		} else {
			item.setTitle(host);
			item.setOnMenuItemClickListener(this::showEnvChooser);
		}
		SysApplication.getInstance();
	}


	private boolean showEnvChooser(MenuItem menuItem) {
		new StringBuilder("getCurrentDebugEnv - currentDebugEnv: ").append(ServerEnvironment.environmentName);
		int i = 0;
		String currentEnv = ServerEnvironment.environmentName;
		// A name outside the five cases keeps index 0, so the dialog then preselects Development.
		switch (currentEnv) {
			case "Development":
				i = 0;
				break;
			case "Staging":
				i = 1;
				break;
			case "Production":
				i = 2;
				break;
			case "Demo":
				i = 3;
				break;
			case "Bugfix":
				i = 4;
				break;
		}
		String[] allEnv = {"Development", "Staging", "Production", "Demo", "Bugfix"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose server env");
		builder.setIcon(R.drawable.gcm_icon);
		int selectIndex = i;
		DialogInterface.OnClickListener listener = (dialog, which) -> {
			// Tapping the entry that is already current does nothing and leaves the dialog open;
			// any other choice persists that name under "DebugEnv", reloads the API center and
			// closes the dialog.
			if (which == selectIndex) return;
			FileUtils.writeString("DebugEnv", allEnv[which]);
			ApiCenter.getInstance().reload(new mobi.quarador.music.standard.server.ResetCallback());
			dialog.dismiss();
		};
		builder.setSingleChoiceItems(allEnv, i, listener);
		builder.setNegativeButton("Cancel", null).show();
		// Returning true consumes the menu click.
		return true;
	}


	@Override
	public void onStart() {
		super.onStart();
		ForegroundMonitor.instance.changeVisibleCount(true);
	}

	@Override
	public void onStop() {
		// Decrements before super, mirroring the increment in onStart so the visible count stays
		// balanced.
		ForegroundMonitor.instance.changeVisibleCount(false);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Clears the helper's references to this activity and its views, so the helper holds none
		// of them after destroy.
		NavigationDrawerHelper helper = this.navigationHelper;
		helper.activity = null;
		helper.drawerLayout = null;
		helper.navigationView = null;
		this.navigationHelper = null;
		this.contentFrame = null;
		super.onDestroy();
	}

	public final int getStatusBarHeight() {
		// Looks up the platform's own status_bar_height dimension; an id of 0 means it was not
		// found, and the height is then reported as 0.
		int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return this.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
