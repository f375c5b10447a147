/*
 * Null-safe equality and varargs hashing that use java.util.Objects from API 19 onward and
 * equivalent hand-written code below that.
 */
package mobi.quarador.music.api;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectsCompat {
    public static boolean equal(Object a, Object b) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.equals(a, b);
        }
        // Two nulls are equal, while a null and a non-null value are not.
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... objects) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.hash(objects);
        }
        return Arrays.hashCode(objects);
    }
}
