/*
 * Feeds a RecyclerView with an optional header row for a comment, followed by its replies, and
 * wires each reply row to boost, delete, block and translate actions. When the comment is
 * non-null, position 0 is the header and every reply sits one position later; getItemCount,
 * getItemViewType, getItem, notifyReplyChanged and onDeleteReply all apply that offset.
 * selectedPosition marks the row whose boost option panel should be open, and binding reopens that
 * panel through openSuperStarOption. updateSuperStarOption resets the previously opened pair of
 * views before another one is opened. Boost flows go through FeedBoostManager and
 * FanFeedBoostManager, with listeners that switch the activity's loading state and rebind the list
 * when they finish.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetStarUsersByPostIdResponse;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedReply;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.CommentReplyActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.mainView.viewHolder.CommentViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.ReplyTranslationCallback;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.TwoStateCallback;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final String TAG = "j";

    /**
     * Used only for header sticker images. The constructor builds it with disk caching but no
     * memory caching.
     */
    private DisplayImageOptions imageOptions;
    /**
     * The header row's comment. When it is null there is no header, and replies start at position
     * 0.
     */
    FeedComment comment;
    /**
     * Assigned directly from the constructor argument, so addReply, delete and block change the
     * caller's list as well.
     */
    List<FeedReply> replies;
    CommentReplyActivity activity;
    private TranslationUtil translationUtil;
    /**
     * Set only in onAttachedToRecyclerView, so it stays null until the adapter is attached;
     * addReply's delayed path relies on it.
     */
    private RecyclerView recyclerView;
    /**
     * The option panel and comment layout most recently opened. updateSuperStarOption resets them
     * when a different pair opens.
     */
    private View lastOptionLayout;
    private View lastCommentLayout;

    /**
     * Adapter position whose boost panel should be open when bound, or -1 for none. addReply,
     * onSuperStarTap and a completed boost set it; resetSelection and tapping an already open
     * panel clear it.
     */
    public int selectedPosition = -1;

    public NotzzCommentViewHolder headerHolder;

    /**
     * Does nothing while headerHolder is null.
     */
    public final void closeHolderOptions() {
        if (this.headerHolder != null) {
            this.headerHolder.hideOptions();
        }
    }
    /**
     * Resets the remembered pair only when either view differs, then remembers the new pair.
     * Example: opening row 3 after row 1 resets row 1's buttons first; reopening row 3 changes
     * nothing.
     */
    private void updateSuperStarOption(View optionsLayout, View mainLayout) {
        if (lastOptionLayout != optionsLayout || lastCommentLayout != mainLayout) {
            FanFeedBoostManager.getInstance().resetButtons(lastOptionLayout, lastCommentLayout);
            lastOptionLayout = optionsLayout;
            lastCommentLayout = mainLayout;
        }
    }

    /**
     * position is read before the add and includes the header, so it equals the new reply's
     * adapter position. Example: a header with 2 replies gives count 3, so the new reply lands at
     * position 3.
     */
    public final void addReply(FeedReply reply, BoostEntry fanUser) {
        int position = getItemCount();
        replies.add(reply);
        FeedStarUser u = reply.getAuthor();
        // A missing author, an artist author, another user's reply or no boost entry only rebinds
        // the list.
        if (u == null || u.getArtist() || u.getUserId() != SysApplication.userId || fanUser == null) {
            this.notifyDataSetChanged();
        } else if (fanUser.boostCount > 0) {
            selectedPosition = position;
            this.notifyDataSetChanged();
        } else {
            this.notifyDataSetChanged();
            // After notifyDataSetChanged the new row's holder only exists once the next layout
            // pass has run, so the boost request waits 100 ms before looking it up.
            recyclerView.postDelayed(() -> updateReplyOptions(position, fanUser), 100);
        }
    }

    /**
     * Starts the boost flow for the reply at the given position if its view holder is bound.
     */
    private void updateReplyOptions(int position, BoostEntry fanUser) {
        // Returns null when the row is not laid out, in which case no boost request is sent.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof NotzzCommentViewHolder) {
            NotzzCommentViewHolder itemHolder = (NotzzCommentViewHolder) holder;

            showSuperStarMenu(itemHolder.superStarOptionLayout, itemHolder.commentLayout, fanUser, position);
        }
    }

    /**
     * The image options are built once here and reused by every header bind.
     */
    public ReplyAdapter(CommentReplyActivity activity1, FeedComment comment, List<FeedReply> replies) {
        this.activity = activity1;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.considerExifParams(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory of
        // decoded stickers.
        this.imageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        this.comment = comment;
        this.replies = replies;
        // Taken from the application singleton and later handed to each ReplyTranslationCallback.
        this.translationUtil = SysApplication.getInstance().getTranslationUtil();
    }

    @Override
    public int getItemCount() {
        // Null replies count as zero rows, and the header adds one. Example: a comment with 4
        // replies gives 5 rows.
        int count = replies != null ? replies.size() : 0;

        if (comment != null) {
            count += 1;
        }

        return count;
    }

    private final int HEADER_TYPE = 0;
    private final int ITEM_TYPE = 1;

    @Override
    public int getItemViewType(int position) {
        new StringBuilder("getItemViewType(").append(position).append(")");
        // Only position 0 is a header, and only when a comment exists.
        return position == 0 && comment != null ? HEADER_TYPE : ITEM_TYPE;
    }

    /**
     * Maps an adapter position to its model object. Example: with a header, position 3 returns
     * replies.get(2).
     */
    public final Object getItem(int position) {
        boolean headerVisible = comment != null;
        Object item = null;
        if (position == 0 && headerVisible) {
            item = comment;
        } else {
            position = headerVisible ? position - 1 : position;

            // An out-of-range position yields null instead of throwing.
            if (position >= 0 && position < replies.size()) {
                item = replies.get(position);
            }
        }
        return item;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than the two constants throws.
        if (viewType == ITEM_TYPE) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notzz_comment_item, viewGroup, false);

            // The reply holder gets a reference back to this adapter.
            holder = new NotzzCommentViewHolder(this, itemView);
        } else if (viewType == HEADER_TYPE) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_header_layout, viewGroup, false);
            holder = new CommentViewHolder(itemView);
        } else {
            throw new RuntimeException("there is no type that matches the type " +
                    viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        if (position == 0) {
            SysApplication.getInstance();
        }
        if (itemHolder instanceof NotzzCommentViewHolder) {
            NotzzCommentViewHolder h = (NotzzCommentViewHolder) itemHolder;
            new StringBuilder("onBindItemHolder(").append(position).append(")");
            Object item = getItem(position);

            if (item instanceof FeedReply) {
                boolean boostEnabled = false;
                boolean isAdmin = false;
                FeedReply reply = (FeedReply) item;
                CommentReplyActivity commentActivity = activity;
                // Reply rows never show these elements. They are hidden on every bind because
                // recycled holders may carry other state.
                h.rankTextView.setVisibility(View.GONE);
                h.superstarLayout.setVisibility(View.GONE);
                h.replyButton.setVisibility(View.GONE);
                h.replyMoreTextView.setVisibility(View.GONE);
                h.replyLayout.setVisibility(View.GONE);
                if (reply != null) {
                    h.bindContent(reply.getReplyId(), reply.getAuthor(), true, reply.getContext(), reply.getCreatedAt(), commentActivity.editText, null);
                }
                View commentLayout = h.commentLayout;
                View superStarOptionLayout = h.superStarOptionLayout;
                ImageView iconImageView = h.iconImageView;
                FeedStarUser author = reply.getAuthor();
                if (author != null) {
                    long notzzId = reply.getPostId();
                    long userId = author.getUserId();
                    // Boost entries are cached app-wide, keyed by 0, the post id and the author
                    // id. The first bind creates the entry from the author and stores it, so later
                    // binds share the same object.
                    BoostEntry cachedUser = SysApplication.getInstance().getFeedCacheEntry(0, notzzId, userId);

                    if (cachedUser == null) {
                        cachedUser = BoostUtils.toBoostEntry(author);
                        SysApplication.getInstance().putFeedCacheEntry(0, notzzId, userId, cachedUser);
                    }
                    BoostEntry fanUser = cachedUser;
                    int superstarCount = author.getSuperstarCount();
                    // The larger of the author's count and the cached count wins and is written to
                    // the other. Example: author 3 and cache 5 sets the author to 5; author 7 and
                    // cache 5 sets the cache to 7.
                    if (superstarCount > fanUser.boostCount) {
                        fanUser.boostCount = superstarCount;
                    } else {
                        superstarCount = fanUser.boostCount;
                        author.setSuperstarCount(superstarCount);
                    }
                    // Boosting needs a positive user id and at least one boost. isAdmin means the
                    // reply was written by the signed-in user.
                    boostEnabled = userId > 0 && superstarCount > 0;
                    isAdmin = userId > 0 && userId == SysApplication.userId;
                    // The avatar tap is chosen in order. An artist only logs analytics, a boosted
                    // author toggles the panel, the user's own unboosted reply starts a boost
                    // request, and anyone else only logs analytics.
                    if (author.getArtist()) {
                        iconImageView.setOnClickListener((View view) -> reportPortraitTap(reply, view));
                    } else if (boostEnabled) {
                        fanUser.displayName = author.getDisplayName();
                        // A rebind reopens the selected row's panel, and any other row resets its
                        // recycled option views.
                        if (position == selectedPosition) {
                            openSuperStarOption(superStarOptionLayout, commentLayout, fanUser, position);
                        } else {
                            FanFeedBoostManager.getInstance().resetButtons(superStarOptionLayout, commentLayout);
                        }
                        iconImageView.setOnClickListener((View view) -> onSuperStarTap(reply, superStarOptionLayout, commentLayout, position, fanUser, view));
                    } else if (isAdmin) {
                        iconImageView.setOnClickListener((View view) -> onBoostTap(reply, superStarOptionLayout, commentLayout, fanUser, position, view));
                    } else {
                        iconImageView.setOnClickListener((View view) -> onUnboostTap(reply, view));
                    }
                    // Tapping the comment body closes the row's options.
                    commentLayout.setOnClickListener((View view) -> onCommentTap(h, view));
                    h.deleteLayout.setOnClickListener((View view) -> onDeleteReply(h, reply, view));
                    h.blockLayout.setOnClickListener((View view) -> onBlockUser(h, reply, view));
                    // Every bind clears the loading indicator. A translation callback ends the
                    // spinner by rebinding the row.
                    h.setTranslating(false);
                    // The label names what the next tap does, so it reads "original" while a
                    // translation is shown.
                    int translateResId = reply.getContext().getTranslationToggle() ? R.string.OriginalTap : R.string.TranslationTap;
                    h.setTranslateText(commentActivity.getString(translateResId));
                    h.setTranslateListener((View view) -> onTranslateTap(reply, h, view));
                }
            }
        } else if (itemHolder instanceof CommentViewHolder) {
            CommentViewHolder headerHolder = (CommentViewHolder) itemHolder;
            // "See more" appears when the server's reply count is larger than the number loaded
            // and the activity's static flag says more exist.
            boolean loadMoreVisible = comment.getReplyCount() > replies.size() && CommentReplyActivity.hasMoreReplies;

            headerHolder.setSeeMoreVisible(loadMoreVisible);
            headerHolder.setTime(comment.getCreatedAt());
            FeedStarUser author = comment.getAuthor();
            if (author != null) {
                boolean isArtist = author.getArtist();
                long userId = author.getUserId();
                // BoostUtils derives the name and avatar from the artist flag and the user id as
                // well as the author's own fields.
                String displayName = BoostUtils.getDisplayName(isArtist, userId, author.getDisplayName());
                String portraitUrl = BoostUtils.getAvatarUrl(isArtist, userId, author.getPortraitUrl());
                ImageLoader.getInstance().displayImage(portraitUrl, headerHolder.commentIcon, headerHolder.avatarOptions);
                headerHolder.setSubIconVisible(BoostUtils.isBadgeVisible(author.getSuperFan(), userId));
                FeedMessageContext context = comment.getContext();
                if (context != null) {
                    Map<String, Object> macroArguments = context.getMacroArguments();
                    TextView messageView = headerHolder.commentMessage;
                    ImageView articonView = headerHolder.commentArticon;
                    // For a hidden fan, the message is replaced by the name with a fixed symbol,
                    // the sticker is hidden, and the early return skips the rest.
                    if (SysApplication.getInstance().hideFansViewModel.getHiddenFans().contains(author.getUserId())) {
                        articonView.setVisibility(View.GONE);
                        messageView.setText(BoostUtils.formatMessage(displayName, "🚫"));
                        return;
                    }
                    String stickerUrl = BoostUtils.getArticonUri(macroArguments);
                    // A sticker message shows only the name as text and loads the sticker image,
                    // then returns.
                    if (StickerAssets.isStickerUri(stickerUrl)) {
                        messageView.setText(BoostUtils.formatMessage(displayName, ""));
                        ImageLoader.getInstance().displayImage(StickerAssets.resolveStickerUrl(stickerUrl), articonView, imageOptions);
                        articonView.setVisibility(View.VISIBLE);
                        return;
                    }
                    articonView.setVisibility(View.GONE);
                    // A plain message shows the translated text while the toggle is on, otherwise
                    // the original text.
                    String message = context.getTranslationToggle() ? context.getTranslatedMessage() : context.getMessage();
                    messageView.setText(F2FUtil.getInstance().buildMacroMessage(displayName, message, macroArguments, activity.editText, null));
                    // LinkMovementMethod lets the clickable spans built by buildMacroMessage
                    // respond to taps.
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Logs the portrait tap with the admin type and performs no other action.
     */
    private static void reportPortraitTap(FeedReply reply, View view) {
        SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitTap", new Property()
                .withPortraitBoost(reply.getPostId(), reply.getCommentId(), Property.PortraitBoostType.admin));
    }

    /**
     * Uses the panel's current visibility as a toggle: a visible panel is closed and the selection
     * cleared, otherwise this row becomes selected and its panel opens.
     */
    private void onSuperStarTap(FeedReply reply, View superstarOptionsLayout, View commentLayout, int position, BoostEntry fanUser, View view) {
        SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitTap", new Property().withPortraitBoost(reply.getPostId(), reply.getCommentId(), Property.PortraitBoostType.boosted));
        if (superstarOptionsLayout.getVisibility() == View.VISIBLE) {
            selectedPosition = -1;
            FanFeedBoostManager.getInstance().resetButtons(superstarOptionsLayout, commentLayout);
        } else {
            selectedPosition = position;
            openSuperStarOption(superstarOptionsLayout, commentLayout, fanUser, position);
        }
    }

    /**
     * Logs the tap, then sends a boost request for the user's own reply through showSuperStarMenu.
     */
    private void onBoostTap(FeedReply reply, View superstarOptionsLayout, View commentLayout, BoostEntry fanUser, int position, View view) {
        SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitTap", new Property().withPortraitBoost(reply.getPostId(), reply.getCommentId(), Property.PortraitBoostType.boosted));
        showSuperStarMenu(superstarOptionsLayout, commentLayout, fanUser, position);
    }

    /**
     * Logs the tap with the unboosted type and performs no other action.
     */
    private static void onUnboostTap(FeedReply reply, View view) {
        SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitTap", new Property().withPortraitBoost(reply.getPostId(), reply.getCommentId(), Property.PortraitBoostType.unboosted));
    }

    private static void onCommentTap(NotzzCommentViewHolder itemViewHolder, View view) {
        itemViewHolder.hideOptions();
    }

    /**
     * The position is read before the removal, because indexOf cannot find the reply afterwards.
     * The header adds one, and the comment's reply count and the activity's engagement drop by
     * one.
     */
    private void onDeleteReply(NotzzCommentViewHolder itemViewHolder, FeedReply reply, View view) {
        itemViewHolder.hideOptions();
        // Passing false sends only the ids, without block fields.
        reportReply(reply.getPostId(), reply.getCommentId(), reply.getReplyId(), false, null);
        int position = replies.indexOf(reply);
        if (this.comment != null) {
            position += 1;
            this.comment.setReplyCount(this.comment.getReplyCount() - 1);
            this.activity.decrementEngagement();
        }
        // List.remove(Object) removes the first equal element. Only this row is then animated out,
        // whereas blocking rebinds the whole list.
        replies.remove(reply);
        this.notifyItemRemoved(position);
    }

    /**
     * The left button sends the spam label and the right button the abusive label. The localized
     * string itself becomes blockReason.
     */
    private void onBlockUser(NotzzCommentViewHolder itemViewHolder, FeedReply reply, View view) {
        String spam = activity.getString(R.string.feed_block_spam);
        String abusive = activity.getString(R.string.feed_block_abusive);
        DialogUtil.showTwoButtonDialog(activity, activity.getString(R.string.feed_block_message), spam, abusive, new TwoButtonListener() {
            @Override
            public final void onLeftClick() {
                blockReply(spam);
            }

            @Override
            public final void onRightClick() {
                blockReply(abusive);
            }

            // Follows the same steps as delete, except that the server request carries the block
            // flag and the whole list is rebound.
            private void blockReply(String blockReason) {
                itemViewHolder.hideOptions();
                reportReply(reply.getPostId(), reply.getCommentId(), reply.getReplyId(), true, blockReason);
                if (ReplyAdapter.this.comment != null) {
                    ReplyAdapter.this.comment.setReplyCount(ReplyAdapter.this.comment.getReplyCount() - 1);
                    ReplyAdapter.this.activity.decrementEngagement();
                }
                replies.remove(reply);
                ReplyAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * There are three paths: fetch a missing translation, show a cached translation, or switch
     * back to the original. Each path logs the direction the user asked for.
     */
    private void onTranslateTap(FeedReply reply, NotzzCommentViewHolder itemViewHolder, View view) {
        long replyId = reply.getReplyId();
        FeedMessageContext context = reply.getContext();
        Property property = new Property();

        //original --> translation
        if (!context.getTranslationToggle()) {
            String translatedMessage = context.getTranslatedMessage();
            // Translation have no data, need to call async method
            if (translatedMessage == null) {

                //For translation loading icon on UI
                itemViewHolder.setTranslating(true);
                TranslationUtil translationUtil = this.translationUtil;

                // Both callbacks rebind the row, and binding calls setTranslating(false), so the
                // spinner ends either way. onStart turns the toggle on only when a non-empty
                // translation has been stored.
                TwoStateCallback translationTwoStateCallback = new TwoStateCallback() {
                    @Override
                    public final void onStart() {
                        String translatedMessage = context.getTranslatedMessage();
                        if (!TextUtils.isEmpty(translatedMessage)) {
                            context.setTranslationToggle(true);
                        }
                        notifyReplyChanged(reply.getReplyId());
                    }

                    @Override
                    public final void onStop() {
                        notifyReplyChanged(reply.getReplyId());
                    }
                };
                long commentId = reply.getCommentId();
                long translationReplyId = reply.getReplyId();
                ApiCenter center = ApiCenter.getInstance();
                // The post, comment and reply ids identify the reply. The callback receives the
                // translation utility, the reply and the two-state callback.
                center.getFeedApi().translateReply(reply.getPostId(), commentId, translationReplyId, new ReplyTranslationCallback(translationUtil, reply, translationTwoStateCallback, commentId, translationReplyId));
            } else {
                // Already have data
                context.setTranslationToggle(true);
                notifyReplyChanged(reply.getReplyId());
            }
            // Recorded straight away, even while the fetch is still pending.
            property.withStatus("Translation");

            //translation --> original
        } else {
            context.setTranslationToggle(false);
            notifyReplyChanged(reply.getReplyId());
            property.withStatus("Original");
        }
        // The language is added to the event only when the reply has a non-empty locale.
        String locale = context.getLocale();
        if (!TextUtils.isEmpty(locale)) {
            property.withLanguage(locale);
        }
        property.withContextId(replyId);
        property.withPostIdValue(reply.getPostId());
        SysApplication.getInstance().analyticsClient.logEvent("ReplyTranslateTap", property);
    }
    /**
     * Sends a boost request for the entry. When the request completes, the row becomes selected,
     * its panel opens and the list scrolls to it.
     */
    private void showSuperStarMenu(View optionView, View mainView, BoostEntry Item, int position) {
        FeedBoostManager.getInstance().sendBoostRequest(Item, 1, new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> bundle) {
                switch (status) {
                    case onCallApiStart:
                        activity.setLoading(true);
                        break;
                    case onFail:
                        // Only a no-credit failure rebinds the list. onFail falls through into
                        // onCancel, so every failure also clears the loading state.
                        if (bundle != null && bundle.containsKey("isNoCredit")) {
                            notifyDataSetChanged();
                        }
                    case onCancel:
                        activity.setLoading(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onBoostCompleted(int freeBoostCount) {
                activity.showBoostCount(Item.boostCount);
                activity.boostChanged = true;
                // Set before the rebind so that the bind keeps this row's panel open.
                selectedPosition = position;
                notifyDataSetChanged();
                openSuperStarOption(optionView, mainView, Item, position);
                activity.scrollToReply(position);

                AmplitudeTracker.logEvent("sso_Status", "Success");
                AmplitudeTracker.logEvent("sso_Total_of_heart", "0");
                AmplitudeTracker.flush();
                activity.setLoading(false);
            }
        });
    }

    /**
     * Rebinds the row showing the given reply. One is added for the header row when it is shown,
     * and only the first match is refreshed.
     */
    private void notifyReplyChanged(long replyId) {
        // Comparing the boxed Long with the long parameter unboxes it and compares values. If no
        // reply matches, nothing is rebound.
        for (int i = 0; i < replies.size(); i++) {
            Long itemId = replies.get(i).getReplyId();

            if (itemId == replyId) {
                // The header adds one to the index. Example: the reply at index 2 is row 3 when a
                // header is shown.
                notifyItemChanged(comment != null ? i + 1 : i);
                break;
            }
        }
    }
    /**
     * Sends a request only when all three ids are positive; otherwise nothing is sent and
     * replyChanged stays untouched. Both callback outcomes are ignored, so the local removal
     * stands whatever the server returns.
     */
    private void reportReply(long notzzId, long commentId, long replyId, boolean blockUser, String blockReason) {
        if (notzzId > 0 && commentId > 0 && replyId > 0) {
            activity.replyChanged = true;
            HashMap<String, String> parameters = new HashMap<>();
            ApiCallback deleteReplyCallback = new ApiCallback() {
                @Override
                public final void onSuccess(Object response) {
                    // The response is not used.
                }

                @Override
                public final void onError(Object response) {
                    // Errors are ignored.
                }
            };
            parameters.put("notzz_id", String.valueOf(notzzId));
            parameters.put("comment_id", String.valueOf(commentId));
            parameters.put("reply_id", String.valueOf(replyId));
            if (blockUser) {
                parameters.put("blockUser", "true");
                parameters.put("blockReason", blockReason);
            }

            EscapexApi.deleteReply(parameters, deleteReplyCallback);
        }
    }

    /**
     * selectedPosition is cleared before the rebind, so binding the previous row resets its panel
     * instead of reopening it.
     */
    public final void resetSelection() {
        int previousSelected = selectedPosition;

        selectedPosition = -1;
        notifyItemChanged(previousSelected);
    }

    /**
     * Registers this pair as the open panel, then shows the menu. A top entry already known to
     * BoostUtils is used at once; otherwise one star user is fetched while the loading state is
     * shown.
     */
    final void openSuperStarOption(View optionsLayout, View mainLayout, BoostEntry fanUser, int position) {
        ApiCallback boostersApiCallback;
        new StringBuilder("openSuperStarOption - boostUser: ").append(fanUser).append(", position: ").append(position);
        updateSuperStarOption(optionsLayout, mainLayout);
        BoostEntry fanFeedUserEntry = BoostUtils.findTopEntry(false, fanUser.userId);
        // The user id is passed as the first argument of fetchFeedStars.
        long feedId = fanUser.userId;

        if (fanFeedUserEntry != null) {
            showBoostMenu(optionsLayout, mainLayout, fanUser, fanFeedUserEntry, position);
        } else {
            activity.setLoading(true);
            boostersApiCallback = new ApiCallback() {
                @Override
                public final void onSuccess(Object response) {
                    List<FeedStarUser> boostUsers;
                    BoostEntry fetchedUser = null;
                    if (response instanceof FeedGetStarUsersByPostIdResponse) {
                        boostUsers = ((FeedGetStarUsersByPostIdResponse) response).getData();
                        if (boostUsers != null && boostUsers.size() > 0) {
                            // Only the first returned user is used. An empty list, another
                            // response type or an error all pass null to showBoostMenu.
                            fetchedUser = BoostUtils.toBoostEntry(boostUsers.get(0));
                        }
                    }
                    showBoostMenu(optionsLayout, mainLayout, fanUser, fetchedUser, position);
                    activity.setLoading(false);
                }

                @Override
                public final void onError(Object response) {
                    showBoostMenu(optionsLayout, mainLayout, fanUser, null, position);
                    activity.setLoading(false);
                }
            };
            ApiCenter.getInstance().fetchFeedStars(feedId, 1, boostersApiCallback);
        }
    }

    /**
     * Builds up to three listeners and binds them to the option buttons. The two tiered listeners
     * exist only when their argument is positive and are passed as null otherwise; the third is
     * always created.
     */
    private void showBoostMenu(View optionsLayout, View mainLayout, BoostEntry activeUser, final BoostEntry fanFeedUser, int position) {
        BoostListener boostSuccessListener;
        // getStarsToFirst is given the top entry, which may be null, together with the user's id
        // and boost count.
        int activeBoostArg = BoostUtils.getStarsToFirst(fanFeedUser, activeUser.userId, activeUser.boostCount);
        int noActivatedBoostArg = BoostUtils.getMaxBoost();
        BoostListener activeListener;
        BoostListener noActivatedListener;
        if (activeBoostArg <= 0) {
            activeListener = null;
        } else {
            activeListener = new BoostListener() {
                @Override
                public final void onStatusChanged(BoostStatus status, HashMap<String, Object> bundle) {
                    switch (status) {
                        case onClick:
                            // Analytics runs only when the bundle is a Property; the event is then
                            // enriched with the comment id.
                            if (bundle instanceof Property) {
                                SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitBoostMenuItemTap", ((Property) bundle).withCommentId(comment.getCommentId()));
                            }
                            activity.setLoading(true);
                            break;
                        case onIAPSuccess:
                            BoostUtils.trackIapSuccess("Reply");
                            break;
                        case onFail:
                            // A no-credit failure rebinds the list. Falling through into onCancel
                            // clears loading on every failure.
                            if (bundle != null && bundle.containsKey("isNoCredit")) {
                                notifyDataSetChanged();
                            }
                        case onCancel:
                            activity.setLoading(false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public final void onBoostCompleted(int freeBoostCount) {
                    // Rebinds the list, marks the activity as changed, shows a confirmation toast
                    // and clears the loading state.
                    notifyDataSetChanged();
                    activity.boostChanged = true;
                    ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                    activity.setLoading(false);
                }
            };
        }
        if (noActivatedBoostArg <= 0) {
            noActivatedListener = null;
        } else {
            noActivatedListener = new BoostListener() {
                @Override
                public final void onStatusChanged(BoostStatus status, HashMap<String, Object> bundle) {
                    switch (status) {
                        case onClick:
                            if (bundle instanceof Property) {
                                SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitBoostMenuItemTap", ((Property) bundle).withCommentId(comment.getCommentId()));
                            }
                            activity.setLoading(true);
                            break;
                        case onIAPSuccess:
                            BoostUtils.trackIapSuccess("Reply");
                            break;
                        case onFail:
                            // Works as in the active listener: a no-credit failure rebinds, and
                            // the fall-through always clears loading.
                            if (bundle != null && bundle.containsKey("isNoCredit")) {
                                notifyDataSetChanged();
                            }
                        case onCancel:
                            activity.setLoading(false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public final void onBoostCompleted(int freeBoostCount) {
                    notifyDataSetChanged();
                    activity.boostChanged = true;
                    ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                    activity.setLoading(false);
                }
            };
        }
        // Unlike the tiered listeners, this one also handles the API start and a released long
        // press.
        boostSuccessListener = new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> bundle) {
                switch (status) {
                    case onCallApiStart:
                        activity.setLoading(true);
                        break;
                    case onClick:
                        if (bundle instanceof Property) {
                            SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitBoostMenuItemTap", ((Property) bundle).withCommentId(comment.getCommentId()));
                        }
                        activity.setLoading(true);
                        break;
                    // A released long press logs a separate "Press" event and leaves the loading
                    // state unchanged.
                    case onReleaseLongPress:
                        if (bundle instanceof Property) {
                            SysApplication.getInstance().analyticsClient.logEvent("ReplyPortraitBoostMenuItemPress", ((Property) bundle).withCommentId(comment.getCommentId()));
                        }
                        break;
                    case onIAPSuccess:
                        BoostUtils.trackIapSuccess("Reply");
                        break;
                    case onFail:
                        // Falls through into onCancel like the other listeners, so loading is
                        // cleared on any failure.
                        if (bundle != null && bundle.containsKey("isNoCredit")) {
                            notifyDataSetChanged();
                        }
                    case onCancel:
                        activity.setLoading(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onBoostCompleted(int freeBoostCount) {
                ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
                activity.boostChanged = true;
                activity.setLoading(false);
            }
        };
        // Both tier values go to the boost manager together with their listeners, and a null
        // listener stands for a tier with a non-positive value.
        FeedBoostManager.getInstance().bindBoostButtons(activity, activeUser, optionsLayout, mainLayout, activeBoostArg, activeListener, noActivatedBoostArg, noActivatedListener, boostSuccessListener);
        // Scrolls to the reply so that the opened menu is visible.
        activity.scrollToReply(position);
    }
}
