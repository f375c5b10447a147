package mobi.quarador.music.standard.util.livestream;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.util.Log;

import quarador.android.a878.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.HelperUtil;

public class LiveStreamUtil {

    private final String tag = "LiveStreamUtil";

    /**
     * Created lazily with double-checked locking in getInstance.
     */
    private static LiveStreamUtil instance;

    public Activity activity;
    public String pageId;
    public String pageTitle;
    /** Text and button label of the dialog MainActivity builds before going live. */
    public String message;
    public String buttonText;

    /**
     * Captures the resumed activity when the instance is built; getInstance refreshes it on
     * every call so the instance uses the activity that is current at that time.
     */
    public LiveStreamUtil() {
        activity = SysApplication.getInstance().currentActivity;
    }

    public static LiveStreamUtil getInstance() {
        if (instance == null) {
            synchronized (LiveStreamUtil.class) {
                if (instance == null) {
                    instance = new LiveStreamUtil();
                }
            }
        }
        instance.activity = SysApplication.getInstance().currentActivity;
        return instance;
    }

    /**
     * aID, pID, nickname and avatar are URL-encoded as UTF-8; the environment code, hash and keys
     * are appended without encoding. If encoding fails, an empty string is returned. The nickname
     * comes from the activity's resources, so activity must be set.
     */
    public final String getGoLiveDeeplink() {
        String Deeplink = "";
        try {
            String aID = HelperUtil.instance.getUserAccount();
            String avatar = "https://artisticon.example/" + SysApplication.shortPackageName + ".png";
            String nickname = activity.getResources().getString(R.string.artistName);

            // pID joins the converted package name and the app's own package name with a comma,
            // which the encoding turns into %2C.
            String pID = ApiCenter.getInstance().getConvertPackageName() + "," +
                    SysApplication.getInstance().getPackageName();
            Deeplink = "golive://app/?aID=" + URLEncoder.encode(aID, "UTF-8") + "&pID=" + URLEncoder.encode(pID, "UTF-8")
                    + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&avatar=" + URLEncoder.encode(avatar, "UTF-8") +
                    "&ep=" + ServerEnvironment.getInstance().getEnvCode() + "&hs=" + ServerEnvironment.getInstance().getSecretHash() +
                    "&pub=" + SysApplication.getInstance().getPubnubPublishKey() +
                    "&sub=" + SysApplication.getInstance().getPubnubSubscribeKey();

        }catch (UnsupportedEncodingException e) {
            Log.e(tag, "getGoLiveDeeplink - UnsupportedEncodingException");
        }

        return Deeplink;
    }

    /**
     * Asks the package manager for the package; a NameNotFoundException counts as not installed
     * and is logged.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
            Log.e(tag, "appExist - NameNotFoundException - e: "+e);
        }

        return isInstalled;
    }

    /**
     * Opens the store page of the app that is needed to go live.
     */
    public static final class InstallClickListener implements DialogInterface.OnClickListener {
        final LiveStreamUtil owner;
        final String packageName;

        public InstallClickListener(LiveStreamUtil owner, String packageName) {
            this.owner = owner;
            this.packageName = packageName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the market listing for packageName through the owner's current activity, then
            // dismisses the dialog.
            owner.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog.
     */
    public static final class DismissClickListener implements DialogInterface.OnClickListener {
        final LiveStreamUtil owner;

        public DismissClickListener(LiveStreamUtil owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
