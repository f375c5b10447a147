/*
 * Binds one item of a comment list, either a plain FeedComment or a ranked BoostEntry, into a
 * recycled RecyclerView row, and handles long presses on that row. bindComment and bindBoost both
 * pass through bindContent for the author line, avatar, sticker or text message and translate
 * button, then through bindReplies, which shows at most one reply written by an artist account. A
 * long press reads the row's item back from the owning CommentAdapter or ReplyAdapter. It then
 * either toggles the delete/block strip, using the adapter's record of the open holder so only the
 * newest row's strip stays open, or opens block, report or unhide dialogs. The hidden-user set
 * decides which authors are masked.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedReply;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.adapter.CommentAdapter;
import mobi.quarador.music.standard.mainView.adapter.ReplyAdapter;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.extendobject.LinkClickMovement;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;

import org.joda.time.DateTime;

public class NotzzCommentViewHolder extends RecyclerView.ViewHolder {
    private final String logTag = NotzzCommentViewHolder.class.getSimpleName();
    @BindView(R.id.comment_block_layout)
    public LinearLayout blockLayout;
    @BindView(R.id.comment_icon)
    public ImageView iconImageView;
    @BindView(R.id.superstar_rank)
    public TextView rankTextView;
    @BindView(R.id.comment_reply)
    public TextView replyButton;
    @BindView(R.id.comment_reply_more)
    public TextView replyMoreTextView;
    @BindView(R.id.comment_layout)
    public View commentLayout;
    @BindView(R.id.comment_reply_layout)
    public View replyLayout;
    @BindView(R.id.superstar_layout)
    public View superstarLayout;
    @BindView(R.id.comment_delete_layout)
    public LinearLayout deleteLayout;
    @BindView(R.id.vBoostOptionLayout)
    public LinearLayout superStarOptionLayout;
    @BindView(R.id.comment_reply_articon)
    ImageView replyArticonImageView;
    @BindView(R.id.comment_reply_message)
    TextView replyMessageTextView;
    @BindView(R.id.sub_icon)
    View subIconView;
    @BindView(R.id.comment_time)
    TextView timeTextView;
    @BindView(R.id.debug_id)
    TextView debugId;
    @BindView(R.id.comment_message)
    TextView messageTextView;
    @BindView(R.id.comment_articon)
    ImageView articonImageView;
    @BindView(R.id.comment_translate)
    public TextView translateTextView;
    @BindView(R.id.pbTranslate)
    public ProgressBar pbTranslate;
    @BindView(R.id.superstar_count)
    public TextView superstarCount;
    /**
     * Owning adapter. Its item count gives the boost rank, and its concrete type picks the branch
     * in onLongClick.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Read once when the holder is built. Bind and long-press paths test author ids against this
     * set.
     */
    private Set<Long> hiddenUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();
    private Context context;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions articonOptions;
    private View rootView;

    /**
     * Builds the image options, binds the views, and sets text that is the same for every item.
     * Later bind calls then only touch per-item views.
     */
    public NotzzCommentViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Sticker images are cached on disk only, downscaled by an integer sample factor and
        // rotated by EXIF. They are decoded as RGB_565, which takes 2 bytes per pixel instead of
        // 4.
        if (articonOptions == null) {
            DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
            imageOptionsBuilder.cacheInMemory(false);
            imageOptionsBuilder.cacheOnDisk(true);
            imageOptionsBuilder.resetViewBeforeLoading(true);
            imageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            imageOptionsBuilder.considerExifParams(true);
            articonOptions = imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        // Avatars use the same cache and decode settings, but they are drawn as circles and fall
        // back to default_avatar when loading fails.
        if (avatarOptions == null) {
            DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
            imageOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
            imageOptionsBuilder.showImageOnFail(R.drawable.default_avatar);
            imageOptionsBuilder.cacheInMemory(false);
            imageOptionsBuilder.cacheOnDisk(true);
            imageOptionsBuilder.resetViewBeforeLoading(true);
            imageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            imageOptionsBuilder.considerExifParams(true);
            avatarOptions = imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        context = itemView.getContext();
        this.adapter = adapter;
        rootView = itemView;

        // Tapping the row body closes this row's delete/block strip.
        commentLayout.setOnClickListener(v -> onCommentClick(v));
        // The reply label is the localized reply string after a dot prefix, so it reads as a
        // continuation of the time text.
        String reply = "．" + context.getString(R.string.reply);
        replyButton.setText(reply);
        superStarOptionLayout.setVisibility(View.GONE);
        String ownerName = context.getString(R.string.artistName);

        // If artistName equals the literal compared here, the generic boost_message_everyone text
        // is used. Otherwise boost_message is formatted with that name.
        TextView boostOptionMessage = (TextView) rootView.findViewById(R.id.tvBoostOptionMessage);
        boostOptionMessage.setText(ownerName.equals("Example Artist")
                ? context.getString(R.string.boost_message_everyone)
                : String.format(context.getString(R.string.boost_message), ownerName));

        // The reply icon is loaded once, through the avatar options, so it also gets circular
        // cropping.
        ImageLoader.getInstance().displayImage("drawable://2131231204", (ImageView) rootView.findViewById(R.id.comment_reply_icon),
                avatarOptions);
    }

    private void onCommentClick(View view) {
        deleteLayout.setVisibility(View.GONE);
        blockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by onLongClick on this row or on the previously open holder. GONE collapses the
     * delete strip, while INVISIBLE keeps the block strip's space in the layout.
     */
    public final void hideOptions() {
        deleteLayout.setVisibility(View.GONE);
        blockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Always opens the delete strip. The block strip shows only when the flag is true, which
     * onLongClick passes for an artist viewer acting on someone else's item.
     */
    private void showOptions(boolean isArtistAccount) {
        deleteLayout.setVisibility(View.VISIBLE);
        blockLayout.setVisibility(isArtistAccount ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @param value super-star comment entry
     */
    public final void bindBoost(BoostEntry value, EditText mentiones) {
        // The rank counts up from the end of the list. For example, with 10 items, position 7 gets
        // rank 10 - 7 = 3, and the last row gets rank 1.
        rankTextView.setText(String.format(context.getString(R.string.top_fan_rank), adapter.getItemCount() - getAdapterPosition()));
        rankTextView.setVisibility(View.VISIBLE);
        superstarCount.setText(String.valueOf(value.boostCount));
        // The boost count is shown for the viewer's own entry, or for anyone's entry when the
        // config does not hide other fans' counts.
        superstarLayout.setVisibility(value.userId == SysApplication.userId || !ConfigManager.config.feed.isHideOtherFansSuperstarNumber ? View.VISIBLE : View.GONE);

        FeedComment comment = value.comment;
        // Without a comment, only the rank and count are updated.
        if (comment == null) {
            return;
        }
        FeedStarUser entryAuthor = comment.getAuthor();

        // A missing or hidden author gets no mention listener and no replies.
        boolean isHidden = entryAuthor == null || hiddenUserIds.contains(entryAuthor.getUserId());
        View.OnClickListener entryClickListener = isHidden ? null : v -> mentionEntryAuthor(comment, entryAuthor, v);
        // false here means the featured-account avatar and name substitution in bindContent never
        // applies to boost entries.
        bindContent(comment.getCommentId(), entryAuthor,
            false,
            comment.getContext(),
            comment.getCreatedAt(),
            mentiones,
            entryClickListener
        );

        List<FeedReply> replies = isHidden ? null : comment.getTopReplies();
        bindReplies(replies,
            mentiones,
            entryClickListener
        );
    }


    /**
     * Opens the reply screen for this comment with the author prefilled as a mention. It is used
     * as the click listener for stickers and macro links.
     */
    private void mentionEntryAuthor(FeedComment comment, FeedStarUser entryAuthor, View v) {
        ExtraMap extraData = new ExtraMap()
            .add("mentionUserId", entryAuthor.getUserId())
            .add("mentionName", entryAuthor.getDisplayName())
            ;
        Navigator.openFeedReplyForComment(context, comment, extraData);
    }

    public final void bindComment(FeedComment value, EditText mentiones) {
        // Rank and count are hidden before the null check, so a recycled boost row never shows
        // them on a plain comment.
        rankTextView.setVisibility(View.GONE);
        superstarLayout.setVisibility(View.GONE);

        if (value == null) {
            return;
        }
        FeedStarUser author = value.getAuthor();
        // Same masking rule as bindBoost. A null or hidden author suppresses replies and the
        // mention listener.
        boolean isHidden = author == null || hiddenUserIds.contains(author.getUserId());
        final List<FeedReply> replies = isHidden ? null : value.getTopReplies();
        View.OnClickListener commentClickListener = isHidden ? null : v -> mentionCommentAuthor(value, author, v);
        // true lets a featured sub-account author be shown with the substituted avatar and name.
        bindContent(value.getCommentId(), author,
            true,
            value.getContext(),
            value.getCreatedAt(),
            mentiones,
            commentClickListener
        );
        bindReplies(replies,
            mentiones,
            commentClickListener
        );
    }

    /**
     * Same behavior as mentionEntryAuthor, wired from bindComment.
     */
    private void mentionCommentAuthor(FeedComment comment, FeedStarUser entryAuthor, View v) {
        ExtraMap extraData = new ExtraMap()
            .add("mentionUserId", entryAuthor.getUserId())
            .add("mentionName", entryAuthor.getDisplayName())
            ;
        Navigator.openFeedReplyForComment(context, comment, extraData);
    }

    private void setSubIconVisible(boolean visible) {
        subIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * show picks load-and-display versus hide, and isReply picks the reply image view or the main
     * one. Hiding also clears the listener, so a recycled view cannot fire a previous item's
     * action.
     */
    private void bindArticon(boolean show, String resUrl, boolean isReply, View.OnClickListener listener) {
        if (show) {
            if (isReply) {
                ImageLoader.getInstance().displayImage(StickerAssets.resolveStickerUrl(resUrl), replyArticonImageView, articonOptions);
                replyArticonImageView.setVisibility(View.VISIBLE);
                replyArticonImageView.setOnClickListener(listener);
            } else {
                ImageLoader.getInstance().displayImage(StickerAssets.resolveStickerUrl(resUrl), articonImageView, articonOptions);
                articonImageView.setVisibility(View.VISIBLE);
                articonImageView.setOnClickListener(listener);
            }
        } else {
            if (isReply) {
                replyArticonImageView.setVisibility(View.GONE);
                replyArticonImageView.setOnClickListener(null);
            } else {
                articonImageView.setVisibility(View.GONE);
                articonImageView.setOnClickListener(null);
            }
        }
    }

    /**
     * @param commentID comment unique id
     * @param author    comment author
     * @param context   message context
     */
    public final void bindContent(long commentID,
                                  FeedStarUser author,
                                  boolean isCommentMessage,
                                  FeedMessageContext context,
                                  DateTime createTime,
                                  EditText mentionEditText,
                                  View.OnClickListener articonListener) {
        // Recycled rows may still show strips opened on an earlier item, so every bind closes them
        // first.
        deleteLayout.setVisibility(View.GONE);
        blockLayout.setVisibility(View.INVISIBLE);
        superStarOptionLayout.setVisibility(View.GONE);

        // The comment id appears only in debug mode and only for positive ids.
        if (commentID > 0 && SysApplication.getInstance().isDebugMode()) {
            debugId.setText("．" + commentID);
            debugId.setVisibility(View.VISIBLE);
        } else {
            debugId.setVisibility(View.GONE);
        }

        // A null creation time blanks the field rather than leaving the previous item's time.
        timeTextView.setText(createTime == null ? "" : TextFormatter.formatTimeAgo(System.currentTimeMillis(), createTime.getMillis()));

        // With no author, the avatar, badge and message keep what the previous bind set.
        if (author == null) {
            return;
        }

        // The artist flag counts as a featured sub-account only when combined with
        // isCommentMessage below.
        boolean isFeaturedSubAccount = author.getArtist();
        long userId = author.getUserId();
        String displayName = author.getDisplayName();

        ImageLoader.getInstance().displayImage(
            BoostUtils.getAvatarUrl(isFeaturedSubAccount && isCommentMessage, userId, author.getPortraitUrl()),
            iconImageView,
            avatarOptions
        );
        // BoostUtils decides the badge from the super-fan flag and the user id.
        setSubIconVisible(BoostUtils.isBadgeVisible(author.getSuperFan(), userId));

        // A hidden author's message is replaced by the name plus a fixed marker string. The
        // sticker and translate button are suppressed.
        if (hiddenUserIds.contains(userId)) {
            messageTextView.setText(BoostUtils.formatMessage(displayName, "\ud83d\udeab"));
            bindArticon(false, null, false, null);
            translateTextView.setVisibility(View.GONE);
            return;
        }
        // Without a message context, only the avatar, badge and time are refreshed.
        if (context == null) {
            return;
        }

        Map<String, Object> macroArguments = context.getMacroArguments();
        // A sticker message shows just the name and the sticker image, with no text and no
        // translate option.
        String articonUri = BoostUtils.getArticonUri(macroArguments);
        if (StickerAssets.isStickerUri(articonUri)) {
            displayName = BoostUtils.getDisplayName(isFeaturedSubAccount && isCommentMessage, userId, displayName);
            messageTextView.setText(BoostUtils.formatMessage(displayName, ""));
            bindArticon(true, articonUri, false, articonListener);
            translateTextView.setVisibility(View.GONE);
        } else {
            // The item's translation toggle chooses between the translated text and the original.
            boolean isMessageTranslated = context.getTranslationToggle();
            String message = isMessageTranslated ? context.getTranslatedMessage() : context.getMessage();
            displayName = BoostUtils.getDisplayName(isFeaturedSubAccount && isCommentMessage, userId, displayName);
            CharSequence rendered = F2FUtil.getInstance().buildMacroMessage(displayName, message, macroArguments, mentionEditText, articonListener);
            messageTextView.setText(rendered);
            // LinkClickMovement makes the clickable spans in the built message respond to taps.
            messageTextView.setMovementMethod(LinkClickMovement.sharedInstance());
            bindArticon(false, null, false, null);
            // The translate button appears only when TranslationUtil approves this author and
            // locale for feed comments.
            boolean canShowTranslate = SysApplication.getInstance().getTranslationUtil().shouldTranslate(
                userId,
                isFeaturedSubAccount,
                context.getLocale(),
                TranslationUtil.TranslationType.FEED_COMMENT
            );
            translateTextView.setVisibility(canShowTranslate ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scans the replies in order and shows only the first one whose author is an artist and whose
     * context is present. A sticker reply shows as the localized notzz name plus the sticker; a
     * text reply shows the built macro message. If no reply qualifies, the reply area is hidden.
     */
    final void bindReplies(final List<FeedReply> replies,
                             EditText mentionEditText,
                             View.OnClickListener articonListener) {
        boolean hasReply = false;
        if (replies != null) {
            // only show feed notzz's reply
            for (int i = 0; i < replies.size(); i++) {
                FeedReply r = replies.get(i);
                FeedMessageContext rc = r.getContext();
                FeedStarUser author = r.getAuthor();
                // Both author and context must be non-null, so a reply missing either is skipped
                // rather than failing.
                boolean isFeaturedAccountReply = author != null && rc != null && author.getArtist();
                if (isFeaturedAccountReply) {
                    Map<String, Object> macroArguments = rc.getMacroArguments();
                    String articonUri = BoostUtils.getArticonUri(macroArguments);
                    if (StickerAssets.isStickerUri(articonUri)) {
                        String notzzName = context.getString(R.string.notzz_name);
                        replyMessageTextView.setText(BoostUtils.formatMessage(notzzName, ""));
                        bindArticon(true, articonUri, true, articonListener);
                        hasReply = true;
                        // hasReply is always true at this point, so the reply layout becomes
                        // visible.
                        replyLayout.setVisibility(hasReply ? View.VISIBLE : View.GONE);
                        return;
                    }
                    boolean isMessageTranslated = rc.getTranslationToggle();
                    String message = isMessageTranslated ? rc.getTranslatedMessage() : rc.getMessage();
                    hasReply = true;
                    String notzzName = context.getString(R.string.notzz_name);
                    CharSequence rendered = F2FUtil.getInstance().buildMacroMessage(notzzName, message, macroArguments, mentionEditText, articonListener);
                    replyMessageTextView.setText(rendered);
                    replyMessageTextView.setMovementMethod(LinkClickMovement.sharedInstance());
                    bindArticon(false, null, true, null);
                    replyLayout.setVisibility(hasReply ? View.VISIBLE : View.GONE);
                    return;
                }
            }

        }
        // Reached when replies is null or none qualified, so the reply layout is hidden.
        replyLayout.setVisibility(hasReply ? View.VISIBLE : View.GONE);
    }

    /**
     * A positive count shows the formatted label, for example comment_reply_more with 3, and
     * attaches the listener. Zero or a negative count hides the label and clears the listener.
     */
    public final void bindReplyMore(int repliesCount, View.OnClickListener listener) {
        if (repliesCount > 0) {
            replyMoreTextView.setText(String.format(rootView.getResources().getString(R.string.comment_reply_more), repliesCount));
            replyMoreTextView.setVisibility(View.VISIBLE);
            replyMoreTextView.setOnClickListener(listener);
        } else {
            replyMoreTextView.setVisibility(View.GONE);
            replyMoreTextView.setOnClickListener(null);
        }
    }

    public final void setTranslateListener(View.OnClickListener listener) {
        translateTextView.setOnClickListener(listener);
    }

    /**
     * true swaps the translate button for the spinner. false only hides the spinner, and
     * translateTextView stays hidden until bindContent recomputes its visibility.
     */
    public final void setTranslating(boolean translating) {
        if (translating) {
            pbTranslate.setVisibility(View.VISIBLE);
            translateTextView.setVisibility(View.GONE);
        } else {
            pbTranslate.setVisibility(View.GONE);
        }
    }

    public final void setTranslateText(String text) {
        translateTextView.setText(text);
    }

    @OnLongClick({R.id.comment_layout, R.id.comment_icon, R.id.comment_message, R.id.comment_articon, R.id.comment_reply, R.id.comment_time, R.id.comment_reply_more})
    public boolean onLongClick() {
        // A negative position means the row is not currently bound to an adapter item, so the
        // press is not consumed.
        final int position = getAdapterPosition();
        if (position < 0) {
            return false;
        }

        if (adapter instanceof CommentAdapter) {
            CommentAdapter integrateAdapter = (CommentAdapter) adapter;
            // CommentAdapter rows hold either BoostEntry or FeedComment. Any other type ends the
            // handler unconsumed.
            Object data = integrateAdapter.getItem(position);

            final long authorID;
            final long messageID;
            final long commentID;
            final boolean authorIsArtist;

            if (data instanceof BoostEntry) {
                BoostEntry entry = ((BoostEntry) data);
                authorID = entry.userId;
                // A boost entry without a comment yields id 0, which the check below rejects.
                commentID = entry.comment == null ? 0 : entry.comment.getCommentId();
                messageID = entry.postId;
                // Boost entries are always treated as non-artist authors, so they can still reach
                // the block and report dialogs.
                authorIsArtist = false;
            } else if (data instanceof FeedComment) {
                FeedComment comment = ((FeedComment) data);
                commentID = comment.getCommentId();
                messageID = comment.getPostId();
                FeedStarUser commentAuthor = comment.getAuthor();
                if (commentAuthor != null) {
                    authorID = commentAuthor.getUserId();
                    authorIsArtist = commentAuthor.getArtist();
                } else {
                    // A missing author maps to id 0. That id matches the viewer only if
                    // SysApplication.userId is 0.
                    authorID = 0;
                    authorIsArtist = false;
                }
            } else {
                return false;
            }
            // Items without a positive comment id cannot be acted on, so the long press falls
            // through to the system.
            if (commentID <= 0) {
                return false;
            }

            boolean isArtistAccount = SysApplication.getInstance().isArtist();
            /*
             * Delete action - can be performed on self comment or from the artist account.
             * Block action - can be performed by the artist account on other users' comments.
             */
            boolean shouldShowActionLayout = SysApplication.userId == authorID
                || isArtistAccount;
            if (shouldShowActionLayout) {
                // A second long press on the same row closes its open strip.
                if (deleteLayout.getVisibility() == View.VISIBLE) {
                    hideOptions();
                } else {
                    // The adapter remembers one open holder. It is closed first, then replaced by
                    // this row.
                    if (integrateAdapter.commentHolder != null) {
                        integrateAdapter.commentHolder.hideOptions();
                    }
                    // Block is offered only when an artist views another user's item.
                    showOptions(isArtistAccount && SysApplication.userId != authorID);
                    integrateAdapter.commentHolder = this;
                }
            } else if (!authorIsArtist) {
                // For an already-hidden author the only action offered is unhide. Otherwise block
                // and report are offered.
                if (hiddenUserIds.contains(authorID)) {
                    showUnblockDialog(messageID, commentID, authorID, "CommentThreadSheetTap");
                } else {
                    showMoreOptions(messageID, commentID, authorID, "CommentThreadSheetTap");
                }
            }
        } else if (adapter instanceof ReplyAdapter) {
            ReplyAdapter replyAdapter = (ReplyAdapter) adapter;
            // ReplyAdapter rows must be FeedReply objects. Anything else leaves the press
            // unconsumed.
            Object data = replyAdapter.getItem(position);

            final long authorID;
            final boolean authorIsArtist;
            final FeedReply headerReply;
            if (data instanceof FeedReply) {
                headerReply = (FeedReply) data;
            } else {
                return false;
            }
            FeedStarUser commentAuthor = headerReply.getAuthor();
            if (commentAuthor != null) {
                authorID = commentAuthor.getUserId();
                authorIsArtist = commentAuthor.getArtist();
            } else {
                authorID = 0;
                authorIsArtist = false;
            }

            boolean isArtistAccount = SysApplication.getInstance().isArtist();

            /*
             * Delete action - can be performed on self reply or from the artist account.
             * Block action - can be performed by the artist account on other users' replies.
             */
            boolean shouldShowActionLayout = SysApplication.userId == authorID
                || isArtistAccount;
            if (shouldShowActionLayout) {
                if (deleteLayout.getVisibility() == View.VISIBLE) {
                    hideOptions();
                } else {
                    // ReplyAdapter tracks the open row in headerHolder. closeHolderOptions runs before
                    // this row opens its options.
                    replyAdapter.closeHolderOptions();
                    showOptions(isArtistAccount && SysApplication.userId != authorID);
                    replyAdapter.headerHolder = this;
                }
            } else if (!authorIsArtist) {
                // The post and comment ids come from the reply itself and are passed to the
                // analytics property.
                long messageId = headerReply.getPostId();
                long commentID = headerReply.getCommentId();
                if (hiddenUserIds.contains(authorID)) {
                    showUnblockDialog(messageId, commentID, authorID, "ReplySheetTap");
                } else {
                    showMoreOptions(messageId, commentID, authorID, "ReplySheetTap");
                }
            }
        } else {
            return false;
        }
        // Every path that reaches here consumes the long press, even when nothing is shown.
        return true;
    }

    /**
     * Keeps the two lists in step, so a dialog index maps to the same string resource id in
     * resIds.
     */
    private void addOption(List<Integer> resIds, List<String> titles, int resId) {
        titles.add(context.getString(resId));
        resIds.add(resId);
    }

    /**
     * Builds the list dialog from two resource ids. Selection is resolved by index through resIds,
     * so the order of the addOption calls sets the menu order.
     */
    private void showMoreOptions(long messageID, long commentID, long authorID, String source) {

        /*
         * Options offered to the user:
         * 			1. Block
         * 			2. Report
         */

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final List<Integer> resIds = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        addOption(resIds, titles, R.string.UserBlockText);
        addOption(resIds, titles, R.string.Comment_Report_Text);
        builder.setTitle(R.string.MoreOption).setItems(titles.toArray(new CharSequence[titles.size()]),
            (dialog, which) -> onOptionSelected(titles, messageID, commentID, authorID, resIds, source, dialog, which)
        );

        AlertDialog moreOptionsDialog = builder.create();
        // Tapping outside dismisses the dialog without any selection.
        moreOptionsDialog.setCanceledOnTouchOutside(true);
        moreOptionsDialog.show();
    }


    private void onOptionSelected(List<String> titles, long messageID, long commentID, long authorID, List<Integer> resIds,
                                  String source, DialogInterface dialog, int which) {
        new StringBuilder("item: ").append(titles.get(which));
        // Carries post, comment and author ids. withOption adds the chosen action before logging
        // or reporting.
        Property property = new Property().withPostId(messageID).withCommentId(commentID).withUserId(authorID);
        switch (resIds.get(which)) {
            case R.string.UserBlockText:
                // The hide event is logged as soon as Block is chosen, before the user confirms.
                SysApplication.getInstance().analyticsClient.logEvent(source, property.withOption("hide"));
                DialogUtil.showTwoButtonDialog(context, null, context.getString(R.string.UserBlockDBText),
                    context.getString(R.string.cancel), context.getString(R.string.UserBlockText), new TwoButtonListener() {

                        @Override
                        public void onRightClick() {
                            // The author is hidden only after the confirm button is pressed.
                            SysApplication.getInstance().hideFansViewModel.hideFan(authorID);
                        }

                        @Override
                        public void onLeftClick() {
                        }
                    });
                break;

            case R.string.Comment_Report_Text:
                // Reporting is delegated to DialogUtil, along with the analytics source and the
                // report property.
                DialogUtil.showBlockDialog(context, source, property.withOption("report"));
                break;

            default:
                break;
        }
        // The list dialog closes after any choice, including an unmatched one.
        dialog.dismiss();
    }

    /**
     * Unlike blocking, the unhide event is logged only when the user confirms. Cancel does
     * nothing.
     */
    private void showUnblockDialog(long messageID, long commentID, long authorID, String source) {
        DialogUtil.showTwoButtonDialog(context, null, context.getString(R.string.UserUnBlockDBText),
            context.getString(R.string.cancel), context.getString(R.string.UserUnBlockText), new TwoButtonListener() {

                @Override
                public void onRightClick() {
                    Property property = new Property().withPostId(messageID).withCommentId(commentID).withUserId(authorID);
                    SysApplication.getInstance().analyticsClient.logEvent(source, property.withOption("unhide"));
                    SysApplication.getInstance().hideFansViewModel.showFan(authorID);
                }

                @Override
                public void onLeftClick() {
                }
            });
    }
}
