/*
 * Turns comment text with @mentions into a JSON array of typed word parts, and renders such
 * arrays, or JSON macro messages, back into styled and clickable spans. One shared instance holds
 * the list of tag entries, each a mention position with a user id. Those entries are added by
 * insertMention and by picks in the lookup list, shifted by the text watcher as the user edits,
 * and read by composeComment to mark matching mentions as type 2 parts carrying the user id.
 * addTaggingWithLimit attaches the watcher to an EditText, and the lookup task it starts is kept
 * here so cancelQuery can stop it.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import quarador.android.a878.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.TextStyler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F2FUtil {
    /**
     * Shared instance returned by getInstance; UserTaggingTask adds its entries through it.
     */
    private static F2FUtil instance;
    /**
     * Matches an @ followed by one or more characters other than @, # and whitespace. Group 1
     * spans the whole match, including the @.
     */
    public String mentionRegex = "(@[^@#\\s]+)";
    /**
     * Index of the last @ seen by the text watcher, starting at -1 for none. When the newest @
     * index differs from this, the watcher sets stopQueryFlag.
     */
    int lastAtIndex = -1;
    /**
     * Created lazily by addEntry. Positions are character offsets into the EditText text, and the
     * watcher shifts them as text before them changes.
     */
    List<TagEntry> entries;
    /**
     * Rebuilt by each composeComment call and filled by parseSegment through appendJsonPart.
     */
    private JSONArray resultArray;
    /**
     * Count of type 2 (user mention) parts written by the last composeComment call.
     */
    private int numTags;
    /**
     * Set by TaggingQueryRunnable.run and cleared by cancelQuery.
     */
    AsyncTask<String, Void, List<F2FBean>> queryTask;
    /**
     * Static flag shared by the watcher, insertMention and list picks. While it is true, the
     * watcher still updates the runnable's fields but does not post it.
     */
    public static boolean stopQueryFlag;

    /**
     * Creates the instance on first use. The null check is repeated inside the class lock so that
     * a thread which waited on the lock reuses the instance made by another thread.
     */
    public static F2FUtil getInstance() {
        if (instance == null) {
            synchronized (F2FUtil.class) {
                if (instance == null) {
                    instance = new F2FUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Builds {"t": type, "w": word} and adds "user_id" only when userId is not -1. If a
     * JSONException occurs, nothing is appended for this part.
     */
    private static void appendJsonPart(JSONArray jsonArray, int type, String word, long userId) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("t", type);
            jsonObj.put("w", word);

            if (userId != -1) {
                jsonObj.put("user_id", userId);
            }

            jsonArray.put(jsonObj);
        } catch (JSONException e) {
            new StringBuilder().append("assembleJson JSONException = ").append(e);
        }
    }

    public final void addTagging(EditText editText, Activity activity) {
        // Uses a limit of 7, which the watcher compares against the number of line separators in
        // the text.
        addTaggingWithLimit(editText, activity, 7);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The tagging layout may be absent, and the watcher checks it
     * for null.
     */
    public final void addTaggingWithLimit(
            final EditText editText, final Activity activity, final int maxLine) {
        final Handler handler = new Handler();
        final TaggingQueryRunnable fetchRunnable = new TaggingQueryRunnable(this, activity, editText);
        final RelativeLayout layout_tagging = (RelativeLayout) activity.findViewById(R.id.tagging_layout);
        editText.addTextChangedListener(
                new TaggingTextWatcher(
                        this, editText, maxLine, layout_tagging, handler, fetchRunnable));
    }

    final void addEntry(TagEntry component) {
        if (entries == null) {
            entries = new ArrayList<>();
        }

        entries.add(component);
    }

    public final void clearEntries() {
        if (entries != null) {
            entries.clear();
        }
    }

    private String parseSegment(String segment, int offset) {
        if (entries != null) {
            // Sorts entries by TagEntry's natural order; the lookup below is a linear scan for an
            // exact position match.
            Collections.sort(entries);
        }

        Pattern MENTION_PATTERN = Pattern.compile(mentionRegex);
        Matcher matcher = MENTION_PATTERN.matcher(segment);
        if (matcher.find()) {
            int mentionBegin = matcher.start();
            int mentionEnd = matcher.end();
            if (mentionBegin != 0) {
                String pre = segment.substring(0, mentionBegin);
                appendJsonPart(resultArray, 0, pre, -1);
            }

            String mention = segment.substring(mentionBegin, mentionEnd);
            String nickname = matcher.group(1);

            if (nickname != null) {
                boolean isFound = false;
                int index = -1;
                if (entries != null && !entries.isEmpty()) {
                    int size = entries.size();
                    for (int i = 0; i < size; i++) {
                        // An entry applies only when its position equals the mention's absolute
                        // start offset.
                        if (mentionBegin + offset == entries.get(i).position) {
                            isFound = true;
                            index = i;
                            break;
                        }
                    }

                    if (isFound) {
                        TagEntry tagComponent = entries.get(index);
                        String targetNick = "@" + tagComponent.nickName;
                        // Three length cases are handled. Equal length must match exactly. A
                        // longer mention starting with the tagged name is split into the tag and a
                        // plain remainder, so "@bob's" becomes "@bob" (t 2) and "'s" (t 0). A
                        // shorter mention stays plain text.
                        if (mention.length() == targetNick.length()) {
                            if (mention.equals(targetNick)) {
                                appendJsonPart(resultArray, 2, mention, tagComponent.userId);
                                numTags++;
                            } else {
                                appendJsonPart(resultArray, 0, mention, -1);
                            }
                        }

                        if (mention.length() > targetNick.length()) {
                            if (mention.substring(0, targetNick.length()).equals(targetNick)) {
                                appendJsonPart(resultArray, 2, targetNick, tagComponent.userId);
                                numTags++;
                                String post = mention.substring(targetNick.length());
                                if (!TextUtils.isEmpty(post)) {
                                    appendJsonPart(resultArray, 0, post, -1);
                                }
                            } else {
                                appendJsonPart(resultArray, 0, mention, -1);
                            }
                        }

                        if (mention.length() < targetNick.length()) {
                            appendJsonPart(resultArray, 0, mention, -1);
                        }
                    } else {
                        appendJsonPart(resultArray, 0, mention, -1);
                    }
                } else {
                    appendJsonPart(resultArray, 0, mention, -1);
                }
            }

            // Returns the text after the mention, so composeComment's loop continues from there.
            return segment.substring(mentionEnd);
        } else {
            // With no mention left, the whole rest becomes one plain part and "" ends the caller's
            // loop.
            appendJsonPart(resultArray, 0, segment, -1);
            return "";
        }
    }

    /**
     * Resets the counter and the array on each call. Any exception is logged, and the parts built
     * so far are returned.
     */
    public final JSONArray composeComment(String content) {
        numTags = 0;
        resultArray = new JSONArray();
        String input = content;
        try {
            while (input.length() > 0) {
                // input is always a suffix of content, and the last occurrence of a suffix is
                // where it starts. Example: for remaining " x" in "hi @bob x", 9 - 2 gives offset
                // 7.
                int offset = content.lastIndexOf(input);
                input = parseSegment(input, offset);
            }
        } catch (Exception e) {
            Log.e("F2FUtil", "composeComment, input: " + content + "\ne: " + e);
        }

        return resultArray;
    }

    public final void insertMention(final long userId, String nickName, EditText current_text) {
        if (userId <= 0) {
            return;
        }
        if (TextUtils.isEmpty(nickName)) {
            return;
        }
        String component = nickName.replace(" ", "").trim();
        if (component.length() == 0) {
            return;
        }
        clearEntries();

        TagEntry mentionComponent = new TagEntry();
        mentionComponent.position = 0;
        mentionComponent.userId = userId;
        mentionComponent.nickName = component;
        mentionComponent.endPosition = component.length();

        addEntry(mentionComponent);

        if (current_text != null) {
            // Set before setText, so the watcher call triggered by the new text does not post a
            // lookup.
            stopQueryFlag = true;
            current_text.setText(String.format("@%s ", component));
            // Moves the cursor past the trailing space so typing continues after the mention.
            current_text.setSelection(current_text.getText().length());

            current_text.setFocusableInTouchMode(true);
            current_text.requestFocus();

            // Requests the soft keyboard with SHOW_FORCED once the field has focus.
            InputMethodManager im =
                    (InputMethodManager) current_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.showSoftInput(current_text, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Interrupts the running lookup if it is not already cancelled. Clearing the reference makes
     * repeat calls do nothing.
     */
    public final void cancelQuery() {
        if (queryTask != null) {
            if (!queryTask.isCancelled()) {
                queryTask.cancel(true);
            }
            queryTask = null;
        }
    }

    /**
     * Returns null for empty text. Bold applies only when isBold is true, the color only when the
     * resource id is positive, and the click span only when a listener is given; each covers the
     * whole text.
     */
    private SpannableString makeStyledSpan(String msg, boolean isBold, int colorResId, View.OnClickListener listener) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        SpannableString msgSpan = new SpannableString(msg);
        if (isBold) {
            msgSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, msg.length(), 0);
        }

        if (colorResId > 0) {
            msgSpan.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(SysApplication.getInstance(), colorResId)), 0, msg.length(), 0);
        }

        if (listener != null) {
            msgSpan.setSpan(new ListenerClickableSpan(this,listener), 0, msg.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return msgSpan;
    }

    /**
     * The UserNameSpan makes a tap on the name start a mention of that user in current_text, and
     * the name is colored with secondary_color.
     */
    private SpannableString makeUserSpan(final long userId, String userName, EditText current_text) {
        SpannableString userSpan = new SpannableString(userName);
        userSpan.setSpan(new UserNameSpan(this,userId, userName, current_text), 0, userName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userSpan.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(SysApplication.getInstance(), R.color.secondary_color)),
                0,
                userName.length(),
                0);

        return userSpan;
    }

    public final SpannableStringBuilder buildMacroMessage(String createUserName, String msg, Map<String, Object> macroArgs) {
        return buildMacroMessage(createUserName, msg, macroArgs, null, null);
    }

    public final SpannableStringBuilder buildMacroMessage(String createUserName, String msg, Map<String, Object> macroArgs, EditText current_text) {
        return buildMacroMessage(createUserName, msg, macroArgs, current_text, null);
    }

    /**
     * Puts the author name first, bold and followed by a space, then expands ${key} placeholders
     * from macroArgs. Example: "${a} liked" becomes "<parseMacroX>${a}<parseMacroX> liked", which
     * splits into "", "${a}" and " liked". The empty piece is skipped, "${a}" is resolved from the
     * map, and " liked" is added as styled plain text.
     */
    public final SpannableStringBuilder buildMacroMessage(String createUserName, String msg,
                                                          Map<String, Object> macroArgs, EditText current_text, View.OnClickListener listener) {
        SpannableStringBuilder finalSpan = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(createUserName)) {
            SpannableString nameSpan = makeStyledSpan(createUserName, true, R.color.main_color, listener);
            if (nameSpan != null) {
                finalSpan.append(nameSpan).append(" ");
            }
        }

        if (TextUtils.isEmpty(msg)) {
            return finalSpan;
        }

        if (macroArgs == null) {
            // Without arguments, the whole message is added as one plain styled span.
            finalSpan.append(makeStyledSpan(msg, false, R.color.secondary_color, listener));
        } else {
            String formatRegex = "";

            Iterator<Map.Entry<String, Object>> entryIt = macroArgs.entrySet().iterator();
            while (entryIt.hasNext()) {
                Map.Entry<String, Object> macroEntry = entryIt.next();
                String tempKey = macroEntry.getKey();
                new StringBuilder().append("firstEntry, key = ").append(tempKey).append(", value = ").append(macroEntry.getValue());

                // Matches the literal "${key}" text for this entry's key.
                String regex = "\\$\\{" + tempKey + "\\}";
                String regex2 = "<parseMacroX>" + regex + "<parseMacroX>";
                msg = msg.replaceAll(regex, regex2);

                if (formatRegex.isEmpty()) {
                    formatRegex = regex;
                } else {
                    formatRegex = formatRegex + "|" + regex;
                }
            }
            // Splitting on the marker isolates each placeholder as its own piece, between the
            // surrounding plain text.
            String[] strings = msg.split("<parseMacroX>");

            new StringBuilder().append("splitMsg = ").append(Arrays.toString(strings));
            for (String item : strings) {
                if (item.isEmpty()) {
                    continue;
                }

                // A piece is resolved only if it matches one placeholder in full, because
                // formatRegex is an alternation of every key's pattern.
                if (item.matches(formatRegex)) {
                    // Strips "${" and "}" to recover the map key.
                    String k = item.replaceAll("\\$\\{", "").replaceAll("\\}", "");

                    @SuppressWarnings("unchecked")
                    Map<String, Object> j = (Map<String, Object>) macroArgs.get(k);
                    String type = String.valueOf(j.get("type"));
                    String value = String.valueOf(j.get("value"));

                    switch (type) {
                        case "USER":
                            String userIdStr = String.valueOf(j.get("userId"));
                            // Gson deserializes JSON numbers held as Object into Double, so the id
                            // is read through Double and truncated to a long. Ids rejected by
                            // TextStyler.isNumeric become 0, and the name is then appended
                            // unstyled.
                            long userId = TextStyler.isNumeric(userIdStr) ? new Double(userIdStr).longValue() : 0L;
                            if (userId > 0) {
                                finalSpan.append(makeUserSpan(userId, value, current_text));
                            } else {
                                finalSpan.append(value);
                            }
                            break;
                        case "MESSAGE":
                        case "HASHTAG":
                        default:
                            if (!TextUtils.isEmpty(value)) {
                                finalSpan.append(
                                        makeStyledSpan(value, false, R.color.secondary_color, listener));
                            }
                            break;
                    }
                } else {
                    SpannableString itemSpan =
                            makeStyledSpan(item, false, R.color.secondary_color, listener);
                    finalSpan.append(itemSpan);
                }
            }
        }
        return finalSpan;
    }

    public final SpannableStringBuilder buildMessage(String createUserName, String msg) {
        return buildMessage(createUserName, msg, (EditText)null, (View.OnClickListener)null);
    }

    public final SpannableStringBuilder buildMessage(String createUserName, String msg, EditText current_text) {
        return buildMessage(createUserName, msg, current_text, null);
    }

    /**
     * msg must not be null. A string wrapped in braces is read as a macro message object; any
     * other string is read as a JSON array of parts, as produced by composeComment.
     */
    public final SpannableStringBuilder buildMessage(String createUserName, String msg,
                                                     EditText current_text, View.OnClickListener listener) {
        if (msg.startsWith("{") && msg.endsWith("}")) {
            boolean translationToggle = false;
            String translatedMessage = "";
            String messageString = "";
            Map<String, Object> macroArguments = null;
            if (msg.startsWith("{") && msg.endsWith("}")) {
                try {
                    // If parsing fails, the error is logged and the defaults remain, so an empty
                    // message yields only the author name.
                    JSONObject messageJsonObj = new JSONObject(msg);
                    translationToggle = messageJsonObj.optBoolean("translationToggle");
                    translatedMessage = messageJsonObj.optString("translatedMessage");
                    messageString = messageJsonObj.optString("message");

                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String jsonMacroArguments = messageJsonObj.optString("macroArguments");
                    Type type = new MacroArgsTypeToken(this).getType();
                    macroArguments = gson.fromJson(jsonMacroArguments, type);

                } catch (Exception e) {
                    Log.e("F2FUtil", "buildMsgStyle - JSONException e = " + e);
                }
            }

            String msgString;
            // The translated text is used only when an EditText is supplied and translationToggle
            // is true.
            if (current_text != null && translationToggle) {
                msgString = translatedMessage;
            } else {
                msgString = messageString;
            }

            SpannableStringBuilder finalSpan = buildMacroMessage(createUserName, msgString, macroArguments, current_text, listener);
            return finalSpan;
        } else {
            SpannableStringBuilder finalSpan = new SpannableStringBuilder();

            if (!TextUtils.isEmpty(createUserName)) {
                SpannableString nameSpan = makeStyledSpan(createUserName, true, R.color.main_color, listener);
                if (nameSpan != null) {
                    finalSpan.append(nameSpan).append(" ");
                }
            }

            // "[]" is an empty part list, so only the author name is returned.
            if (TextUtils.isEmpty(msg) || msg.equals("[]")) {
                return finalSpan;
            }

            try {
                JSONArray msgArray = new JSONArray(msg);

                int length = msgArray.length();
                for (int i = 0; i < length; i++) {
                    // A null "w" becomes "". A missing "t" throws, and the catch returns the spans
                    // built so far.
                    JSONObject arrayItem = msgArray.getJSONObject(i);
                    String w;
                    if (arrayItem.isNull("w")) {
                        w = "";
                    } else {
                        w = arrayItem.getString("w");
                    }

                    switch (arrayItem.getInt("t")){
                        // Type 1 renders as a line break, type 2 as a user span when user_id is
                        // positive, and type 0 or any other type as styled plain text.
                        case 1:
                            finalSpan.append("\n");
                            break;
                        case 0:
                        default:
                            if (!TextUtils.isEmpty(w)) {
                                SpannableString itemSpan = makeStyledSpan(w, false, R.color.secondary_color, listener);
                                finalSpan.append(itemSpan);
                            }
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(w)) {
                                long userId = arrayItem.optLong("user_id");
                                if (userId > 0) {
                                    finalSpan.append(makeUserSpan(userId, w, current_text));
                                } else {
                                    finalSpan.append(w);
                                }
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                Log.e("F2FUtil", "JSONException e = " + e);
            } catch (Exception e) {
                Log.e("F2FUtil", "Exception e = " + e);
            }
            return finalSpan;
        }
    }

    public static JSONObject buildUserTag(String nickName, long userId) {
        JSONObject userTag;
        if (TextUtils.isEmpty(nickName) || userId <= 0) {
            return null;
        }

        try {
            if (!nickName.startsWith("@")) {
                nickName = "@" + nickName;
            }

            userTag = new JSONObject().putOpt("t", 2).putOpt("w", nickName).putOpt("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            userTag = null;
        }
        return userTag;
    }

    /**
     * Encodes a hashtag as a plain t 0 part with the name kept as given; returns null for an empty
     * name.
     */
    public static JSONObject buildHashtagTag(String tagName) {
        JSONObject hashTag;
        if (TextUtils.isEmpty(tagName)) {
            return null;
        }

        try {
            hashTag = new JSONObject().putOpt("t", 0).putOpt("w", tagName);
        } catch (JSONException e) {
            e.printStackTrace();
            hashTag = null;
        }
        return hashTag;
    }

    /**
     * Only meaningful after composeComment, which resets and recounts the value.
     */
    public final int getNumTags() {
        new StringBuilder("getNumTags: ").append(numTags);
        return numTags;
    }
}
