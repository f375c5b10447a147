/*
 * Fetches fan board data and turns it into FanBoardEntry objects for a CompletionCallback. load
 * runs both queries on the calling thread and merges the userBoard of the second response into the
 * first. It then hands the list built by parseBoard and parseEntry to the callback. The callback
 * fires only when both queries return text and parsing succeeds.
 */
package mobi.quarador.music.standard.util.task;

import android.util.Log;

import java.util.ArrayList;

import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.callback.CompletionCallback;
import mobi.quarador.music.standard.util.fanboard.FanBoardEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanBoardLoader {
    private static final String logTag = "d";
    private CompletionCallback callback;

    public FanBoardLoader(final CompletionCallback callback) {
        this.callback = callback;
    }

    /**
     * Each field falls back when absent or JSON null: nick_name to "new user", rank to 99,
     * board_score to 0, and user_icon, social_id and social_type to empty strings. A rank or
     * board_score that cannot be read as a number throws JSONException.
     */
    private static FanBoardEntry parseEntry(final JSONObject jsonObject) throws JSONException {
        final FanBoardEntry fanBoardEntry = new FanBoardEntry();
        String nickName;
        if (jsonObject.isNull("nick_name")) {
            nickName = "new user";
        }
        else {
            nickName = jsonObject.getString("nick_name");
        }
        fanBoardEntry.nickName = nickName;
        int rank;
        if (jsonObject.isNull("rank")) {
            rank = 99;
        }
        else {
            rank = jsonObject.getInt("rank");
        }
        fanBoardEntry.rank = rank;
        String userIcon;
        if (jsonObject.isNull("user_icon")) {
            userIcon = "";
        }
        else {
            userIcon = jsonObject.getString("user_icon");
        }
        fanBoardEntry.userIcon = userIcon;
        int boardScore;
        if (jsonObject.isNull("board_score")) {
            boardScore = 0;
        }
        else {
            boardScore = jsonObject.getInt("board_score");
        }
        fanBoardEntry.boardScore = boardScore;
        String socialId;
        if (jsonObject.isNull("social_id")) {
            socialId = "";
        }
        else {
            socialId = jsonObject.getString("social_id");
        }
        fanBoardEntry.socialId = socialId;
        String socialType;
        if (jsonObject.isNull("social_type")) {
            socialType = "";
        }
        else {
            socialType = jsonObject.getString("social_type");
        }
        fanBoardEntry.socialType = socialType;
        return fanBoardEntry;
    }

    private static ArrayList<FanBoardEntry> parseBoard(final JSONObject jsonObject) throws JSONException {
        final ArrayList<FanBoardEntry> list = new ArrayList<FanBoardEntry>();
        final JSONArray jsonArray = jsonObject.getJSONArray("fanboard");
        // Empty objects in the array are skipped, so [{}, {"nick_name":"a"}] gives one entry: "a",
        // rank 99, score 0.
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject entryObject = jsonArray.getJSONObject(i);
            if (entryObject.length() > 0) {
                list.add(parseEntry(entryObject));
            }
        }
        // getJSONObject throws when userBoard is missing or not an object; that aborts the whole
        // parse and ends in the catch in load.
        final JSONObject userBoard = jsonObject.getJSONObject("userBoard");
        if (userBoard.length() > 0) {
            final FanBoardEntry entry = parseEntry(userBoard);
            // The user's own row keeps the server rank and score, takes icon and nickname from
            // local state, and is added after all board rows.
            entry.userIcon = SysApplication.getInstance().getMyIconUrl();
            entry.nickName = SysApplication.getInstance().getMyNickName();
            list.add(entry);
        }
        return list;
    }

    public void load() {
        try {
            // Both queries run on the caller's thread, the second only after the first returned
            // text.
            final String queryFanboardList = EscapexApi.queryFanboardList(ServerEnvironment.getEnvKey(), SysApplication.shortPackageName);
            JSONObject jsonObject;
            if (queryFanboardList != null) {
                jsonObject = new JSONObject(queryFanboardList);
                final String queryFanboard = EscapexApi.queryFanboard();
                if (queryFanboard != null) {
                    jsonObject.put("userBoard", new JSONObject(queryFanboard).get("userBoard"));
                }
                else {
                    // Either query returning null leaves jsonObject null, and the callback is then
                    // not called at all.
                    jsonObject = null;
                }
            }
            else {
                jsonObject = null;
            }
            if (jsonObject != null) {
                this.callback.complete(parseBoard(jsonObject));
            }
        }
        catch (Exception ex) {
            // Any exception, JSON errors included, is only logged and the callback is not called.
            Log.e(FanBoardLoader.logTag, "Exception:" + String.valueOf(ex));
        }
    }
}
