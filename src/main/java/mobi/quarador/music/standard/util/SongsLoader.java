/*
 * Builds plain map lists describing bundled songs and song cover images by reflecting over
 * generated resource-id classes. loadRawSongs pairs each raw resource field with the
 * PlayerListEnum entry whose title equals the field name. loadSongImages keeps the SongImages
 * fields whose names start with music_. Both log and return whatever they had collected when an
 * exception occurs.
 */
package mobi.quarador.music.standard.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.res.SongImages;

public final class SongsLoader {
  /**
   * Raw fields with no matching enum title are skipped. The list follows reflection field order,
   * then enum order within a field.
   */
  public static ArrayList<HashMap<String, Object>> loadRawSongs() {
    ArrayList<HashMap<String, Object>> songsList = new ArrayList<>();
    try {
      Class<?> rawClass = Class.forName("mobi.quarador.music.sampleartist.R$raw");

      Field[] rawFields = rawClass.getFields();
      for (Field rawField : rawFields) {
        HashMap<String, Object> songItem = new HashMap<>();
        for (PlayerListEnum item : PlayerListEnum.values()) {
          if (item.title.equals(rawField.getName())) {
            songItem.put("songUrl", item.key);
            // The resource ids are static int fields, so the object passed to getInt is ignored.
            songItem.put("songId", rawField.getInt(rawField));
            songItem.put("songName", item.description);
            songItem.put("lyrics", item.order);
            // isGiftDisable and isFbDisable always get opposite values from the enum's enabled
            // flag.
            songItem.put("isGiftDisable", item.enabled ? 8 : 0);
            songItem.put("isFbDisable", item.enabled ? 0 : 8);
            songsList.add(songItem);
          }
        }
      }
    } catch (Exception e) {
      Log.e("SongsManager", "getRawFiles Exception:", e);
    }
    return songsList;
  }

  public static ArrayList<Map<String, Object>> loadSongImages() {
    ArrayList<Map<String, Object>> imageList = new ArrayList<>();
    Class<SongImages> imageClass = SongImages.class;
    Field[] imageFields = imageClass.getFields();
    try {
      for (Field imageField : imageFields) {
        if (imageField.getName().startsWith("music_")) {
          Map<String, Object> imageItem = new HashMap<>();
          // resId is the static int value of the field; name keeps the music_ prefix.
          imageItem.put("resId", imageField.getInt(imageField));
          imageItem.put("name", imageField.getName());
          imageList.add(imageItem);
        }
      }
    } catch (Exception e) {
      Log.e("SongsManager", "getSongImage Exception:", e);
    }
    return imageList;
  }


}
