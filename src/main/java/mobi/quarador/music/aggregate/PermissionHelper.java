/*
 * Callers check with hasPermissions and ask with requestPermissions. They must then forward the
 * activity's result, under the same request code, to onRequestPermissionsResult, because nothing
 * else links a request to its answer. That method sorts each permission into granted or denied and
 * visits the receivers in the order given. The reflective step runs annotated methods only when
 * the grant is complete.
 */
package mobi.quarador.music.aggregate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests, and the routing of a request's result to its receivers
 * (PlaylistCallback.onItemsInserted with the granted ones, onItemsChanged with the denied ones,
 * and, when all were granted, the receiver's @PermissionRequest method of that code).
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Before API 23 permissions are granted at install time, so every check passes.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // All must be granted; when no permissions are given the loop is empty and the answer is
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grantResults entry counts as denied: permissions [A,
            // B] with results [GRANTED] give granted [A] and denied [B].
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PlaylistCallback) {
                if (!granted.isEmpty()) {
                    ((PlaylistCallback) receiver).onItemsInserted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PlaylistCallback) receiver).onItemsChanged(requestCode, denied);
                }
            }
            // Runs for every receiver, PlaylistCallback or not, and only when nothing was denied;
            // an empty permissions array grants nothing and so runs nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runRequestMethods(receiver, requestCode);
            }
        }
    }

    private static void runRequestMethods(Object receiver, int requestCode) {
        // Walks from the receiver's class up through its superclasses and stops before Object, so
        // inherited annotated methods count too.
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                PermissionRequest request = method.getAnnotation(PermissionRequest.class);
                // Only no-argument methods whose value or requestCode equals the code run; both
                // default to -1, so an annotation with no code set matches request code -1.
                if (request == null || method.getParameterTypes().length != 0
                        || (request.value() != requestCode && request.requestCode() != requestCode)) {
                    continue;
                }
                try {
                    // getDeclaredMethods includes private methods, so access is opened before the
                    // call.
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    // A method that throws is logged, and the remaining methods still run.
                    Log.e("PermissionHelper", "runRequestMethods - " + method.getName() + ": " + e);
                }
            }
        }
    }
}
