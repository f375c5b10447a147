/*
 * Binds one fan-feed comment or reply into a list row and handles the row's taps and long-presses.
 * The adapter calls bindComment to draw the author line, relative time, sticker, top artist reply
 * and translate button. It calls bindReplyControls and bindActions to wire the reply links and the
 * delete and block panel. Translation state lives inside the content's article string as a JSON
 * object, so redraws read it back from the model rather than from the holder. Static nested
 * classes serve as dialog listeners and network callbacks; each keeps a reference to the holder or
 * adapter and updates visibility or asks the adapter to reset the row. Each adapter keeps one
 * holder field for the row whose action panel is open, so at most one row shows it at a time.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentMeta;
import io.swagger.client.fanfeed.model.FanFeedContent;
import io.swagger.client.fanfeed.model.FanFeedReply;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FanFeedEvent;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter2;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.extendobject.LinkClickMovement;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import mobi.quarador.music.standard.util.TwoButtonListener;
/**
 * Row holder used by both comment adapters; the adapter passed in decides how a long-pressed
 * position is turned back into a model object.
 */
public class FanFeedCommentHolder extends RecyclerView.ViewHolder {

    /**
     * Taken from the item view in the constructor and used for strings, dialogs and navigation.
     */
    public Context context;
    /**
     * Circle-cropped avatar options that fall back to the default avatar when a load fails; the
     * constructor also uses them to load the reply icon.
     */
    public DisplayImageOptions avatarOptions;

    @BindView(R.id.comment_icon)
    public ImageView iconImageView;
    @BindView(R.id.comment_message)
    TextView messageTextView;
    @BindView(R.id.comment_time)
    public TextView timeTextView;
    @BindView(R.id.comment_reply_layout)
    View replyLayout;
    @BindView(R.id.comment_delete_layout)
    public View deleteLayout;
    @BindView(R.id.comment_block_layout)
    public View blockLayout;
    @BindView(R.id.comment_layout)
    public View commentLayout;
    @BindView(R.id.comment_articon)
    ImageView articonImageView;
    @BindView(R.id.comment_reply_message)
    TextView replyMessageTextView;
    @BindView(R.id.comment_reply)
    public TextView replyButton;
    @BindView(R.id.comment_reply_more)
    public TextView replyMoreTextView;

    @BindView(R.id.debug_id)
    TextView debugId;

    @BindView(R.id.pbTranslate)
    ProgressBar pbTranslate;
    @BindView(R.id.comment_translate)
    TextView translateTextView;
    @BindView(R.id.comment_reply_articon)
    ImageView replyArticonImageView;

    @BindView(R.id.vBoostOptionLayout)
    public View superStarOptionLayout;

    @BindView(R.id.superstar_layout)
    public View superstarLayout;
    @BindView(R.id.superstar_count)
    public TextView superstarCount;

    @BindView(R.id.sub_icon)
    View subIconView;

    @BindView(R.id.superstar_rank)
    public TextView rankTextView;

    /**
     * Square sticker image options shared by the comment sticker and the reply-preview sticker.
     */
    private DisplayImageOptions articonOptions;

    private View rootView;
    /**
     * Kept as the base type and checked with instanceof on each long-press, because the two
     * adapter types expose their items in different ways.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Author ids the user has hidden. The set reference is taken once when the holder is created,
     * and every blocked check in this class reads that same set.
     */
    private Set<Long> blockedUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();

