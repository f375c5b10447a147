/*
 * Names the default sticker folder, default_articons under .interchan/stickers on external
 * storage.
 */
package mobi.quarador.music.standard.articon;

import android.os.Environment;

import java.io.File;

public class ArticonConstants {
    private static final String TAG = "j";
  
    public static final File defaultFolder = new File(Environment.getExternalStorageDirectory()+"/.interchan/stickers", "default_articons");
    
}
