/*
 * Feeds a RecyclerView with one comment as a header at position 0, followed by its replies, and
 * drives each reply's boost menu and its delete and block actions. Binding reads the shared
 * replies list and comment. Per-user boost records come from an application-wide cache keyed by
 * post and user, so counts survive rebinds. One open boost menu is tracked through boostedPosition
 * and the selected layout pair; clicks, boost completions and clearBoostedPosition update them and
 * trigger rebinds. Delete and block success callbacks remove the reply from replies, shift
 * positions and lower the reply counts held by the comment and the activity's boost post.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentMeta;
import io.swagger.client.fanfeed.model.FanFeedContent;
import io.swagger.client.fanfeed.model.FanFeedReply;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.HashMap;
import java.util.List;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.FanFeedReplyActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentViewHolder;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

public final class FanFeedCommentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for adapter position 0, the comment header; onCreateViewHolder matches it as the
     * literal 0.
     */
    private final int viewTypeHeader = 0;
    /**
     * View type for every other position, one per reply; matched as the literal 1.
     */
    private final int viewTypeItem = 1;
    public FanFeedCommentHolder currentHolder;
    public FanFeedComment comment;
    public List<FanFeedReply> replies;
    /**
     * Host activity, used for strings, the shared edit text, the loading state, scrolling and the
     * boost post.
     */
    FanFeedReplyActivity activity;
    /**
     * Adapter position, header counted, of the reply whose boost menu opens when bound; -1 means
     * none. Set by avatar clicks and boost completion, cleared by a second click or
     * clearBoostedPosition.
     */
    public int boostedPosition = -1;
    /**
     * Option and comment layouts of the row whose boost buttons were last shown, kept so that
     * opening another row's menu first resets these.
     */
    private View selectedOptionLayout;
    private View selectedCommentLayout;
    /**
     * Captured in onAttachedToRecyclerView; refreshReply's delayed holder lookup depends on it, so
     * that path needs the adapter attached.
     */
    private RecyclerView recyclerView;
    private DisplayImageOptions displayOptions;

    public FanFeedCommentAdapter2(FanFeedReplyActivity activity, FanFeedComment comment, List<FanFeedReply> replies) {
        this.activity = activity;

        if (displayOptions == null) {
            // Header sticker images: disk cache only, EXIF orientation honoured, downsampled by a
            // whole-number factor, old image cleared before loading, decoded as RGB_565 at 2 bytes
            // per pixel.
            this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        this.comment = comment;
        this.replies = replies;
    }

    public final void refreshReply(FanFeedReply reply) {
        // With the header at 0, the last reply's adapter position equals replies.size(): 3 replies
        // sit at positions 1 to 3, so this gives 3. It matches the given reply only when that
        // reply is the last element of replies.
        int position = replies.size();
        FanFeedUser user = reply.getUser();
        // Artist replies and replies without a user just rebind. A reply whose user already has
        // superstars is marked boosted, so its menu opens on the next bind.
        if (user == null || user.getIsArtist()) {
            notifyDataSetChanged();
        } else if (user.getSuperstarCount() > 0) {
            boostedPosition = position;
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
            // The current user's own reply with no superstars gets the boost prompt after 100 ms,
            // which lets the RecyclerView lay out the new row so findViewHolderForAdapterPosition
            // can find it.
            if (user.getMemberAppProfileId() == SysApplication.userId) {
                recyclerView.postDelayed(() -> updateSuperStarOption(position, user), 100);
            }
        }
    }

    private void updateSuperStarOption(int position, FanFeedUser user) {
        // Yields null or a header holder when that position is not laid out as a reply; nothing
        // happens then.
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof FanFeedCommentHolder) {
            FanFeedCommentHolder holder1 = (FanFeedCommentHolder) holder;
            showBoostDialog(holder1.superStarOptionLayout, holder1.commentLayout, getOrCreateBoostRecord(user), position);
        }
    }

    @Override
    public final int getItemCount() {
        // One extra slot for the header; a null list shows only the header.
        return replies != null ? replies.size() + 1 : 1;
    }

    /**
     * Returns this user's cached boost record for the comment's post, creating and caching one
     * from the user's superstar count if absent; a null user gives null.
     */
    private BoostEntry getOrCreateBoostRecord(FanFeedUser user) {
        if (user == null) {
            return null;
        } else {
            long memberAppProfileId = user.getMemberAppProfileId();
            // The key is the literal 1, the post id and the profile id. The same entry object
            // comes back on every bind, so changes to it persist across rebinds.
            BoostEntry entry = SysApplication.getInstance().getFeedCacheEntry(
                    1, this.comment.getPostId(), memberAppProfileId);
            if (entry == null) {
                entry = new BoostEntry();
                entry.postId = this.comment.getPostId();
                entry.userId = memberAppProfileId;
                entry.displayName = user.getDisplayName();
                entry.boostCount = user.getSuperstarCount();
                SysApplication.getInstance().putFeedCacheEntry(1,
                        comment.getPostId(), memberAppProfileId, entry);
            }

            // The count only goes up: cached 5 with server 7 becomes 7, while cached 9 with server
            // 7 stays 9.
            if (user.getSuperstarCount() > entry.boostCount) {
                entry.boostCount = user.getSuperstarCount();
            }

            return entry;
        }
    }

    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 1 and 0 are viewTypeItem and viewTypeHeader; any other value is rejected with an
        // exception.
        if (viewType == 1) {
            FanFeedCommentHolder commentHolder = new FanFeedCommentHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notzz_comment_item, viewGroup, false));
            return commentHolder;
        } else if (viewType == 0) {
            RecyclerView.ViewHolder viewHolder = new FanFeedCommentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_header_layout, viewGroup, false));
            return viewHolder;
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FanFeedCommentHolder) {
            FanFeedCommentHolder fanFeedCommentHolder = (FanFeedCommentHolder) holder;
            onBindItemHolder(fanFeedCommentHolder, position);
        } else if (holder instanceof FanFeedCommentViewHolder) {
            onBindHeaderHolder((FanFeedCommentViewHolder) holder);
        }
    }

    // position is the adapter position; the header occupies position 0
    private void onBindItemHolder(FanFeedCommentHolder holder, int position) {
        new StringBuilder("onBindItemHolder(").append(position).append(")");
        // The header takes one slot, so adapter position 1 reads replies index 0.
        FanFeedReply reply = this.replies.get(position - 1);
        FanFeedReplyActivity activity = this.activity;
        // These four views are hidden on every bind because holders are recycled and reply rows
        // never show them.
        holder.rankTextView.setVisibility(View.GONE);
        holder.superstarLayout.setVisibility(View.GONE);
        holder.replyButton.setVisibility(View.GONE);
        holder.replyMoreTextView.setVisibility(View.GONE);
        FanFeedUser user = reply.getUser();
        // A reply without a user still shows its text, with no avatar, badge or name.
        final long userId = user == null ? 0L : user.getMemberAppProfileId();
        String iconUrl = user == null ? null : BoostUtils.getAvatarUrl(user.getIsArtist().booleanValue(), userId, user.getUserIcon());
        ImageLoader.getInstance().displayImage(iconUrl, holder.iconImageView, holder.avatarOptions);
        // The badge check runs only when a user exists, so a null user never reaches
        // getIsSuperfan.
        holder.setSubIconVisible(user != null && BoostUtils.isBadgeVisible(user.getIsSuperfan().booleanValue(), userId));
        holder.bindComment(userId, user == null ? "" : BoostUtils.getDisplayName(user.getIsArtist().booleanValue(), userId, user.getDisplayName()), activity.editText, reply);
        View commentLayout = holder.commentLayout;
        ImageView iconImageView = holder.iconImageView;
        // Boost, delete, block and tap-to-close are all wired only when the reply has a user.
        final FanFeedUser replyUser = reply.getUser();
        if (replyUser != null) {
            final BoostEntry entry = this.getOrCreateBoostRecord(replyUser);
            View superStarOptionLayout = holder.superStarOptionLayout;
            // Only the remembered boosted row opens its menu. The others have their buttons reset,
            // so a recycled holder does not carry another row's open menu.
            if (position == boostedPosition) {
                this.showBoostMenu(superStarOptionLayout, commentLayout, entry);
            } else {
                FanFeedBoostManager.getInstance();
                FanFeedBoostManager.resetButtons(superStarOptionLayout, commentLayout);
            }

            // The lambda captures position and entry, which is why removals call
            // notifyItemRangeChanged to rebind later rows with their new positions.
            iconImageView.setOnClickListener((view) -> {
                onSuperStarOptionClicked(superStarOptionLayout, commentLayout, replyUser, position, entry, view);
            });
            boolean isArtist = SysApplication.getInstance().isArtist();
            boolean canDelete;
            // Reads as (not own reply and not artist) or no positive reply id. So deleting needs a
            // positive reply id plus being the author or an artist; an artist on someone else's
            // reply 42 can delete, and nobody can on reply id 0.
            if (SysApplication.userId != replyUser.getMemberAppProfileId() && !isArtist || reply.getReplyId() <= 0L) {
                canDelete = false;
            } else {
                canDelete = true;
            }

            View deleteLayout = holder.deleteLayout;
            View blockLayout = holder.blockLayout;
            // Block is offered under the same condition as delete.
            if (canDelete) {
                deleteLayout.setOnClickListener((view) -> {
                    deleteReply(holder, reply, view);
                });
                blockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The two button labels double as the block text sent: the left button
                        // sends the feed_block_spam string, the right the feed_block_abusive
                        // string.
                        String cancelText = activity.getString(R.string.feed_block_spam);
                        String blockText = activity.getString(R.string.feed_block_abusive);
                        DialogUtil.showTwoButtonDialog(FanFeedCommentAdapter2.this.activity, activity.getString(R.string.feed_block_message), cancelText, blockText, new TwoButtonListener() {
                            @Override
                            public final void onLeftClick() {
                                // The action buttons hide before the request, whatever its
                                // outcome.
                                holder.hideActions();
                                ApiCenter.getInstance().getPlaylistApi().blockReply(reply.getPostId(), reply.getCommentId(), reply.getReplyId(), cancelText, new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object instance) {
                                        activity.isReplyChanged = true;
                                        // indexOf gives -1 when the reply is already gone, so
                                        // after the +1 a positive value both confirms it is
                                        // present and gives its adapter position.
                                        int position = replies.indexOf(reply);
                                        position++;
                                        if (position > 0) {
                                            replies.remove(reply);
                                            notifyItemRemoved(position);
                                            // Later rows rebind to pick up shifted positions, up
                                            // to the end. With 3 replies left (4 items) and a
                                            // removal at 2, positions 2 and 3 rebind.
                                            notifyItemRangeChanged(position, getItemCount() - position);
                                            // Any positive boosted position moves down by one on
                                            // each removal.
                                            if (boostedPosition > 0) {
                                                --boostedPosition;
                                            }

                                            if (activity.boostPost != null) {
                                                activity.boostPost.commentCount -= 1;
                                                // Pushes the post with its lowered comment count to
                                                // the shared feed view model, so the feed list shows
                                                // the new count.
                                                SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(activity.boostPost);
                                            }

                                            // The header's see-more check compares against this
                                            // reply count.
                                            comment.getMeta().setReplyCount(comment.getMeta().getReplyCount() - 1);
                                        }

                                    }

                                    @Override
                                    public void onError(Object instance) {
                                    }
                                });
                            }

                            @Override
                            public final void onRightClick() {
                                holder.hideActions();
                                // Same flow as the left button; only the text sent differs.
                                ApiCenter.getInstance().getPlaylistApi().blockReply(reply.getPostId(), reply.getCommentId(), reply.getReplyId(), blockText, new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object instance) {
                                        activity.isReplyChanged = true;
                                        int position = replies.indexOf(reply);
                                        position++;
                                        if (position > 0) {
                                            replies.remove(reply);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, getItemCount() - position);
                                            if (boostedPosition > 0) {
                                                --boostedPosition;
                                            }

                                            if (activity.boostPost != null) {
                                                activity.boostPost.commentCount -= 1;
                                                SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(activity.boostPost);
                                            }

                                            comment.getMeta().setReplyCount(comment.getMeta().getReplyCount() - 1);
                                        }

                                    }

                                    @Override
                                    public void onError(Object instance) {
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // Cleared so a recycled holder that last showed a deletable reply cannot act on
                // this one.
                deleteLayout.setOnClickListener(null);
                blockLayout.setOnClickListener(null);
            }

            commentLayout.setOnClickListener((view) -> {
                // Tapping the reply body only hides the holder's action buttons.
                onCommentClick(holder, view);
            });
        }
    }

    private void onBindHeaderHolder(FanFeedCommentViewHolder holder) {
        FanFeedCommentMeta meta = this.comment.getMeta();
        // See-more shows only when the comment has more replies than its top-replies list holds
        // and the activity-wide hasMoreData flag is set. For example, 12 replies, 3 top replies
        // and hasMoreData true show it.
        holder.setSeeMoreVisible(meta.getReplyCount() > meta.getTopReplies().size() && FanFeedReplyActivity.hasMoreData);
        holder.setTime(this.comment.getCreateTime());
        FanFeedUser user = this.comment.getUser();
        // message holds the commenter's display name, not the comment body; the builders below
        // combine it with the content.
        String message = BoostUtils.getDisplayName(user.getIsArtist().booleanValue(), user.getMemberAppProfileId(), user.getDisplayName());
        holder.loadCommentIcon(BoostUtils.getAvatarUrl(user.getIsArtist().booleanValue(), user.getMemberAppProfileId(), user.getUserIcon()));
        holder.setSubIconVisible(BoostUtils.isBadgeVisible(user.getIsSuperfan().booleanValue(), user.getMemberAppProfileId()));
        TextView tvComment = holder.commentMessage;
        boolean isMuted = SysApplication.getInstance().hideFansViewModel.getHiddenFans().contains(user.getMemberAppProfileId());
        // A commenter in the hidden-fans set gets their name with a blocking symbol in place of
        // the content, and no sticker.
        if (isMuted) {
            holder.commentArticon.setVisibility(View.GONE);
            tvComment.setText(BoostUtils.formatMessage(message, "🚫"));
        } else {
            FanFeedContent content = this.comment.getContent();
            // type 4 is a sticker comment
            if (content.getType() == 4) {
                holder.commentArticon.setVisibility(View.VISIBLE);
                // The sticker id read from the content metadata is turned into a URL, then loaded
                // with displayOptions.
                String stickerUrl = StickerAssets.resolveStickerUrl(BoostUtils.getArticonId(content.getMetadata()));
                ImageLoader.getInstance().displayImage(stickerUrl, holder.commentArticon, this.displayOptions);
                tvComment.setText(BoostUtils.formatMessage(message, ""));
            } else {
                holder.commentArticon.setVisibility(View.GONE);
                String curMessage = content.getArticle();
                tvComment.setText(F2FUtil.getInstance().buildMessage(message, curMessage, activity.editText));
                // LinkMovementMethod makes clickable spans in the built message respond to taps.
                tvComment.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }
    }

    /**
     * Toggles the boost menu on an avatar tap. An open menu closes and boostedPosition clears; for
     * non-artists, a user with superstars gets the menu opened and scrolled to, while the current
     * user with none gets the boost prompt. Artists, and other users with none, get no response.
     */
    private void onSuperStarOptionClicked(View superStarOptionLayout, View commentLayout, FanFeedUser replyUser, int position, BoostEntry entry, View view) {
        if (superStarOptionLayout.getVisibility() == View.VISIBLE) {
            boostedPosition = -1;
            FanFeedBoostManager.getInstance();
            FanFeedBoostManager.resetButtons(superStarOptionLayout, commentLayout);
        } else if (!replyUser.getIsArtist()) {
            if (replyUser.getSuperstarCount() > 0) {
                boostedPosition = position;
                showBoostMenu(superStarOptionLayout, commentLayout, entry);
                activity.scrollToPosition(position);
            } else if (replyUser.getMemberAppProfileId() == SysApplication.userId) {
                showBoostDialog(superStarOptionLayout, commentLayout, entry, position);
            }

        }
    }

    /**
     * Needs positive post, comment and reply ids; otherwise only the actions hide. isReplyChanged
     * is set before the request, so it stays set even if the call fails.
     */
    private void deleteReply(FanFeedCommentHolder holder, FanFeedReply reply, View view) {
        holder.hideActions();
        long postId = reply.getPostId();
        long commentId = reply.getCommentId();
        long replyId = reply.getReplyId();
        if (postId > 0L && commentId > 0L && replyId > 0L) {
            activity.isReplyChanged = true;
            ApiCenter.getInstance().getPlaylistApi().deleteReply(postId, commentId, replyId, new ApiCallback() {
                @Override
                public void onSuccess(Object instance) {
                    int position = replies.indexOf(reply);
                    position++;
                    if (position > 0) {
                        replies.remove(reply);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount() - position);
                        if (boostedPosition > 0) {
                            --boostedPosition;
                        }

                        if (activity.boostPost != null) {
                            activity.boostPost.commentCount -= 1;
                            SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(activity.boostPost);
                        }

                        comment.getMeta().setReplyCount(comment.getMeta().getReplyCount() - 1);
                    }

                }

                @Override
                public void onError(Object instance) {
                }
            });
        }
    }

    /**
     * Static because it uses only the holder, no adapter state.
     */
    private static void onCommentClick(FanFeedCommentHolder holder, View commentLayout) {
        holder.hideActions();
    }

    /**
     * Starts a boost on entry with the literal 1 and mirrors its progress in the activity's
     * loading indicator.
     */
    private void showBoostDialog(View superStarOptionLayout, View commentLayout, BoostEntry entry, int position) {
        FanFeedBoostManager.getInstance().callBoostApi(entry, 1, new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                switch (status) {
                    case onCallApiStart:
                        activity.setLoading(true);
                        break;
                    case onFail:
                        // A failure flagged isNoCredit rebinds every row, then, like a cancel,
                        // ends the loading state.
                        if (map != null && map.containsKey("isNoCredit")) {
                            notifyDataSetChanged();
                        }
                        // falls through
                    case onCancel:
                        activity.setLoading(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onBoostCompleted(int rank) {
                activity.updateBoostCount(entry.boostCount);
                // On success this row becomes the boosted one, its menu opens and the list scrolls
                // to it.
                boostedPosition = position;
                showBoostMenu(superStarOptionLayout, commentLayout, entry);
                activity.scrollToPosition(position);
                activity.setLoading(false);
            }
        });
    }

    public final void clearBoostedPosition() {
        int oldPosition = boostedPosition;
        boostedPosition = -1;
        // Rebinding the old row makes onBindItemHolder take the reset path, since its position no
        // longer matches.
        notifyItemChanged(oldPosition);
    }

    /**
     * Closes the previously selected row's buttons before storing the new pair, so only one boost
     * menu stays open.
     */
    private void resetSelection(View newOptionLayout, View newCommentLayout) {
        FanFeedBoostManager.getInstance();
        FanFeedBoostManager.resetButtons(this.selectedOptionLayout, this.selectedCommentLayout);
        this.selectedOptionLayout = newOptionLayout;
        this.selectedCommentLayout = newCommentLayout;
    }

    final void showBoostMenu(View superStarOptionLayout, View commentLayout, BoostEntry boostRecord) {
        // Selection changes only for a different layout pair; showing the menu again on the same
        // row keeps it.
        if (this.selectedOptionLayout != superStarOptionLayout || this.selectedCommentLayout != commentLayout) {
            this.resetSelection(superStarOptionLayout, commentLayout);
        }

        // Stars needed to reach the post's top entry; at 0 or below, the first button gets no
        // listener.
        int starValue = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(activity.boostPost), boostRecord.userId, boostRecord.boostCount);
        int maxValue = BoostUtils.getMaxBoost();
        BoostListener listener = starValue <= 0 ? null : new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                switch (status) {
                    case onFail:
                        if (map != null && map.containsKey("isNoCredit")) {
                            notifyDataSetChanged();
                        }
                        // falls through
                    case onCancel:
                        activity.setLoading(false);
                        break;
                    case onClick:
                        // Tap analytics are sent only when the status map is a Property, tagged
                        // with this comment's id.
                        if (map instanceof Property) {
                            SysApplication.getInstance().analyticsClient.track("FanReplyPortraitBoostMenuItemTap", ((Property) map).withCommentId(comment.getCommentId()));
                        }
                        activity.setLoading(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onBoostCompleted(int position) {
                // After a boost the menu is redrawn from the same record, so its figures follow
                // the updated count.
                FanFeedCommentAdapter2.this.onBoostCompleted(boostRecord);
                showBoostMenu(superStarOptionLayout, commentLayout, boostRecord);
            }
        };

        // The second listener exists only when getMaxBoost is positive.
        BoostListener upgradeFreePackageListener = maxValue > 0 ? new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                switch (status) {
                    case onFail:
                        if (map != null && map.containsKey("isNoCredit")) {
                            notifyDataSetChanged();
                        }
                        // falls through
                    case onCancel:
                        activity.setLoading(false);
                        break;
                    case onClick:
                        if (map instanceof Property) {
                            SysApplication.getInstance().analyticsClient.track("FanReplyPortraitBoostMenuItemTap", ((Property) map).withCommentId(comment.getCommentId()));
                        }
                        activity.setLoading(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onBoostCompleted(int position) {
                FanFeedCommentAdapter2.this.onBoostCompleted(boostRecord);
                showBoostMenu(superStarOptionLayout, commentLayout, boostRecord);
            }
        } : null;

        // The third listener is always created and also handles the API-start and
        // long-press-release events.
        BoostListener onUnlimitedSuccess = new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                switch (status) {
                    case onCallApiStart:
                        activity.setLoading(true);
                        break;
                    case onFail:
                        if (map != null && map.containsKey("isNoCredit")) {
                            notifyDataSetChanged();
                        }
                        // falls through
                    case onCancel:
                        activity.setLoading(false);
                        break;
                    case onClick:
                        if (map instanceof Property) {
                            SysApplication.getInstance().analyticsClient.track("FanReplyPortraitBoostMenuItemTap", ((Property) map).withCommentId(comment.getCommentId()));
                        }
                        activity.setLoading(true);
                        break;
                    case onReleaseLongPress:
                        if (map instanceof Property) {
                            SysApplication.getInstance().analyticsClient.track("FanReplyPortraitBoostMenuItemPress", ((Property) map).withCommentId(comment.getCommentId()));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onBoostCompleted(int position) {
                FanFeedCommentAdapter2.this.onBoostCompleted(boostRecord);
                showBoostMenu(superStarOptionLayout, commentLayout, boostRecord);
            }
        };
        // Hands both values and all three listeners to the boost manager, which fills the two
        // layouts with the buttons.
        FanFeedBoostManager.getInstance().showBoostButtons(activity, boostRecord, superStarOptionLayout, commentLayout, starValue, listener, maxValue, upgradeFreePackageListener, onUnlimitedSuccess);
    }

    /**
     * Shared finish for every boost path: rebinds all rows, updates the activity's count only for
     * the current user's record, ends loading and shows a short toast.
     */
    private void onBoostCompleted(BoostEntry boostRecord) {
        if (activity.boostPost != null) {
            new StringBuilder("originalRank: ").append(boostRecord.rank).append(", newRank: ").append(activity.boostPost.getBoostEntries().indexOf(boostRecord)).append(1);
        }
        notifyDataSetChanged();
        if (boostRecord.userId == SysApplication.userId) {
            activity.updateBoostCount(boostRecord.boostCount);
        }
        activity.setLoading(false);
        ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 is the header.
        return position == 0 ? viewTypeHeader : viewTypeItem;
    }
}
