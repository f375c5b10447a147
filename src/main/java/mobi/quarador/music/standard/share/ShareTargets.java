package mobi.quarador.music.standard.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed screens that accept an image sent with ACTION_SEND.
 */
public final class ShareTargets {

    private ShareTargets() {
    }

    public static List<ShareTarget> getShareTargets(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        List<ShareTarget> targets = new ArrayList<>();
        // Flags 0 applies no match filter; an empty result gives an empty list.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            // loadLabel returns a CharSequence, turned into a plain string here; loadIcon falls
            // back to a default icon when the activity has none.
            targets.add(new ShareTarget(String.valueOf(info.loadLabel(pm)), info.activityInfo.packageName,
                    info.activityInfo.name, info.loadIcon(pm)));
        }
        return targets;
    }
}