    /**
     * The adapter decides how long-press positions map to items: FanFeedCommentAdapter or
     * FanFeedCommentAdapter2.
     */
    public FanFeedCommentHolder(RecyclerView.Adapter adapter, View itemView) {
        super(itemView);

        // Must run before any bound view field is touched; every later line in the constructor
        // uses them.
        ButterKnife.bind(this, itemView);

        // Disk-only caching with RGB_565 and in-sample scaling keeps sticker bitmaps small, and
        // resetViewBeforeLoading clears a recycled view so it never shows the previous row's
        // image.
        if (articonOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.resetViewBeforeLoading(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            articonOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        // Same memory settings as the sticker options, plus a circular displayer and the default
        // avatar on failure.
        if (avatarOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
            builder.showImageOnFail(R.drawable.default_avatar);
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.resetViewBeforeLoading(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            avatarOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        context = itemView.getContext();
        this.adapter = adapter;
        this.rootView = itemView;

        // Default tap behaviour only closes the action panel; bindActions later replaces this
        // listener for real comments or clears it.
        commentLayout.setOnClickListener(view -> onCommentClicked(view));

        String FULLWIDTH_FULL_STOP = "\uFF0E"; // fullwidth full stop
        // The reply label is the full stop character followed by the localized reply text, so it
        // reads as a separator after the time.
        String replyString = FULLWIDTH_FULL_STOP + context.getString(R.string.reply);
        replyButton.setText(replyString);

        // The boost option panel starts hidden, and bindComment hides it again on each bind so a
        // recycled row never keeps it open.
        superStarOptionLayout.setVisibility(View.GONE);
        String artistName = context.getString(R.string.artistName);
        // When the artist-name resource equals one fixed name the generic everyone message is
        // used; otherwise the artist name is put into the boost message's format placeholder.
        String superstarMessage = "Rowan Vale".equals(artistName)
                ? context.getString(R.string.boost_message_everyone)
                : String.format(context.getString(R.string.boost_message), artistName);
        ((TextView) itemView.findViewById(R.id.tvBoostOptionMessage)).setText(superstarMessage);

        // Load reply icon
        ImageLoader.getInstance().displayImage("drawable://2131231204", (ImageView) itemView.findViewById(R.id.comment_reply_icon), avatarOptions);
    }

    /**
     * Any tap on the row body closes an open delete or block panel.
     */
    private void onCommentClicked(View view) {
        hideActions();
    }

    /**
     * Delete is removed from layout with GONE, but block becomes INVISIBLE so it still takes its
     * space and the row does not shift.
     */
    public final void hideActions() {
        deleteLayout.setVisibility(View.GONE);
        blockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Block is shown only when the caller passes true; otherwise it stays INVISIBLE, as in
     * hideActions.
     */
    private void showDeleteActions(boolean isArtist) {
        deleteLayout.setVisibility(View.VISIBLE);
        blockLayout.setVisibility(isArtist ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setSubIconVisible(boolean show) {
        subIconView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the comment sticker on or off. When it is off, the click listener is cleared as well
     * so a recycled row cannot open the previous comment.
     */
    private void bindArticon(boolean showArticon, String articonId, View.OnClickListener articonClick) {
        if (showArticon) {
            String articonURL = StickerAssets.resolveStickerUrl(articonId);
            ImageLoader.getInstance().displayImage(articonURL, articonImageView, articonOptions);
            articonImageView.setVisibility(View.VISIBLE);
            articonImageView.setOnClickListener(articonClick);
        } else {
            articonImageView.setVisibility(View.GONE);
            articonImageView.setOnClickListener(null);
        }
    }

    /**
     * Draws one comment or reply. userId and userName belong to the author and come from the
     * caller, and commentEdit is passed on to the message builders. Any other object type returns
     * early after the shared panels have been reset, leaving the remaining views as they were.
     */
    public final void bindComment(long userId, String userName, EditText commentEdit, Object comment) {
        // Resetting the panels first keeps state from an earlier bind from leaking into a recycled
        // row.
        hideActions();
        superStarOptionLayout.setVisibility(View.GONE);
        pbTranslate.setVisibility(View.GONE);

        // These locals are filled per model type, and the translate lambdas below capture copies
        // of them.
        FanFeedContent content;
        long time;
        long targetId = 0;
        boolean isArtist = false;
        View.OnClickListener articonClick = null;
        List<FanFeedReply> replies = null;
        String translationTag = null;
        Property property = null;
        if (comment instanceof FanFeedComment) {
            FanFeedComment fanFeedComment = (FanFeedComment) comment;
            content = fanFeedComment.getContent();
            time = fanFeedComment.getCreateTime();
            targetId = fanFeedComment.getCommentId();
            FanFeedUser user = fanFeedComment.getUser();
            isArtist = user != null && user.getIsArtist();
            // Only comments with a positive id get a sticker click that opens the reply screen;
            // replies and unsaved comments leave articonClick null, which bindArticon then
            // installs as no listener.
            if (targetId > 0) {
                articonClick = v -> openComment(fanFeedComment, v);
            }
            FanFeedCommentMeta meta = fanFeedComment.getMeta();
            // A missing meta gives null replies, and bindTopReplies then hides the reply preview.
            replies = meta == null ? null : meta.getTopReplies();

            // In debug mode the comment id is shown after the full stop character; replies never
            // change debugId here.
            if (SysApplication.getInstance().isDebugMode() && targetId > 0) {
                StringBuilder idText = new StringBuilder();
                String FULLWIDTH_FULL_STOP = "\uFF0E";
                idText.append(FULLWIDTH_FULL_STOP).append(targetId);
                debugId.setText(idText);
                debugId.setVisibility(View.VISIBLE);
            } else {
                debugId.setVisibility(View.GONE);
            }

            // This analytics property carries the post id and the comment id, or the reply id in
            // the reply branch, and is reused when the translate button is tapped.
            property = new Property().withPostIdValue(fanFeedComment.getPostId()).withContextId(fanFeedComment.getCommentId());
            // This tag also controls how switchTranslation redraws: the comment tag posts an
            // adapter event, and the reply tag renders in place.
            translationTag = "FanCommentTranslateTap";
        } else if (comment instanceof FanFeedReply) {

            FanFeedReply fanFeedReply = (FanFeedReply) comment;
            content = fanFeedReply.getContent();
            time = fanFeedReply.getCreateTime();
            FanFeedUser user = fanFeedReply.getUser();
            isArtist = user != null && user.getIsArtist();

            property = new Property().withPostIdValue(fanFeedReply.getPostId()).withContextId(fanFeedReply.getReplyId());
            translationTag = "FanReplyTranslateTap";
        } else {
            return;
        }

        // Shows how long ago the item was created, measured from the current clock against the
        // item's creation time.
        timeTextView.setText(TextFormatter.formatTimeAgo(System.currentTimeMillis(), time));

        // A hidden author's text is replaced by their name plus a fixed marker, with no sticker
        // and no reply preview. The early return also skips the translate button logic.
        if (blockedUserIds.contains(userId)) {
            translateTextView.setVisibility(View.GONE);
            CharSequence message = BoostUtils.formatMessage(userName, "\uD83D\uDEAB");
            messageTextView.setText(message);
            bindArticon(false, null, null);
            replyLayout.setVisibility(View.GONE);
            return;
        }

        if (content != null && content.getType() == 4) { // sticker-only
            translateTextView.setVisibility(View.GONE);
            messageTextView.setText(BoostUtils.formatMessage(userName, ""));
            // The article is ignored for this type; the sticker id comes from the content metadata
            // and is shown with the comment's open-reply click, if any.
            bindArticon(true, BoostUtils.getArticonId(content.getMetadata()), articonClick);
            bindTopReplies(replies, commentEdit);
            return;
        }

        // Text content never shows the sticker slot.
        bindArticon(false, null, null);
        bindTopReplies(replies, commentEdit);
        // A null content is treated as an empty article, so the final else below draws only the
        // author name.
        String content_article = content == null ? "" : content.getArticle();

        // An empty article or an empty JSON array also falls through to the name-only rendering.
        if (content != null && !TextUtils.isEmpty(content_article) && !content_article.equals("[]")) {
            // The translate button appears only when TranslationUtil agrees for this author,
            // artist flag and locale, and the article is not one fixed single-token array literal.
            if (SysApplication.getInstance().getTranslationUtil().shouldTranslate(userId, isArtist, content.getLocale(), TranslationUtil.TranslationType.FANFEED_COMMENT)
                    && !content_article.equals("[{\"t\":0,\"w\":\"\u2b50\"}]")) {
                // An article shaped like a JSON object is a stored translation response (message,
                // translatedMessage, macroArguments, translationToggle), so it is drawn from that
                // object and later taps only flip the toggle without a new request.
                if (content_article.startsWith("{") && content_article.endsWith("}")) {
                    renderMacroMessage(content, userName, commentEdit, articonClick);
                    translateTextView.setVisibility(View.VISIBLE);
                    // Lambdas need effectively final values, hence these copies of locals that
                    // were assigned in more than one branch.
                    String finalTranslationTag = translationTag;
                    Property finalProperty = property;
                    long finalTargetId = targetId;
                    View.OnClickListener finalArticonClick1 = articonClick;
                    FanFeedContent finalContent1 = content;
                    translateTextView.setOnClickListener(v -> onTranslateTapped(finalContent1, userName, commentEdit, finalArticonClick1, finalTargetId, finalTranslationTag, finalProperty, v));
                } else {
                    CharSequence spannable = F2FUtil.getInstance().buildMessage(userName, content_article, commentEdit, articonClick);
                    messageTextView.setText(spannable);
                    // LinkClickMovement is needed for the spans built by F2FUtil to react to taps.
                    messageTextView.setMovementMethod(LinkClickMovement.sharedInstance());
                    translateTextView.setText(R.string.TranslationTap);
                    translateTextView.setVisibility(View.VISIBLE);
                    String finalTranslationTag1 = translationTag;
                    Property finalProperty1 = property;
                    long finalTargetId1 = targetId;
                    View.OnClickListener finalArticonClick = articonClick;
                    FanFeedContent finalContent = content;
                    translateTextView.setOnClickListener(v -> translateComment(comment, finalContent, userName, commentEdit, finalArticonClick, finalTargetId1, finalTranslationTag1, finalProperty1, v));
                }
            } else {
                CharSequence spannable = F2FUtil.getInstance().buildMessage(userName, content_article, commentEdit, articonClick);
                messageTextView.setText(spannable);
                messageTextView.setMovementMethod(LinkClickMovement.sharedInstance());
                translateTextView.setVisibility(View.GONE);
            }
        } else {
            messageTextView.setText(BoostUtils.formatMessage(userName, ""));
            translateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the reply screen for this comment; the tapped view is not used.
     */
    private void openComment(FanFeedComment fanFeedComment, View v) {
        Navigator.openFanFeedCommentReply(context, fanFeedComment);
    }

    /**
     * Click target for a stored translation: it only flips the display, with no network call.
     */
    private void onTranslateTapped(FanFeedContent content, String userName, EditText commentEdit,
                                   View.OnClickListener articonClick,
                                   long commentId, String translationTag, Property property, View view) {
        switchTranslation(content, userName, commentEdit, articonClick, commentId, translationTag, property);
    }

    /**
     * Swaps the button for a spinner until the request finishes; CommentTranslationCallback restores
     * it on success and on error.
     */
    private void translateComment(Object comment, FanFeedContent content, String userName, EditText commentEdit, View.OnClickListener articonClick,
                                  long commentId, String translationTag, Property property, View v) {
        // Button and spinner swap places until CommentTranslationCallback restores the button on
        // success or on error.
        translateTextView.setVisibility(View.GONE);
        pbTranslate.setVisibility(View.VISIBLE);
        ApiCallback callback = new CommentTranslationCallback(this, content, userName, commentEdit, articonClick, commentId, translationTag, property);

        if (comment instanceof FanFeedComment) {
            FanFeedComment fanFeedComment = (FanFeedComment) comment;
            long postId = fanFeedComment.getPostId();
            long id = fanFeedComment.getCommentId();
            // For post 12 and comment 34 this produces the base API url followed by
            // /fanfeed/v1/forums/<short package>/posts/12/comments/34/translation.
            String translateUrl = ServerEnvironment.getApiUrl() + "/fanfeed/v1/forums/" + SysApplication.shortPackageName
                    + "/posts/" + postId + "/comments/" + id + "/translation";

            EscapexApi.translate2(translateUrl, callback);

        } else if (comment instanceof FanFeedReply) {
            FanFeedReply fanFeedReply = (FanFeedReply) comment;
            long postId = fanFeedReply.getPostId();
            long commentId1 = fanFeedReply.getCommentId();
            long replyId = fanFeedReply.getReplyId();
            // Replies use the same path with /replies/<replyId> added before /translation, and
            // need the parent comment id from the reply itself.
            String translateUrl = ServerEnvironment.getApiUrl() + "/fanfeed/v1/forums/" + SysApplication.shortPackageName
                    + "/posts/" + postId + "/comments/" + commentId1 + "/replies/" + replyId + "/translation";

            EscapexApi.translate2(translateUrl, callback);
        } else {
            // An unknown model type goes straight to the error path, which only restores the
            // translate button.
            callback.onError(null);
        }
    }

    /**
     * Shows a one-line preview of an artist reply under the comment, or hides the preview when
     * there is none.
     */
    private void bindTopReplies(List<FanFeedReply> replies, EditText commentEdit) {
        FanFeedReply firstArtistReply = null;
        boolean showReply = false;
        if (replies != null) {
            // The scan runs from the end of the list, so for [fan, artist A, fan, artist B] it
            // stops at index 3 and previews artist B.
            for (int i = replies.size() - 1; i >= 0; i--) {
                FanFeedReply reply = replies.get(i);
                if (reply.getUser() != null && reply.getUser().getIsArtist()) {
                    showReply = true;
                    firstArtistReply = reply;
                    break;
                }
            }
        }

        if (showReply && firstArtistReply != null) {
            FanFeedContent content = firstArtistReply.getContent();
            // Sticker replies show the configured reply name with an empty message, plus the
            // sticker image.
            if (content.getType() == 4) {
                replyMessageTextView.setText(BoostUtils.formatMessage(context.getString(R.string.notzz_name), ""));

                String articon = BoostUtils.getArticonId(content.getMetadata());
                // The reply sticker is made visible only when the metadata gives a non-empty id.
                if (!TextUtils.isEmpty(articon)) {
                    String articonURL = StickerAssets.resolveStickerUrl(articon);
                    ImageLoader.getInstance().displayImage(articonURL, replyArticonImageView, articonOptions);
                    replyArticonImageView.setVisibility(View.VISIBLE);
                }

                // showReply is always true inside this branch, so the preview is shown.
                replyLayout.setVisibility(showReply ? View.VISIBLE : View.GONE);
            } else {
                replyArticonImageView.setVisibility(View.GONE);
                // Text replies hide the sticker and build the message with the configured reply
                // name rather than the reply author's name.
                CharSequence name = F2FUtil.getInstance().buildMessage(context.getString(R.string.notzz_name), content.getArticle(), commentEdit);
                replyMessageTextView.setText(name);
                replyMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                replyLayout.setVisibility(showReply ? View.VISIBLE : View.GONE);
            }
        } else {
            // No artist reply was found here, so showReply is false and the preview is hidden.
            replyLayout.setVisibility(showReply ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Flips translationToggle inside the stored article JSON and triggers a redraw. The caller
     * must have stored an object-shaped article first; otherwise parsing fails and only a log
     * entry is written.
     */
    final void switchTranslation(FanFeedContent content, String userName, EditText commentEdit, View.OnClickListener articonClick,
                                 long commentId, String translationTag, Property property) {
        try {
            JSONObject translationObject = new JSONObject(content.getArticle());
            // optBoolean gives false when the key is missing, so a fresh server response is
            // treated as untranslated and flips to true on its first pass.
            boolean translated = translationObject.optBoolean("translationToggle");
            // The status logged is the state before the flip: a tap while the original is shown
            // records "Original", then the toggle becomes true.
            SysApplication.getInstance().analyticsClient.track(translationTag, property.withStatus(translated ? "Translation" : "Original").withLanguage(content.getLocale()));

            translationObject.put("translationToggle", !translated);
            // Writing the JSON back into the model lets the next bindComment rebuild the same
            // state from the model alone.
            content.setArticle(translationObject.toString());
            // Comments are redrawn through the adapter event with the comment id placed in the
            // event's endTime field; replies are re-rendered directly on this holder.
            if ("FanCommentTranslateTap".equals(translationTag)) {
                // the adapter redraws the comment item
                FanFeedEvent event = new FanFeedEvent(EventType.notifyItemChanged);
                event.endTime = commentId;
                EventBus.getDefault().post(event);
            } else {
                renderMacroMessage(content, userName, commentEdit, articonClick);
            }
        } catch (Exception e) {
            Log.e("FanFeedCommentHolder", "switchTranslate - JSONException: ", e);
        }
    }

    /**
     * Draws the stored translation object: translationToggle picks translatedMessage or the
     * original message, and the button label switches between OriginalTap and TranslationTap to
     * match.
     */
    private void renderMacroMessage(FanFeedContent content, String userName, EditText commentEdit, View.OnClickListener articonClick) {
        try {
            JSONObject translationObject = new JSONObject(content.getArticle());

            Gson gson = new Gson();

            // The TypeToken subclass captures the generic HashMap<String, Object> type so Gson can
            // build a typed map from the macroArguments string.
            TypeToken<HashMap<String, Object>> typeToken = new MacroArgumentsType(this);
            // macroArguments is read with optString, so a missing key gives an empty string for
            // Gson to parse.
            Map macroArgs = (Map) gson.fromJson(translationObject.optString("macroArguments"), typeToken.getType());

            CharSequence spannable;
            if (translationObject.optBoolean("translationToggle")) {
                spannable = F2FUtil.getInstance().buildMacroMessage(userName, translationObject.optString("translatedMessage"), macroArgs, commentEdit, articonClick);
                translateTextView.setText(R.string.OriginalTap);
            } else {
                spannable = F2FUtil.getInstance().buildMacroMessage(userName, translationObject.optString("message"), macroArgs, commentEdit, articonClick);
                translateTextView.setText(R.string.TranslationTap);
            }
            // On an exception the message text is not replaced and only a log entry is written.
            messageTextView.setText(spannable);
        } catch (Exception e) {
            Log.e("FanFeedCommentHolder", "showMacroMessage - JSONException: ", e);
        }
    }

    /**
     * Wires the reply and more-replies links. A null or unsaved comment, or an author who is
     * missing or hidden, gets no links and no translate button.
     */
    public final void bindReplyControls(FanFeedComment comment) {
        // A comment id of 0 means there is no server comment to reply to, so all reply controls
        // are cleared.
        if (comment == null || comment.getCommentId() == 0) {
            replyButton.setVisibility(View.GONE);
            replyButton.setOnClickListener(null);
            replyMoreTextView.setVisibility(View.GONE);
            replyMoreTextView.setOnClickListener(null);
            translateTextView.setVisibility(View.GONE);

        } else {
            FanFeedUser user = comment.getUser();

            // This also hides translateTextView, even if bindComment showed it for this comment.
            if (user == null || blockedUserIds.contains(user.getMemberAppProfileId())) {
                replyButton.setVisibility(View.GONE);
                replyButton.setOnClickListener(null);
                replyMoreTextView.setVisibility(View.GONE);
                replyMoreTextView.setOnClickListener(null);
                translateTextView.setVisibility(View.GONE);
            } else {
                replyButton.setVisibility(View.VISIBLE);
                replyButton.setOnClickListener((view) -> onReplyClicked(comment, view));

                FanFeedCommentMeta meta = comment.getMeta();
                // A missing meta counts as zero replies.
                int replyCount = meta == null ? 0 : meta.getReplyCount();
                // With 3 replies, the comment_reply_more format string receives 3 and the link
                // opens the reply screen.
                if (replyCount > 0) {
                    replyMoreTextView.setText(String.format(rootView.getResources().getString(R.string.comment_reply_more), replyCount));
                    replyMoreTextView.setVisibility(View.VISIBLE);
                    replyMoreTextView.setOnClickListener((view) -> openMoreReplies(comment, view));
                } else {
                    replyMoreTextView.setVisibility(View.GONE);
                    replyMoreTextView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * The reply button and the more-replies link both open the same reply screen.
     */
    private void onReplyClicked(FanFeedComment comment, View view) {
        Navigator.openFanFeedCommentReply(context, comment);
    }

    private void openMoreReplies(FanFeedComment comment, View view) {
        Navigator.openFanFeedCommentReply(context, comment);
    }

    /**
     * Sets the row tap handler and, for the author or an artist user, prepares the delete and
     * block handlers that the long-press panel exposes.
     */
    public final void bindActions(FanFeedCommentAdapter adapter, FanFeedComment comment) {
        if (comment == null || comment.getCommentId() == 0) {
            commentLayout.setOnClickListener(null);
        } else {
            FanFeedUser user = comment.getUser();
            // A comment without an author gets no tap handler at all.
            if (user == null) {
                commentLayout.setOnClickListener(null);
                return;
            }

            long userId = user.getMemberAppProfileId();
            // isArtist here is the signed-in user's role, not the comment author's.
            boolean isArtist = SysApplication.getInstance().isArtist();
            // Delete is offered to the author when their id is positive and matches the signed-in
            // user, or to any artist user, and only for comments with a positive id.
            boolean showDeleteOption = ((userId > 0 && userId == SysApplication.userId) || isArtist) && comment.getCommentId() > 0;
            if (showDeleteOption) {
                deleteLayout.setOnClickListener((view) -> onDeleteClicked(adapter, comment, view));
                // The block listener is wired here for every artist or own comment, but the
                // long-press panel shows the block button only for an artist on someone else's
                // comment.
                blockLayout.setOnClickListener(new BlockClickListener(this, comment, adapter));
            } else {
                deleteLayout.setOnClickListener(null);
                blockLayout.setOnClickListener(null);
            }

            // Tapping the row closes the panel and opens replies unless the author is hidden.
            commentLayout.setOnClickListener((view) -> onCommentTapped(userId, comment, view));
        }
    }

    /**
     * Closes the panel and sends a delete request; the adapter resets the row only when the
     * request succeeds.
     */
    private void onDeleteClicked(FanFeedCommentAdapter adapter, FanFeedComment comment, View view) {
        hideActions();
        if (comment != null) {
            long postId = comment.getPostId();
            long commentId = comment.getCommentId();
            // Unsaved or malformed ids send no request, and the panel simply stays closed.
            if (postId <= 0 || commentId <= 0) return;
            ApiCenter center = ApiCenter.getInstance();
            DeleteResultCallback callback = new DeleteResultCallback(this, adapter, comment);
            center.getPlaylistApi().deleteComment(postId, commentId, callback);
        }
    }

    private void onCommentTapped(long userId, FanFeedComment comment, View view) {
        hideActions();
        if (!blockedUserIds.contains(userId)) {
            Navigator.openFanFeedCommentReply(context, comment);
        }
    }

    /**
     * Long-pressing any of these child views reaches the same handler. Returning true consumes the
     * press; returning false lets it pass on.
     */
    @OnLongClick({R.id.comment_layout, R.id.comment_icon, R.id.comment_message, R.id.comment_articon, R.id.comment_reply, R.id.comment_time, R.id.comment_reply_more})
    boolean onLongClick() {
        // RecyclerView returns -1 while the row is not bound to a position, and the check below
        // ignores that case.
        int idx = getAdapterPosition();
        if (idx < 0) return false;

        if (adapter instanceof FanFeedCommentAdapter) {
            FanFeedCommentAdapter adapter = ((FanFeedCommentAdapter) FanFeedCommentHolder.this.adapter);
            Object obj = adapter.getItem(idx);
            FanFeedComment comment;
            // The first adapter may hold boost entries that wrap a comment, or bare comments; any
            // other item type is ignored.
            if (obj instanceof BoostEntry) {
                comment = ((BoostEntry) obj).fanFeedComment;
            } else if (obj instanceof FanFeedComment) {
                comment = (FanFeedComment) obj;
            } else {
                return false;
            }

            if (comment == null) return false;

            long commentId = comment.getCommentId();
            // Comments that are not saved yet have no menu.
            if (commentId <= 0) return false;

            FanFeedUser user = comment.getUser();
            if (user == null) return false;

            long userId = user.getMemberAppProfileId();
            boolean isArtist = SysApplication.getInstance().isArtist();
            // Unlike bindActions, this check does not require the author id to be positive.
            boolean showDeleteOption = (SysApplication.userId == userId || isArtist);

            if (showDeleteOption) {
                // A second long-press on a row with an open panel closes it.
                if (deleteLayout.getVisibility() == View.VISIBLE) {
                    hideActions();
                } else {
                    // The adapter tracks the row that has its panel open; that row is closed
                    // before this one is opened and recorded.
                    if (adapter.commentHolder != null)
                        adapter.commentHolder.hideActions();
                    showDeleteActions(isArtist && SysApplication.userId != userId); // show block if artist on another member's comment
                    adapter.commentHolder = this;
                }
            } else if (!user.getIsArtist()) {
                long postId = comment.getPostId();

                // A hidden author gets the unhide dialog, and any other author gets the block or
                // report sheet.
                if (blockedUserIds.contains(userId)) {
                    showUnblockDialog(postId, commentId, userId, "FanCommentThreadSheetTap");
                } else {
                    showMoreOptionsDialog(postId, commentId, userId, "FanCommentThreadSheetTap");
                }
            }
            return true;

        } else if (adapter instanceof FanFeedCommentAdapter2) {
            FanFeedCommentAdapter2 adapter = ((FanFeedCommentAdapter2) FanFeedCommentHolder.this.adapter);
            Object obj;

            // In the second adapter, position 0 is the parent comment and each later position p
            // maps to replies.get(p - 1), for example position 3 to reply index 2.
            if (idx == 0) {
                obj = adapter.comment;
            } else {
                idx--;
                // Positions past the end of the replies list give null and fall through to false.
                if (adapter.replies != null && adapter.replies.size() > idx) {
                    obj = adapter.replies.get(idx);
                } else {
                    obj = null;
                }
            }

            // The parent comment row at position 0 gets no menu unless it is itself a
            // FanFeedReply.
            if (obj instanceof FanFeedReply) {
                FanFeedReply reply = (FanFeedReply) obj;
                FanFeedUser user = reply.getUser();
                if (user != null) {
                    boolean isArtist = SysApplication.getInstance().isArtist();
                    boolean isOwnReply = SysApplication.userId == user.getMemberAppProfileId();
                    boolean showDeleteOption = (isOwnReply || isArtist);

                    if (showDeleteOption) {
                        if (deleteLayout.getVisibility() == View.VISIBLE) {
                            hideActions();
                        } else {
                            if (adapter.currentHolder != null)
                                adapter.currentHolder.hideActions();
                            showDeleteActions(isArtist && !isOwnReply); // show block if artist on another member's reply
                            adapter.currentHolder = this;
                        }
                    } else if (!user.getIsArtist()) {
                        long userId = user.getMemberAppProfileId();
                        long postId = reply.getPostId();
                        long commentId = reply.getCommentId();

                        if (blockedUserIds.contains(userId)) {
                            showUnblockDialog(postId, commentId, userId, "FanReplySheetTap");
                        } else {
                            showMoreOptionsDialog(postId, commentId, userId, "FanReplySheetTap");
                        }
                    }
                    return true;
                }
            }
        }
        // This is reached for unknown adapter types, unknown items and replies without an author.
        return false;
    }

    /**
     * Keeps the two lists parallel, so the same index holds an option's label and its string
     * resource id.
     */
    private void addOption(List<Integer> optionIds, List<String> optionLabels, int resId) {
        optionLabels.add(context.getString(resId));
        optionIds.add(resId);
    }

    /**
     * moreTapped is the analytics event name; each choice is recorded with the post, comment and
     * author ids and an option value.
     */
    private void showMoreOptionsDialog(long postId, long commentId, long userId, String moreTapped) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        List<Integer> optionRsID = new ArrayList<>();
        List<String> optionString = new ArrayList<>();

        addOption(optionRsID, optionString, R.string.UserBlockText);
        addOption(optionRsID, optionString, R.string.Comment_Report_Text);

        builder.setTitle(R.string.MoreOption)
                .setItems(optionString.toArray(new CharSequence[optionString.size()]), (dialogInterface, i) -> {
                    String item = optionString.get(i);
                    new StringBuilder("item: ").append(item);
                    Property property = new Property()
                            .withPostId(postId)
                            .withCommentId(commentId)
                            .withUserId(userId);
                    // The resource id, not the label text, decides the action, so translated
                    // labels do not affect the choice.
                    switch (optionRsID.get(i)) {
                        case R.string.UserBlockText:
                            SysApplication.getInstance().analyticsClient.track(moreTapped, property.withOption("hide"));
                            // A confirmation dialog with cancel on the left and block on the
                            // right; HideUserListener acts only on the right button.
                            DialogUtil.showTwoButtonDialog(
                                    this.context, null,
                                    context.getString(R.string.UserBlockDBText),
                                    context.getString(R.string.cancel),
                                    context.getString(R.string.UserBlockText),
                                    new HideUserListener(this, userId));

                            break;
                        case R.string.Comment_Report_Text:
                            // Reporting is handed to the shared block dialog along with the
                            // analytics name and property.
                            DialogUtil.showBlockDialog(context, moreTapped, property.withOption("report"));
                            break;
                    }
                    // The list dialog is dismissed after either choice has started its follow-up.
                    dialogInterface.dismiss();
                });
        AlertDialog dialog = builder.create();
        // Touching outside the dialog cancels it without choosing an option.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Confirms before unhiding; the right button records analytics and shows the author again.
     */
    private void showUnblockDialog(long postId, long commentId, long userId, String longPressTapped) {
        DialogUtil.showTwoButtonDialog(
                context, null,
                context.getString(R.string.UserUnBlockDBText),
                context.getString(R.string.cancel),
                context.getString(R.string.UserUnBlockText),
                new UnhideUserListener(this, postId, commentId, userId, longPressTapped));
    }

    /**
     * Turns the two buttons of the block dialog into reasons: left sends the spam text and right
     * sends the abusive text, using the localized labels.
     */
    static final class BlockReasonListener implements TwoButtonListener {
        final String abusive;
        final BlockClickListener outer;
        final FanFeedComment comment;
        final String spam;

        BlockReasonListener(BlockClickListener outer, FanFeedComment comment, String spam, String abusive) {
            this.outer = outer;
            this.comment = comment;
            this.spam = spam;
            this.abusive = abusive;
        }

        @Override
        public final void onLeftClick() {
            BlockClickListener.blockComment(this.outer, this.comment, spam);
        }

        @Override
        public final void onRightClick() {
            BlockClickListener.blockComment(this.outer, this.comment, abusive);
        }
    }

    /**
     * After a successful block, asks the adapter to reset this comment at the holder's current
     * position; errors change nothing.
     */
    static final class BlockResultCallback implements ApiCallback {
        final BlockClickListener outer;
        final FanFeedComment comment;

        BlockResultCallback(BlockClickListener outer, FanFeedComment comment) {
            this.outer = outer;
            this.comment = comment;
        }

        @Override
        public final void onSuccess(Object o) {
            // The position is read when the response arrives, so it reflects any moves in the list
            // since the request was sent.
            outer.adapter.resetComment(comment, outer.holder.getAdapterPosition());
        }

        @Override
        public final void onError(Object o) {
        }
    }

    /**
     * Block button handler: asks for a reason, then sends the block request through blockComment.
     */
    static final class BlockClickListener implements View.OnClickListener {
        final FanFeedCommentHolder holder;
        final FanFeedComment comment;
        final FanFeedCommentAdapter adapter;

        BlockClickListener(FanFeedCommentHolder holder, FanFeedComment comment, FanFeedCommentAdapter adapter) {
            this.holder = holder;
            this.comment = comment;
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            FanFeedComment comment = this.comment;
            String spam = this.holder.context.getString(R.string.feed_block_spam);
            String abusive = this.holder.context.getString(R.string.feed_block_abusive);
            // This dialog call passes no empty title argument, unlike the others in this class,
            // and puts the two reasons on its buttons.
            DialogUtil.showTwoButtonDialog(
                    this.holder.context,
                    this.holder.context.getString(R.string.feed_block_message),
                    spam,
                    abusive,
                    new BlockReasonListener(this, comment, spam, abusive));
        }

        // Hides the actions and blocks the comment with the chosen reason
        static void blockComment(BlockClickListener listener, FanFeedComment comment, String reason) {
            listener.holder.hideActions();
            ApiCenter center = ApiCenter.getInstance();
            long postId = comment.getPostId();
            long commentId = comment.getCommentId();
            BlockResultCallback callback = new BlockResultCallback(listener, comment);
            center.getPlaylistApi().blockComment(postId, commentId, reason, callback);
        }
    }

    /**
     * Completes translateComment. It holds everything needed to redraw and to re-install the
     * toggle click once the translated payload arrives.
     */
    static final class CommentTranslationCallback implements ApiCallback {
        final FanFeedCommentHolder holder;
        final View.OnClickListener articonClick;
        final FanFeedContent content;
        final EditText commentEdit;
        final long commentId;
        final String userName;
        final String translationTag;
        final Property property;

        CommentTranslationCallback(FanFeedCommentHolder holder, FanFeedContent content, String userName, EditText commentEdit, View.OnClickListener articonClick, long commentId, String translationTag, Property property) {
            this.holder = holder;
            this.content = content;
            this.userName = userName;
            this.commentEdit = commentEdit;
            this.articonClick = articonClick;
            this.commentId = commentId;
            this.translationTag = translationTag;
            this.property = property;
        }

        @Override
        public final void onSuccess(Object result) {
            // Only a JSONObject result is stored. It replaces the article, so the next bind sees
            // an object-shaped article and takes the stored-translation path.
            if (result instanceof JSONObject) {
                this.content.setArticle(result.toString());
                // The first switch flips the missing or false toggle to true, so the translation
                // appears right away.
                this.holder.switchTranslation(this.content, this.userName, this.commentEdit, this.articonClick, this.commentId, this.translationTag, this.property);
                // Later taps only flip the stored toggle and do not send the request again.
                this.holder.translateTextView.setOnClickListener((view) -> this.holder.switchTranslation(this.content, this.userName, this.commentEdit, this.articonClick, this.commentId, this.translationTag, this.property));
            }
            // Runs whether or not the result was usable, so the spinner never stays visible.
            showTranslateButton();
        }

        @Override
        public final void onError(Object result) {
            showTranslateButton();
        }

        /**
         * Undoes the swap made by translateComment.
         */
        private void showTranslateButton() {
            this.holder.translateTextView.setVisibility(View.VISIBLE);
            this.holder.pbTranslate.setVisibility(View.GONE);

        }
    }

    /**
     * A named TypeToken subclass for the HashMap<String, Object> type used to parse macro
     * arguments; the holder is stored but not read.
     */
    static final class MacroArgumentsType extends TypeToken<HashMap<String, Object>> {
        final FanFeedCommentHolder holder;

        MacroArgumentsType(FanFeedCommentHolder holder) {
            this.holder = holder;
        }
    }

    /**
     * After a successful delete, the adapter resets the comment at the holder's current position;
     * a failed delete leaves the row as is.
     */
    static final class DeleteResultCallback implements ApiCallback {
        final FanFeedCommentHolder holder;
        final FanFeedCommentAdapter adapter;
        final FanFeedComment comment;

        DeleteResultCallback(FanFeedCommentHolder holder, FanFeedCommentAdapter adapter, FanFeedComment comment) {
            this.holder = holder;
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public final void onSuccess(Object o) {
            adapter.resetComment(comment, this.holder.getAdapterPosition());
        }

        @Override
        public final void onError(Object o) {

        }
    }

    /**
     * The left button is cancel and does nothing; the right button adds the author to the hidden
     * set.
     */
    static final class HideUserListener implements TwoButtonListener {
        final FanFeedCommentHolder holder;
        final long userId;

        HideUserListener(FanFeedCommentHolder holder, long userId) {
            this.holder = holder;
            this.userId = userId;
        }

        @Override
        public final void onLeftClick() {

        }

        @Override
        public final void onRightClick() {
            SysApplication.getInstance().hideFansViewModel.hideFan(userId);
        }
    }

    /**
     * The left button is cancel; the right button records the unhide choice under the given event
     * name, then removes the author from the hidden set.
     */
    static final class UnhideUserListener implements TwoButtonListener {
        final FanFeedCommentHolder holder;
        final long postId;
        final long commentId;
        final long userId;
        final String longPressTapped;

        UnhideUserListener(FanFeedCommentHolder holder, long postId, long commentId, long userId, String longPressTapped) {
            this.holder = holder;
            this.postId = postId;
            this.commentId = commentId;
            this.userId = userId;
            this.longPressTapped = longPressTapped;
        }

        @Override
        public final void onLeftClick() {

        }

        @Override
        public final void onRightClick() {
            Property property = new Property()
                    .withPostId(postId)
                    .withCommentId(commentId)
                    .withUserId(userId);
            SysApplication.getInstance().analyticsClient.track(longPressTapped, property.withOption("unhide"));
            // The view model is what changes the hidden state; rows drawn before this call keep
            // their current look until they are bound again.
            SysApplication.getInstance().hideFansViewModel.showFan(userId);
        }
    }
}
