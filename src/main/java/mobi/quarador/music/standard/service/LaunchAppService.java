/*
 * Runs start-up file work on the IntentService worker thread. It makes sure the watermark assets
 * exist on external storage. On the first launch it also installs the stickers and the share text,
 * and on later launches it copies the watermark and share text again when the installed version
 * code has changed. It always ends by emptying the temporary sticker directory. The flags it
 * checks are kept in the app's preference helper.
 */
package mobi.quarador.music.standard.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import quarador.android.a878.R;

import java.io.File;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.LayoutUtil;
import mobi.quarador.music.standard.util.StickerAssets;

public class LaunchAppService extends IntentService {

    private static final String TAG = LaunchAppService.class.getSimpleName();

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private SysApplication app;
    private LayoutUtil settings;

    public LaunchAppService() {
        super(LaunchAppService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The application context must be a SysApplication, because its preferenceHelper supplies
        // the SharedPreferences used below.
        app = (SysApplication) getApplicationContext();

        settings = app.preferenceHelper;
        preferences = settings.preferences;
        preferencesEditor = preferences.edit();

        // The path is external storage, then "/.interchan/watermark/", then the short package
        // name. A missing articon_tag_android.png there triggers a copy of the watermark assets.
        final File watermarkDirectory = new File(Environment.getExternalStorageDirectory()
                + "/.interchan/watermark"
                + File.separator
                + SysApplication.shortPackageName);

        boolean articonTagExists = new File(watermarkDirectory, "articon_tag_android.png").exists();
        if (!articonTagExists) {
            StickerAssets.copyWatermarkAssets(getApplicationContext());
        }

        // The default of true sends a fresh install into this branch. The flag is written with
        // commit, which blocks until it is stored, and that is acceptable on this worker thread.
        boolean firstTimeLunch = preferences.getBoolean("FirstTimeLunch", true);
        if (firstTimeLunch) {
            StickerAssets.initStickers(getApplicationContext());
            StickerAssets.copyWatermarkAssets(getApplicationContext());
            FileUtils.saveShareText(
                    getString(R.string.articonShareText),
                    SysApplication.shortPackageName);

            preferencesEditor.putBoolean("FirstTimeLunch", false).commit();
        } else {
            // when the installed version code differs from the stored one,
            // copy the watermark again and store the new version code
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "NameNotFoundException ==" + e);
            }

            // Example: a stored 12 and an installed 13 trigger a copy and store 13. If the package
            // info lookup failed, newVersion is 0, so a stored 0 keeps triggering the copy on
            // every later start.
            int lastVersion = preferences.getInt("version_code", 0);
            int newVersion = packageInfo != null ? packageInfo.versionCode : 0;

            if (lastVersion != newVersion || lastVersion == 0) {
                StickerAssets.copyWatermarkAssets(getApplicationContext());
                FileUtils.saveShareText(
                        getString(R.string.articonShareText),
                        SysApplication.shortPackageName);

                preferencesEditor.putInt("version_code", newVersion).commit();
            }
        }

        // The temporary sticker directory is cleared on every run, whichever branch ran above.
        File tempStickerDirectory = new File(Environment.getExternalStorageDirectory() + "/.interchan/temp_stickers");
        FileUtils.clearDirectory(tempStickerDirectory);
    }
}
