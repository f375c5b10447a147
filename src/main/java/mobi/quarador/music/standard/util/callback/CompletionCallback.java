/*
 * Callback that receives a list of FanBoardEntry items when an operation completes.
 */
package mobi.quarador.music.standard.util.callback;

import java.util.ArrayList;

import mobi.quarador.music.standard.util.fanboard.FanBoardEntry;

public interface CompletionCallback {
    void complete(ArrayList<FanBoardEntry> entries);
}
