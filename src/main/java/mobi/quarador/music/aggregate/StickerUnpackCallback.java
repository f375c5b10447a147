/*
 * Unzips a downloaded sticker archive into external storage once Netroid reports the download
 * done, then deletes the archive. The target folder is built from the file name that
 * ArticonCallback chose.
 */
package mobi.quarador.music.aggregate;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.duowan.mobile.netroid.Listener;

import mobi.quarador.music.standard.util.FileUtils;

final class StickerUnpackCallback extends Listener<Void> {
    final ServerContentManager outer;

    final File file;

    StickerUnpackCallback(ServerContentManager serverContentManager, File file) {
        super();
        outer = serverContentManager;
        this.file = file;
    }

    @Override
    public final void onSuccess(Void s) {
        if (file.exists())
        {
            String fileName = file.getName();
            // The name is the archive's name without ".zip". For example, "a123xyz_05_01" gives
            // pack "a123xyz", set "05" and subfolder "f", while a name ending "_02" gives "c".
            Pattern pattern = Pattern.compile("^([a-z]\\d{3}\\w*)_(\\d{2})_(0[12])$");
            Matcher matcher = pattern.matcher(fileName);
            if (matcher.find()) {
                String pack = matcher.group(1);
                // Any pack name containing "generic" shares the single generic folder.
                if (pack.contains("generic")) {
                    pack = "generic";
                }
                String set = matcher.group(2);
                String ext = "01".equals(matcher.group(3)) ? "f" : "c";
                String toUrl = (new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/"
                        + pack + "/" + set, ext)).getPath();
                boolean copied;
                try {
                    FileUtils.unzipToDirectory(new FileInputStream(file), toUrl);
                    copied = true;
                } catch (IOException e) {
                    copied = false;
                }
                // The archive is kept when unzipping fails. A name that does not match the pattern
                // is neither unzipped nor deleted.
                if (copied) {
                    file.delete();
                }
            }
        }
    }
}
