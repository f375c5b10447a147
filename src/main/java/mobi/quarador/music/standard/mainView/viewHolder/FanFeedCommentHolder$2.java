package mobi.quarador.music.standard.mainView.viewHolder;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * This subclass keeps HashMap<String, Object> available at runtime, so Gson can parse
 * macroArguments despite type erasure.
 */
final class FanFeedCommentHolder$2 extends TypeToken<HashMap<String, Object>> {
    final FanFeedCommentHolder holder;

    FanFeedCommentHolder$2(FanFeedCommentHolder holder) {
        this.holder = holder;
    }
}
