package mobi.quarador.music.standard.mainView.viewHolder;

import com.google.gson.b.a_2;

import java.util.HashMap;

/**
 * Target type for Gson when macroArguments is parsed into a HashMap<String, Object>.
 */
final class FanFeedHolder$3 extends a_2<HashMap<String, Object>> {
  final FanFeedHolder holder;

  FanFeedHolder$3(FanFeedHolder holder) {
    this.holder = holder;
  }
}
