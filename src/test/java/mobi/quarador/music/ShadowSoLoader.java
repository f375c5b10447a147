/*
 * Robolectric shadow that makes SoLoader's init do nothing and every loadLibrary call return
 * false, so no native library is opened on the JVM.
 */
package mobi.quarador.music;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part under Robolectric: there is no native library folder on the JVM, so Fresco's
 * SoLoader start-up does nothing here and native loads are skipped.
 */
@Implements(className = "com.facebook.soloader.SoLoader")
public class ShadowSoLoader {
  @Implementation
  protected static void init(Context context, int flags) {}

  @Implementation
  protected static boolean loadLibrary(String name) {
    return false;
  }
}
