/*
 * Handles the reply to a sticker-pack listing request. It parses the JSON text and picks each
 * listed archive whose file name fits the expected pattern and which StickerAssets does not report
 * as unpacked. For each one it queues a download into the app's files directory. Each download
 * carries a StickerUnpackCallback that unzips the archive once it arrives, so this class only
 * selects and queues, and all unpacking happens in that callback.
 */
package mobi.quarador.music.aggregate;

import android.text.TextUtils;
import android.util.Log;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.io.File;
import java.io.IOException;

import mobi.quarador.music.api.IgnoreErrorCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.StickerAssets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArticonCallback extends IgnoreErrorCallback {
    final ServerContentManager outer;

    public ArticonCallback(ServerContentManager serverContentManager) {
        outer = serverContentManager;
    }

    @Override
    public final void onSuccess(Object obj) {
        String response = String.valueOf(obj);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jObject = new JSONObject(response);
                // getBoolean throws when "response" is missing, which lands in the catch below and
                // drops the whole reply; a false value also leaves the list unread.
                boolean res = jObject.getBoolean("response");
                if (res) {
                    JSONArray articonList = jObject.getJSONArray("articon_list");
                    for (int i = 0; i < articonList.length(); i++) {
                        JSONObject articon = articonList.getJSONObject(i);
                        String itemUrl = articon.getString("item_link");
                        // Only links starting with "http" are taken, which admits both http and
                        // https.
                        if (itemUrl.startsWith("http")) {
                            String fileName = itemUrl.substring(itemUrl.lastIndexOf("/") + 1);
                            // Example: "a123xyz_05_01.zip" matches (a letter, three digits, word
                            // characters, a two-digit set, then 01 or 02). Anything else, or an
                            // archive already unpacked, is skipped without a request.
                            if (fileName.matches("^[a-z]\\d{3}\\w*_\\d{2}_0[12]\\.zip$")
                                    && !StickerAssets.isUnpacked(fileName)) {
                                // The saved file is named without ".zip", e.g. "a123xyz_05_01".
                                // StickerUnpackCallback matches that extension-less name, so the
                                // two patterns must stay in step.
                                String folderName = fileName.substring(0, fileName.lastIndexOf("."));
                                // download the articon archive and unpack it when done
                                RequestQueue requestQueue = SysApplication.getInstance().getRequestQueue(outer.context);
                                FileDownloader downloader = new FileDownloader(requestQueue, 1);
                                File file = new File(outer.context.getFilesDir(), folderName);
                                try {
                                    downloader.add(file.getCanonicalPath(), itemUrl,
                                            new StickerUnpackCallback(outer, file));
                                } catch (IOException ioe) {
                                    // A failure to resolve the path skips only this archive; the
                                    // loop carries on.
                                    Log.e("ServerContent", "downloadAndUnzipArticon - IOException - ex: " + ioe);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                // A malformed entry stops the loop, so archives listed after it are not queued for
                // this reply.
                ex.printStackTrace();
            }
        }
    }
}
