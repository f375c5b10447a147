/*
 * Feeds a RecyclerView with the tutorial's comment screen: row 0 is the post header, then the
 * comment rows, then an optional super-bar row, then the top-fan rows. topFans is built from the
 * post's boost entries in reverse, so the highest-ranked fan is bound in the last row, and its
 * rank text is worked out from the row position. Comments already shown as a top fan's comment are
 * tracked in shownCommentIds so getComments can leave them out. expandedPosition marks the row
 * whose boost controls are open. The boost listeners, isOptionVisible and hideOptions all shift it
 * when rows move. They call refreshTopFans or notify inserted and removed ranges so row numbers
 * stay correct.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedReply;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.TutorialCommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.CommentFansViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.CommentViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.TutorialNotzzCommentViewHolder;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.CommentList;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingLocal;

public final class TutorialCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CommentActionCallback {
    public FeedPost2 post;
    /**
     * Comment rows follow the header row, so comment i is at adapter position i + 1.
     */
    public List<FeedComment> comments = new ArrayList<>();
    /**
     * Top-fan rows in display order, which is the reverse of the post's boost-entry order.
     */
    public List<BoostEntry> topFans = new ArrayList<>();
    public TutorialNotzzCommentViewHolder commentHolder;
    /**
     * Comment ids shown in top-fan rows; buildTopFans fills it, to at most 3 ids, only when called
     * with position 1.
     */
    public Set<Long> shownCommentIds = new HashSet<>();
    /**
     * Once true, one extra row (view type 2) sits between the comments and the top fans;
     * loadTopFans sets it and nothing here sets it back to false.
     */
    public boolean showSuperBar;
    /**
     * Any value of 3 or less keeps the cap at 3 shown fans; see loadTopFans.
     */
    public int topFanLimit = 0;
    public RecyclerView recyclerView;
    public TutorialCommentActivity activity;
    boolean boostEnabled = true;
    /**
     * Adapter position of the row with open boost controls, or -1 when none is open.
     */
    public int expandedPosition = -1;
    private boolean showMoreFans;
    private View selectedSuperStarView;
    private View selectedOptionView;
    private TranslationUtil translationUtil;
    /**
     * User ids whose replies are hidden and whose comments get no reply button.
     */
    private Set<Long> blockedUserIds = SysApplication.getInstance()
            .hideFansViewModel.getHiddenFans();

    public TutorialCommentAdapter(TutorialCommentActivity activity) {
        this.activity = activity;
        // Tagging data is pushed while comments and topFans are still the empty lists made at
        // field setup.
        this.updateUserTagging();
        this.translationUtil = SysApplication.getInstance().getTranslationUtil();
    }

    /**
     * Remembers the views of the row whose boost buttons are open. Before switching, it resets the
     * buttons of the pair remembered before, so only one row keeps its controls showing.
     */
    private void updateSelectedViews(final View newView,
            final View newSuperView) {
        if (this.selectedSuperStarView != newView || this.selectedOptionView != newSuperView) {
            FanFeedBoostManager.getInstance();
            FanFeedBoostManager.resetButtons(selectedSuperStarView,
                    this.selectedOptionView);
            this.selectedSuperStarView = newView;
            this.selectedOptionView = newSuperView;
        }
    }

    /**
     * Returns a new list of the displayable top fans for the post, or an empty list for a null
     * post or a post with no boost entries. It also sets the super-bar flag and whether the "more
     * fans" button shows, which happens when there are more than 3 entries.
     */
    public final List<BoostEntry> loadTopFans(final FeedPost2 post) {
        final List<BoostEntry> feedSuperStars = new ArrayList<>();
        if (post == null) {
            return feedSuperStars;
        }
        final List<BoostEntry> topFans = post.getBoostEntries();
        if (topFans == null || topFans.size() <= 0) {
            return feedSuperStars;
        }
        this.showSuperBar = true;
        boolean showStarMore;
        if (topFans.size() > 3) {
            showStarMore = true;
        } else {
            showStarMore = false;
        }
        this.showMoreFans = showStarMore;
        // Position 1 marks this as the first load, so buildTopFans records the shown comment ids.
        final List<BoostEntry> fanFeedSuperStars = this.buildTopFans(1,
                topFans);
        feedSuperStars.addAll(fanFeedSuperStars);
        return feedSuperStars;
    }

    /**
     * Builds a placeholder comment for a fan who has none: comment id 0 with a star as its message
     * and the fan's name, portrait and super-fan flag as author. Id 0 later hides the reply button
     * for that row.
     */
    public static FeedComment createStarComment(final long postId,
            final long userId,
            final String name,
            final String avatarUrl,
            final boolean superFan) {
        return
                new FeedComment().postId(postId).commentId(0L).context(new FeedMessageContext().message(
                        "⭐️")).author(new FeedStarUser().userId(userId)
                        .displayName(name).portraitUrl(avatarUrl).superFan(superFan));
    }

    /**
     * Takes the first entries of the given list, up to max(topFanLimit, 3), and returns them
     * reversed. Example: 5 entries with topFanLimit 0 take indices 0 to 2 and return them in the
     * order 2, 1, 0. Each entry is given a placeholder comment if it has none; if it already has a
     * comment, its name, portrait and super-fan flag are copied back from the comment author.
     */
    private List<BoostEntry> buildTopFans(final int position,
            final List<BoostEntry> topFans) {
        final ArrayList<BoostEntry> feedSuperStars = new ArrayList<BoostEntry>();
        if (topFans == null) {
            return feedSuperStars;
        }
        final int maxNumber = 3;
        final int topFansSize = topFans.size();
        final int expectedCount;
        if (this.topFanLimit > maxNumber) {
            expectedCount = this.topFanLimit;
        } else {
            expectedCount = maxNumber;
        }
        final int count = Math.min(topFansSize, expectedCount);
        for (int i = 0; i < count; ++i) {
            final BoostEntry boostEntry = topFans.get(i);
            FeedComment comment = boostEntry.comment;
            if (comment == null) {
                comment = createStarComment(boostEntry.postId,
                        boostEntry.userId, boostEntry.displayName,
                        boostEntry.portraitUrl, boostEntry.superFan);
                boostEntry.setComment(comment);
            }
            else {
                FeedStarUser star = comment.getAuthor();
                if (star != null) {
                    boostEntry.displayName = star.getDisplayName();
                    boostEntry.portraitUrl = star.getPortraitUrl();
                    boostEntry.superFan = star.getSuperFan();
                }
            }
            // Only the first load records ids, and at most 3, so later expanded fans still appear
            // in getComments.
            if (position == 1 && this.shownCommentIds.size() < 3) {
                this.shownCommentIds.add(comment.getCommentId());
            }
            // Inserting at index 0 reverses the order, so the top entry ends up last in the list.
            feedSuperStars.add(0, boostEntry);
        }
        return feedSuperStars;
    }

    /**
     * Returns a new list of the post's comments minus those already shown in top-fan rows; a null
     * post gives an empty list.
     */
    public final List<FeedComment> getComments(final FeedPost2 post) {
        final List<FeedComment> comments = new ArrayList<FeedComment>();
        if (post == null) {
            return comments;
        }
        final List<FeedComment> localComments = post.comments;
        comments.addAll(this.filterShownComments(localComments));
        return comments;
    }

    /**
     * Keeps the input order and drops every comment whose id is in shownCommentIds; null input
     * gives an empty list.
     */
    public final List<FeedComment> filterShownComments(final List<FeedComment> comments) {
        final List<FeedComment> list = new ArrayList<FeedComment>();
        if (comments == null) {
            return list;
        }
        for (final FeedComment comment : comments) {
            if (!this.shownCommentIds.contains(comment.getCommentId())) {
                list.add(comment);
            }
        }
        return list;
    }

    public final void updateUserTagging() {
        final UserTaggingLocal instance = UserTaggingLocal.INSTANCE;
        final List<FeedComment> comments = this.comments;
        final List<BoostEntry> topFans = this.topFans;
        instance.updateData(comments, topFans);
    }

    /**
     * Gives a placeholder comment to every boost entry at indices l_position to r_position, with
     * r_position clamped to the last index of the post's list. If r_position lies inside the
     * current topFans, that list is re-sorted in place; otherwise topFans is rebuilt from the
     * post. Either way the whole list is redrawn. Example: 10 entries, refreshTopFans(2, 5) and 3
     * shown fans fill indices 2 to 5, and since 5 is not below 3, topFans is rebuilt.
     */
    void refreshTopFans(int l_position, int r_position) {
        final List<BoostEntry> boostEntries = this.post.getBoostEntries();
        final int post_count = boostEntries.size();
        int last_position = post_count - 1;
        if (r_position > last_position) {
            r_position = last_position;
        }
        for (int i = l_position; i <= r_position; ++i) {
            final BoostEntry boostEntry = boostEntries.get(i);
            if (boostEntry.comment == null) {
                boostEntry.setComment(createStarComment(boostEntry.postId,
                        boostEntry.userId, boostEntry.displayName,
                        boostEntry.portraitUrl, boostEntry.superFan));
            }
        }
        if (r_position > 0 && r_position < this.topFans.size()) {
            BoostUtils.sortEntries(this.topFans, true);
            notifyDataSetChanged();
        }
        else {
            topFans.clear();
            topFans.addAll(loadTopFans(post));
            notifyDataSetChanged();
        }
    }

    /**
     * Header + comments + optional super bar + fans; e.g. 4 comments and 3 fans with the bar give
     * 1 + 4 + 1 + 3 = 9.
     */
    @Override
    public final int getItemCount() {
        final boolean showSuperBar = this.showSuperBar;
        final int commentsCount;
        if (comments == null)
            commentsCount = 0;
        else
            commentsCount = comments.size();
        int fansCount = 0;
        if (topFans != null) {
            fansCount = topFans.size();
        }
        return showSuperBar ? 1 + commentsCount + 1 + fansCount
                : 1 + commentsCount + fansCount;
    }

    /**
     * With 4 comments and the bar: position 0 is the header (type 0), 1 to 4 are comments (type
     * 1), 5 is the bar (type 2) and 6 onward are fans (type 3).
     */
    @Override
    public final int getItemViewType(final int position) {
        if (position == 0) {
            return 0;
        }
        final int commentsCount;
        if (comments == null)
            commentsCount = 0;
        else
            commentsCount = comments.size();
        if (this.showSuperBar && position == commentsCount + 1) {
            return 2;
        }
        if (position > commentsCount + (this.showSuperBar ? 1 : 0)) {
            return 3;
        }
        return 1;
    }

    /**
     * Maps a row to its data: the post for row 0, a comment, then a top fan. It returns null for
     * negative rows, for the super-bar row and for rows past the end. Example: 4 comments and the
     * bar give row 5 → index 0 → -1 → null, and row 6 → topFans[0].
     */
    public final Object getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (position == 0) {
            return this.post;
        }
        --position;
        final int commentCount = this.comments.size();
        if (position < commentCount) {
            return this.comments.get(position);
        }
        int index = position - commentCount;
        if (this.showSuperBar) {
            --index;
        }
        if (index >= 0 && index < topFans.size()) {
            return topFans.get(index);
        }
        return null;
    }

    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The attached RecyclerView is kept so other code can reach it through this public field.
        this.recyclerView = recyclerView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Comment rows and fan rows share one holder class and differ only in how onBindViewHolder
        // fills them; any other type throws.
        switch (viewType) {
        case 0:
            viewHolder = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_header_layout, parent, false));
            break;
        case 1:
        case 3:
            viewHolder = new TutorialNotzzCommentViewHolder(this,
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.notzz_comment_item, parent, false));
            break;
        case 2:
            viewHolder = new CommentFansViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notzz_comment_super_bar, null, false));
            break;
        default:
            throw new RuntimeException(
                    "there is no type that matches the type "
                            + viewType
                            + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            SysApplication.getInstance();
        }
        // Comment and fan rows both use this holder; getItem decides which branch binds it.
        if (holder instanceof TutorialNotzzCommentViewHolder) {
            final Object item = getItem(position);
            if (item == null) {
                return;
            }
            final TutorialNotzzCommentViewHolder commentHolder = (TutorialNotzzCommentViewHolder) holder;
            BoostEntry boostEntry;
            final FeedComment comment;
            if (item instanceof BoostEntry) {
                boostEntry = (BoostEntry) item;
                comment = boostEntry.comment;
                if (comment == null) {
                    return;
                }
                // Rank counts up from the bottom row: with 9 rows, row 8 is rank 1 and row 6 is
                // rank 3, which matches topFans being stored in reverse.
                boostEntry.rank = getItemCount() - position;
                EditText editText = activity.editText;
                commentHolder.rankTextView.setText( String.format(
                        commentHolder.context.getString(R.string.top_fan_rank),
                        Integer.valueOf(commentHolder.adapter
                                .getItemCount()
                                - commentHolder
                                        .getAdapterPosition()) ) );
                commentHolder.rankTextView.setVisibility( View.VISIBLE );
                commentHolder.superstarCount.setText(
                        String.valueOf( boostEntry.boostCount ) );
                View superStarLayout = commentHolder.superstarLayout;
                int visibility;
                // Another user's boost count is hidden when the feed config asks for it; the
                // signed-in user always sees their own.
                if (boostEntry.userId != SysApplication.userId
                        && ConfigManager.config.feed.isHideOtherFansSuperstarNumber ) {
                    visibility = View.GONE;
                }
                else {
                    visibility = View.VISIBLE;
                }
                superStarLayout.setVisibility( visibility );
                FeedComment topFanComment = boostEntry.comment;
                if (topFanComment != null) {
                    FeedStarUser author = topFanComment.getAuthor();
                    // A missing author or a hidden author suppresses the replies, but the comment
                    // itself is still bound.
                    boolean hide_replies = author == null || commentHolder.blockedUserIds
                            .contains( author.getUserId() );
                    commentHolder.bindComment( topFanComment.getCommentId(),
                            author, false, topFanComment.getContext(),
                            topFanComment.getCreatedAt(), editText );
                    List<FeedReply> topReplies = hide_replies ? null
                            : topFanComment.getTopReplies();
                    commentHolder.bindReplies( topReplies, editText );
                }
            }
            else {
                if (!(item instanceof FeedComment)) {
                    return;
                }
                comment = (FeedComment) item;
                FeedStarUser itemStar = comment.getAuthor();
                long needUserId = 0;
                if (itemStar != null) {
                    needUserId = itemStar.getUserId();
                }
                // Plain comments look up the author's cached boost entry for this post; the result
                // can be null, which turns the boost controls off below.
                boostEntry = SysApplication.getInstance()
                        .getFeedCacheEntry( 0, comment.getPostId(),
                                needUserId );
                EditText editText = activity.editText;
                commentHolder.rankTextView.setVisibility( View.GONE );
                commentHolder.superstarLayout.setVisibility( View.GONE );
                if (comment != null) {
                    FeedStarUser author = comment.getAuthor();
                    boolean hide_replies = author == null || commentHolder.blockedUserIds
                            .contains( author.getUserId() );
                    commentHolder.bindComment( comment.getCommentId(), author,
                            true, comment.getContext(), comment.getCreatedAt(),
                            editText );
                    List<FeedReply> replies = hide_replies ? null
                            : comment.getTopReplies();
                    commentHolder.bindReplies( replies, editText );
                }
            }
            final View commentLayout = commentHolder.commentLayout;
            final LinearLayout superStarOptionLayout = commentHolder
                    .superStarOptionLayout;
            final ImageView iconImageView = commentHolder.iconImageView;
            FeedStarUser comment_author = comment.getAuthor();
            final String authorName = comment_author == null ? ""
                    : comment_author.getDisplayName();
            final long uid = comment_author == null ? 0
                    : comment_author.getUserId();
            // Artist authors give 1 here, which keeps the boost controls off for their rows.
            final long boostUid =
                    (comment_author != null && comment_author.getArtist())
                            ? 1
                            : 0;
            boolean addUid = boostEntry != null
                    && !TextUtils.isEmpty( authorName ) ? true : false;
            final long fansId = addUid ? boostEntry.userId : 0;
            // Boost controls need a non-artist author, a named author with a cached or listed
            // entry, a positive fan id and at least one boost; only the row at expandedPosition
            // opens them, and other rows have their buttons reset.
            final boolean isShow = boostUid == 0 && fansId > 0
                    && boostEntry.boostCount > 0;
            boolean showStarOption = fansId > 0
                    && fansId == SysApplication.userId;
            if (isShow) {
                boostEntry.displayName = authorName;
                if (position == expandedPosition) {
                    startBoost( superStarOptionLayout, commentLayout,
                            boostEntry, position );
                }
                else {
                    FanFeedBoostManager.getInstance();
                    FanFeedBoostManager.resetButtons( superStarOptionLayout,
                            commentLayout );
                }
            }
            iconImageView.setOnClickListener( null );
            final TextView replyButton = commentHolder.replyButton;
            // Placeholder star comments have id 0, so they never show a reply button; hidden
            // authors lose it too.
            if (comment.getCommentId() != 0
                    && !blockedUserIds.contains( uid )) {
                replyButton.setVisibility( View.VISIBLE );
                replyButton.setOnClickListener( null );
                commentHolder.setReplyMoreCount( comment.getReplyCount() );
                commentLayout.setOnClickListener( null );
            }
            else {
                replyButton.setVisibility( View.GONE );
                commentHolder.setReplyMoreCount( 0 );
                commentLayout.setOnClickListener( null );
            }
            commentHolder.pbTranslate.setVisibility( View.GONE );
            String title;
            // The button label offers the other view: "original" while the translation is on, and
            // "translation" while it is off.
            if (comment.getContext().getTranslationToggle()) {
                title = this.activity.getString( R.string.OriginalTap );
            }
            else {
                title = this.activity.getString( R.string.TranslationTap );
            }
            commentHolder.translateTextView.setText( title );
            commentHolder.translateTextView.setOnClickListener( null );
            final boolean isArtist = SysApplication.getInstance().isArtist();
            // Delete is allowed for the comment's own author or for an artist account.
            final boolean enableDelete = (comment_author != null
                    && SysApplication.userId == comment_author.getUserId()) || isArtist;
            if (enableDelete) {
                comment.getCommentId();
            }
            LinearLayout deleteLayout = commentHolder.deleteLayout;
            LinearLayout blockLayout = commentHolder.blockLayout;
            deleteLayout.setOnClickListener( null );
            blockLayout.setOnClickListener( null );
        }
        else if (holder instanceof CommentFansViewHolder) {
            // The fans list is capped at 20; the bar shows as expandable while fewer than that are
            // on screen.
            final int total_size = post.getBoostEntries().size();
            final int fans_size = total_size > 20 ? 20 : total_size;
            final boolean expand = fans_size > topFans.size();
            ( (CommentFansViewHolder) holder ).setExpanded( expand );
            ( (CommentFansViewHolder) holder )
                    .setButtonVisible( showMoreFans );
            ( (CommentFansViewHolder) holder )
                    .setCommentTime( activity.extraText );
            ( (CommentFansViewHolder) holder )
                    .setStarUserTime( activity.extraLabel );
        }
        else if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            if (post != null) {
                // "See more" appears unless the activity reported no more comments, and only while
                // the post's engagement count is above the number of loaded comments.
                boolean visible = !CommentActivity.noMoreComments
                        && post.getEngagementCount() > post.comments.size();
                commentViewHolder.setSeeMoreVisible( visible );
                commentViewHolder.loadDefaultIcon();
                commentViewHolder.setTime( post.getCreatedAt() );
                String author_name = activity.getString( R.string.notzz_name );
                boolean super_article = post.getSubscriberOnly();
                String name = author_name;
                if (super_article) {
                    name += " " + activity.getString(
                            R.string.FeedSuperArticlePrefix );
                }
                String message;
                TextView commentMessage = commentViewHolder.commentMessage;
                final FeedMessageContext context = post.getContext();
                message = context.getMessage();
                // The translated text replaces the original only when the toggle is on and the
                // translation is non-empty.
                if (!TextUtils.isEmpty(context.getTranslatedMessage()) && context.getTranslationToggle() )
                    message = context.getTranslatedMessage();
                boolean pinned = post.getPinned();
                if (pinned) {
                    // A null message becomes empty first so the prefix is not joined to the text
                    // "null".
                    if (message == null) {
                        message = "";
                    }
                    message = "\uD83D\uDCCC" + message;
                }
                commentMessage.setText( F2FUtil.getInstance().buildMacroMessage(
                        name, message,
                        context.getMacroArguments(), activity.editText ) );
                commentMessage.setMovementMethod(
                        LinkMovementMethod.getInstance() );
            }
        }
    }

    /**
     * Opens the tutorial boost controls for one entry. It first makes this row the selected pair,
     * which resets any other open row. The starting amount is the stars needed for this entry to
     * reach the post's top entry, and the upper bound comes from BoostUtils. Both go to
     * FeedBoostManager with a TutorialBoostListener and the current boostEnabled flag, and the
     * list then scrolls to the row.
     */
    public final void startBoost(final View superStarOptionLayout, final View commentLayout, final BoostEntry boostEntry, final int position){
        if (selectedSuperStarView != superStarOptionLayout || selectedOptionView != commentLayout) {
            updateSelectedViews(superStarOptionLayout, commentLayout);
        }
        final int initialWeightCount = BoostUtils.getStarsToFirst( BoostUtils.getTopEntry( (CommentList) post ), boostEntry.userId, boostEntry.boostCount );
        final int weightCount = BoostUtils.getMaxBoost();
        if (initialWeightCount > 0) {
            new BoostRetryListener(TutorialCommentAdapter.this, boostEntry);
        }
        final TutorialBoostListener listener = new TutorialBoostListener(this, boostEntry);
        new BoostSkipListener(this, boostEntry);
        FeedBoostManager.getInstance().showTutorialBoost( this.activity, boostEntry, superStarOptionLayout, commentLayout, initialWeightCount, weightCount, listener, this.boostEnabled);
        this.activity.scrollToPosition( position );
    }

    /**
     * Reveals up to 3 more fans, taken from the post's list just past those shown, with the total
     * capped at 20. They go in directly below the super bar, and true comes back while more fans
     * remain. Example: 20 entries and 3 shown take sublist 3 to 6, insert 3 rows after the bar,
     * and return 6 < 20, so true.
     */
    @Override public final boolean isOptionVisible() {
        if (post == null || post.getBoostEntries() == null) {
            return false;
        }
        final List<BoostEntry> topFans = post.getBoostEntries();
        final int total_size = topFans.size();
        final int fans_size = total_size > 20 ? 20 : total_size;
        final int visible_fans_size = this.topFans.size();
        if (fans_size > visible_fans_size) {
            // A value above 1 is passed to buildTopFans here, so these fans' comment ids are not
            // added to shownCommentIds.
            int post = visible_fans_size + 1;
            int end = post + 2 > fans_size ? fans_size : post + 2;
            List<BoostEntry> list = topFans.subList( visible_fans_size, end );
            final List<BoostEntry> fork_list = buildTopFans( post, list );
            final int insert_size = fork_list.size();
            final int offset_position = comments.size() + 1;
            // An open row below the bar moves down by the inserted count so it still points at the
            // same fan.
            if (expandedPosition > offset_position) {
                expandedPosition += insert_size;
            }
            this.topFans.addAll( 0, fork_list );
            notifyItemRangeInserted( offset_position + 1, insert_size );
            return visible_fans_size + insert_size < fans_size;
        }
        return false;
    }

    /**
     * Collapses the fans back to 3 by removing rows from the front of topFans, which are the rows
     * directly below the bar. Example: 4 comments put the bar at 5, and 6 fans remove rows 6 to 8.
     * An expandedPosition of 10 becomes 7, and one of 7 or 8 becomes -1 because its row is gone.
     */
    @Override public final void hideOptions() {
        int count = 0;
        int offset_position = comments.size() + 1;
        while (topFans.size() > 3) {
            topFans.remove( 0 );
            count += 1;
        }
        if (expandedPosition > offset_position + count) {
            expandedPosition -= count;
        }
        else if (expandedPosition > offset_position) {
            expandedPosition = -1;
        }
        if (count > 0) {
            notifyItemRangeRemoved( offset_position + 1, count );
        }
    }

    /**
     * Returns the row to scroll to, or -1 when none fits. It returns the last comment's row (equal
     * to the comment count) when the given value equals that comment's id. Otherwise it returns
     * the row of the first top fan whose user id is the signed-in user's, counting past the
     * comments and the bar.
     */
    public final int positionOfUser(final long userId) {
        int comments_size = comments.size();
        if (comments_size > 0 && userId == comments.get( comments_size - 1 ).getCommentId()) {
            return comments_size;
        }
        int d = comments_size + (showSuperBar ? 1 : 0);
        for (int i = 0; i < topFans.size(); ++i) {
            if (topFans.get(i).userId == SysApplication.userId) {
                return d + i + 1;
            }
        }
        return -1;
    }

    /**
     * Row ids are just positions, so an id follows the row slot rather than the item in it.
     */
    @Override
    public final long getItemId(final int position) {
        return position;
    }
}
