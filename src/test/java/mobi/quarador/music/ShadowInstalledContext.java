/*
 * Robolectric shadow of the context implementation. It reports a permission as granted when it is
 * one of the listed normal permissions and the app's manifest requests it; any other permission
 * defers to Robolectric's own grant state. Both permission checks go through installed, which
 * requires both conditions.
 */
package mobi.quarador.music;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.util.Arrays;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part under Robolectric: a phone grants the install-time (normal) permissions that the
 * manifest asks for when the app is installed, before it starts; dangerous ones still need a grant.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowInstalledContext extends ShadowContextImpl {
  /**
   * Only these are granted by the manifest alone; any other permission, dangerous ones included,
   * falls through to the superclass.
   */
  private static final List<String> NORMAL = Arrays.asList(
      "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
      "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
      "android.permission.FOREGROUND_SERVICE",
      "android.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK");

  @Implementation
  @Override
  protected int checkCallingOrSelfPermission(String permission) {
    return installed(permission) ? PackageManager.PERMISSION_GRANTED
        : super.checkCallingOrSelfPermission(permission);
  }

  @Implementation
  @Override
  protected int checkPermission(String permission, int pid, int uid) {
    return installed(permission) ? PackageManager.PERMISSION_GRANTED
        : super.checkPermission(permission, pid, uid);
  }

  private static boolean installed(String permission) {
    if (!NORMAL.contains(permission)) {
      return false;
    }
    try {
      // Reads the requested permissions from the package manager on every check, so the result
      // follows the manifest Robolectric loaded.
      PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
          RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
      // requestedPermissions is null when the manifest requests none, which grants nothing extra.
      return info.requestedPermissions != null
          && Arrays.asList(info.requestedPermissions).contains(permission);
    } catch (PackageManager.NameNotFoundException e) {
      // An unknown package grants nothing extra.
      return false;
    }
  }
}
