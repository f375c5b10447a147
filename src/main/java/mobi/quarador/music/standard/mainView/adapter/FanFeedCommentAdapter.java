/*
 * Backs the feed detail list, which has a header row for the post, then its ordinary comments,
 * then an optional SuperBar row, then ranked superstar rows built from the post's boost entries.
 * refreshData rebuilds both lists from the FanFeedBean. It records the comment ids of the first
 * superstar entries, so those comments are not listed a second time below the header.
 * prepareSuperStars stores superstar rows with the worst rank first, so rank 1 is the last row and
 * getItemCount minus a position gives that row's rank. Tapping an avatar opens a boost option
 * menu, and a completed boost adjusts ranks, the selected position and the rows. See-more inserts
 * up to three more superstar rows per call, and collapse removes all rows beyond three.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentMeta;
import io.swagger.client.fanfeed.model.FanFeedContent;
import io.swagger.client.fanfeed.model.FanFeedReply;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.mainView.viewHolder.CommentFansViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentViewHolder;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingLocal;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * All Views for <i>Tab.Feed Detail Page</i>
 * 1. ReplyHeaderView (root comment)
 * 2. SuperBar
 * 3. Comment (All comments include Superstar comments)
 */

public final class FanFeedCommentAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CommentActionCallback {

  /**
   * Number of superstar rows shown while collapsed. It also caps how many SuperBar comment ids are
   * hidden from the comment list, and the size of each see-more batch.
   */
  private static final int MAX_PLACE_SUPER_COUNT = 3;
  /**
   * Placeholder text put into the article JSON of comments for superstar entries that have no real
   * comment, and of comments that resetComment deletes.
   */
  private static final String DefaultCommentText = "\u2b50\ufe0f";

  public FanFeedCommentActivity activity;
  public RecyclerView recyclerView;
  public FanFeedBean feedData;
  public FanFeedCommentHolder commentHolder;
  /**
   * Comments shown below the header, in reverse of the bean's order and without the ones already
   * shown by superstar rows.
   */
  public List<FanFeedComment> comments = new ArrayList<>();
  /**
   * Superstar rows in display order. prepareSuperStars inserts each entry at the front, so the
   * best rank ends up last.
   */
  public List<BoostEntry> superStars = new ArrayList<>();
  /**
   * Only ever set to true, by collectSuperStars when the post has boost entries. It adds the
   * SuperBar row to the count and shifts every superstar position by one.
   */
  public boolean showSuperBar;
  /**
   * Comment ids taken over by the first superstar entries. excludeRemoved reads it, so it must be
   * filled before the comment list is built.
   */
  public Set<Long> removedCommentIds = new HashSet<>();
  /**
   * True when the post has more than MAX_PLACE_SUPER_COUNT boost entries; it drives the SuperBar
   * button.
   */
  private boolean hasMoreComments;
  /**
   * Superstar row count from before the last refresh, so a rebuild keeps as many rows as were
   * expanded instead of falling back to three.
   */
  public int previousSuperCount = 0;
  /**
   * Adapter position whose boost option menu is open. Binding reopens the menu on that row when
   * its holder is reused, and boosts, expansion and collapse move this value along with the rows.
   */
  public int selectedPosition = RecyclerView.NO_POSITION;

  /**
   * The option and comment layouts whose menu is currently open, so that opening another menu can
   * reset this one first.
   */
  private View openOptionLayout;
  private View openCommentLayout;


  /**
   * With a null bean no lists are built and the count is just the header row. Tagging data is
   * still pushed, and refreshData pushes it again when a bean exists.
   */
  public FanFeedCommentAdapter(FanFeedCommentActivity activity, FanFeedBean feedData) {
    this.activity = activity;
    if (feedData != null) {
      this.feedData = feedData;
      refreshData();
    }
    updateTaggingData();
  }

  /**
   * Returns the first superstar rows for the bean, or an empty list when the bean is null or has
   * no boost entries. It also turns the SuperBar on and sets hasMoreComments: with 5 entries,
   * hasMoreComments is true and three rows are prepared, or more if previousSuperCount was higher.
   */
  public final List<BoostEntry> collectSuperStars(FanFeedBean feedData) {
    List<BoostEntry> superStars = new ArrayList<>();
    if (feedData == null)
      return superStars;
    List<BoostEntry> _superStars = feedData.getBoostEntries();
    if (_superStars != null && _superStars.size() > 0) {
      showSuperBar = true;
      hasMoreComments = _superStars.size() > MAX_PLACE_SUPER_COUNT;
      superStars.addAll(prepareSuperStars(1, _superStars));
    }
    return superStars;
  }

  // Add comment of fake user into the SuperBar
  private static FanFeedComment createPlaceholderComment(BoostEntry superStar) {
    // Builds a comment with id 0 and create time 0 for the entry's user. Id 0 is what marks a
    // comment as a placeholder throughout this adapter, so binding shows the default star text and
    // hides reply and time. The artist flag is cleared so the row binds as a fan.
    FanFeedComment comment = new FanFeedComment();
    comment.setPostId(superStar.postId);
    comment.setCommentId(0L);
    comment.setCreateTime(0L);
    comment.setMeta(new FanFeedCommentMeta());
    FanFeedContent content = new FanFeedContent();
    content.setType(0);
    content.setArticle("[{\"t\":0,\"w\":\"" + DefaultCommentText + "\"}]");
    comment.setContent(content);
    FanFeedUser user = new FanFeedUser();
    user.setMemberAppProfileId(superStar.userId);
    user.setUserIcon(superStar.portraitUrl);
    user.setDisplayName(superStar.displayName);
    user.setIsArtist(false);
    comment.setUser(user);
    return comment;
  }

  /**
   * Turns up to max(previousSuperCount, 3) entries from the start of the list into rows. Each one
   * is put at the front, so the order reverses: A, B, C becomes C, B, A. Entries with a real fan
   * comment take their name and portrait from that comment's user, and when rank is 1 their
   * comment id is recorded, up to three ids in total.
   */
  private List<BoostEntry> prepareSuperStars(int rank,
                                             List<BoostEntry> _superStars) {
    List<BoostEntry> superStars = new ArrayList<>();
    if (_superStars == null)
      return superStars;

    int count = _superStars.size();
    // Keeps an expanded SuperBar expanded across refreshes: if 7 rows were shown before a refresh,
    // up to 7 entries are prepared again.
    int maxCount = previousSuperCount > MAX_PLACE_SUPER_COUNT ? previousSuperCount
        : MAX_PLACE_SUPER_COUNT;
    if (count > maxCount)
      count = maxCount;
    for (int i = 0; i < count; i++) {
      BoostEntry superStar = _superStars.get(i);
      FanFeedComment comment = superStar.fanFeedComment;
      // Artist comments are swapped for a placeholder as well, so they are neither shown as a
      // superstar comment nor hidden from the comment list.
      if (comment == null || comment.getUser().getIsArtist()) {
        superStar.withComment(createPlaceholderComment(superStar));
        // Insert at first position
        superStars.add(0, superStar);
        continue;
      }
      superStar.displayName = comment.getUser().getDisplayName();
      superStar.portraitUrl = comment.getUser().getUserIcon();
      // Insert at first position
      superStars.add(0, superStar);
      // Batches added by isOptionVisible pass startIndex + 1, which is above 1 whenever rows
      // already exist, so their comments stay in the comment list.
      if (rank == 1 && removedCommentIds.size() < MAX_PLACE_SUPER_COUNT) {
        removedCommentIds.add(superStar.commentId);
      }
    }
    return superStars;
  }

  /**
   * Returns the bean's comments minus the SuperBar ones, in reverse order; returns an empty list
   * for a null bean.
   */
  public final List<FanFeedComment> collectComments(FanFeedBean src) {
    List<FanFeedComment> comments = new ArrayList<>();
    if (src == null)
      return comments;
    comments.addAll(excludeRemoved(src.getComments()));
    return comments;
  }

  /**
   * Filter comments which are already exist in SuperBar
   */
  public final List<FanFeedComment> excludeRemoved(List<FanFeedComment> src) {
    List<FanFeedComment> comments = new ArrayList<>();
    if (src == null)
      return comments;
    for (FanFeedComment item : src) {
      if (!removedCommentIds.contains(item.getCommentId())) {
        // Inserting at the front reverses the source order, so the bean's last comment becomes the
        // first row under the header.
        comments.add(0, item);
      }
    }
    return comments;
  }

  /**
   * Pass the current comments and superstars to user tagging
   */
  public final void updateTaggingData() {
    UserTaggingLocal.INSTANCE.updateData(comments, superStars);
  }

  public final void refreshData() {
    // Cleared first because collectSuperStars refills it and collectComments reads it. Building
    // the comments before the superstars would let duplicates through.
    removedCommentIds.clear();
    // Captured before the clear below so prepareSuperStars can restore the same number of expanded
    // rows.
    previousSuperCount = superStars.size();
    superStars.clear();
    superStars.addAll(collectSuperStars(feedData));
    comments.clear();
    comments.addAll(collectComments(feedData));
    updateTaggingData();
    // A full reload, since both row groups and the SuperBar may have changed size.
    notifyDataSetChanged();
  }

  /**
   * 更新SuperBar的資料和顯示
   */
  public final void updateSuperRanks(int newRank, int originalRank) {
    new StringBuilder("myStarBean notifySuperListRankChange(").append(newRank)
        .append(", ").append(originalRank).append(")");

    // Walks the bean's boost entries from index newRank up to originalRank, clamped to the last
    // index. For each entry it refreshes the rank, the placeholder comment and the superstar count
    // on the comment's user. Example: newRank 1, originalRank 4 and six entries update indices 1
    // to 4 to ranks 2 to 5.
    List<BoostEntry> superList =
        feedData.getBoostEntries();
    int max = superList.size() - 1;
    int last = originalRank > max ? max : originalRank;
    for (int j = newRank; j <= last; j++) {
      // Try update old data
      BoostEntry superBean = superList.get(j);
      boolean isReply;
      FanFeedComment superComment = superBean.fanFeedComment;
      // Entries without a comment get a fresh placeholder, which already carries the default text,
      // so only existing comments need the id-0 check below.
      if (superComment == null) {
        superComment = createPlaceholderComment(superBean);
        superBean.withComment(superComment);
        isReply = false;
      } else
        isReply = true;

      superBean.rank = (j + 1);
      if (isReply) {
        // A comment with id 0 is a placeholder or a deleted comment, so its article is set back to
        // the default text, creating the content if it is missing.
        if (superComment.getCommentId() == 0) {
          FanFeedContent content = superComment.getContent();
          if (content == null) {
            content = new FanFeedContent();
            content.setArticle("[{\"t\":0,\"w\":\"" + DefaultCommentText + "\"}]");
            superComment.setContent(content);
          } else
            content.article("[{\"t\":0,\"w\":\"" + DefaultCommentText + "\"}]");
        }
      }
      // Copies the boost count onto the comment's user; onCommentClick reads that count to decide
      // whether to open the menu.
      superComment.getUser().setSuperstarCount(superBean.boostCount);
    }

    // When the changed range lies inside the rows already shown, those rows are only re-sorted.
    // Otherwise the rows are rebuilt from the bean; removedCommentIds is not cleared, so the
    // rebuild adds ids only while it holds fewer than three.
    if (last > 0 && last < superStars.size()) {
      BoostUtils.sortEntries(superStars, true);
      notifyDataSetChanged();
    } else {
      superStars.clear();
      superStars.addAll(collectSuperStars(feedData));
      notifyDataSetChanged();
    }
  }

  /**
   * Deletes a real comment (id above 0) from the bean and from the rows, then turns the given
   * object into a placeholder and redraws the row at position. A comment that is already a
   * placeholder is only reset and redrawn.
   */
  public final void resetComment(FanFeedComment comment, int position) {

    if (comment == null)
      return;

    long commentId = comment.getCommentId();
    if (commentId > 0) {
      List<FanFeedComment> commentList = feedData.getComments();
      // Decrease comment count
      feedData.setCommentCount(feedData.commentCount - 1);

      // Remove the comment from FanFeedBean
      for (FanFeedComment _comment : commentList) {
        if (_comment.getCommentId() == commentId) {
          // The loop stops right after the removal. Removing from a list while a for-each loop
          // keeps iterating over it throws ConcurrentModificationException.
          commentList.remove(_comment);
          break;
        }
      }
      final SysApplication app = SysApplication.getInstance();
      // Hands the changed bean to the application's shared feed list view model.
      app.fanFeedListViewModel.updateFanFeed(feedData);
    }

    // Remove the comment from the comment list
    commentId = comment.getCommentId();
    // Removes the same comment from the adapter's own list, which is a separate filtered copy of
    // the bean's comments.
    if (commentId > 0) {
      int size = comments.size();
      int removePos = RecyclerView.NO_POSITION;
      for (int i = 0; i < size; i++) {
        FanFeedComment item = comments.get(i);
        if (item.getCommentId() == commentId) {
          comments.remove(item);
          removePos = i;
          break;
        }
      }
      // Refresh list
      if (removePos >= 0) {
        // Plus one because position 0 is the header: the comment at list index 2 sits at adapter
        // position 3.
        notifyItemRemoved(removePos + 1);
      }
    }

    // Reset comment and replace with placeholder
    comment.setCommentId(0L);
    // The object itself stays, now with id 0, default text and no replies, so any row still
    // holding it binds as a placeholder.
    FanFeedContent content = comment.getContent();
    if (content != null)
      content.type(0).article("[{\"t\":0,\"w\":\"" + DefaultCommentText + "\"}]");

    FanFeedCommentMeta meta = comment.getMeta();
    if (meta != null) {
      meta.replyCount(0);
      List<FanFeedReply> previews = meta.getTopReplies();
      if (previews != null)
        previews.clear();
    }

    // Redraws the caller's row so the hidden reply button and time take effect.
    notifyItemChanged(position);
  }

  @Override
  public final int getItemCount() {
    // Header, plus comments, plus superstar rows, plus one for the SuperBar when it is shown. For
    // example, 5 comments and 3 superstars with the bar give 10.
    int commentCount = comments == null ? 0 : comments.size();
    int superBarCount = superStars == null ? 0 : superStars.size();
    return 1 + commentCount + superBarCount + (showSuperBar ? 1 : 0);
  }

  /**
   * Types: 0 header, 1 comment, 2 SuperBar, 3 superstar row. With 5 comments and the bar shown,
   * position 6 is the bar and positions 7 onward are superstar rows.
   */
  public final int getItemViewType(int position) {
    if (position == 0)
      return 0;

    int commentEnd = comments == null ? 0 : comments.size();
    if (showSuperBar && position == 1 + commentEnd) {
      return 2;
    } else if (position > commentEnd + (showSuperBar ? 1 : 0)) {
      return 3;
    } else {
      return 1;
    }
  }

  /**
   * Maps a position back to its data with the same layout as getItemViewType: the bean, a comment,
   * or a superstar entry. It returns null for the SuperBar position and for anything out of range.
   */
  public final Object getItem(int position) {
    if (position < 0)
      return null;
    // FanFeedBean
    if (position == 0) {
      return feedData;
    }
    // List<FanFeedComment>
    position--;
    if (position < comments.size()) {
      return comments.get(position);
    }
    // SuperBar
    position -= comments.size();
    if (showSuperBar)
      position--;
    if (position >= 0 && position < superStars.size()) {
      return superStars.get(position);
    }
    return null;
  }

  @Override
  public final long getItemId(int position) {
    // The position serves as the id, so ids shift whenever rows are inserted or removed.
    return position;
  }

  @Override
  public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    switch (viewType) {
      case 0: {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.comment_header_layout, parent, false);
        return new FanFeedCommentViewHolder(itemView);
      }
      // Comment and superstar rows share one layout and holder; onBindViewHolder tells them apart
      // by what getItem returns.
      case 1:
      case 3: {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.notzz_comment_item, parent, false);
        return new FanFeedCommentHolder(this, itemView);
      }
      case 2: {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.notzz_comment_super_bar, parent, false);
        return new CommentFansViewHolder(this, itemView);
      }
      // Any type outside 0 to 3 throws, so getItemViewType and this switch must stay in step.
      default:
        throw new RuntimeException("there is no type that matches the type " + viewType
            + " + make sure your using types correctly");
    }
  }

  /**
   * Closes the menu if this row's option layout is showing. Otherwise it selects the row, opens
   * its menu and scrolls to it.
   */
  private void toggleOptionMenu(final View optionLayout, final View commentLayout, final int position, final BoostEntry superStarBean, final View container) {
    if (optionLayout.getVisibility() == View.VISIBLE) {
      selectedPosition = RecyclerView.NO_POSITION;
      FanFeedBoostManager.getInstance().resetButtons(optionLayout, commentLayout);
    } else {
      selectedPosition = position;
      showOptionMenu(optionLayout, commentLayout, superStarBean);
      activity.scrollToPosition(position);
    }
  }

  /**
   * The same toggle for ordinary comments, with stricter rules. Artists never get a menu, and
   * users whose superstar count is zero get none. When a zero-count comment belongs to the current
   * user, the tap boosts right away through requestSuperStar instead.
   */
  private void onCommentClick(final View optionLayout, final View commentLayout, final FanFeedUser user, final int position, final BoostEntry superStarBean, final long itemUserId, final View container) {

    if (optionLayout.getVisibility() == View.VISIBLE) {
      selectedPosition = RecyclerView.NO_POSITION;
      FanFeedBoostManager.getInstance().resetButtons(optionLayout, commentLayout);
    } else if (!user.getIsArtist()) {
      if (user.getSuperstarCount() > 0) {
        selectedPosition = position;
        showOptionMenu(optionLayout, commentLayout, superStarBean);
        activity.scrollToPosition(position);
      } else {
        if (itemUserId == SysApplication.userId) {
          requestSuperStar(superStarBean);
        }
      }
    }
  }

  /**
   * Boost the given superstar entry directly
   */
  public final void requestSuperStar(final BoostEntry superStarBean) {

    // This listener only drives the loading indicator and, on completion, the activity's star
    // count taken from the entry's boost count.
    BoostListener boostListener = new BoostListener() {
      @Override
      public void onBoostCompleted(int newRank) {
        activity.updateStarCount(superStarBean.boostCount);
        activity.showLoading(false);
      }

      @Override
      public void onStatusChanged(BoostStatus event, HashMap<String, Object> props) {
        switch (event) {
          case onCallApiStart: {
            activity.showLoading(true);
            break;
          }
          // No break here: a failure falls through to the cancel case so loading is hidden either
          // way. A no-credit failure also redraws every row first.
          case onFail:
            if (props != null && props.containsKey("isNoCredit"))
              notifyDataSetChanged();
          case onCancel: {
            activity.showLoading(false);
            break;
          }
        }
      }
    };

    FanFeedBoostManager.getInstance().callBoostApi(superStarBean, 1, boostListener);
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

    if (viewHolder instanceof FanFeedCommentViewHolder) {
      FanFeedCommentViewHolder holder = (FanFeedCommentViewHolder) viewHolder;
      // See-more shows only when the activity flag allows it and the bean reports more comments
      // than it has loaded, for example 12 against 10.
      boolean visible = !FanFeedCommentActivity.hasMoreComments ? false
          : feedData.commentCount > feedData.getComments()
          .size();
      holder.setSeeMoreVisible(visible);
      holder.loadCommentIcon(BoostUtils.getAvatarUrl(false,
          feedData.authorId, feedData.authorAvatar));
      holder.setSubIconVisible(BoostUtils.isBadgeVisible(feedData.isSuperfan,
          feedData.authorId));
      holder.setTime(feedData.createdAt);

      TextView messageView = holder.commentMessage;
      FanFeedContent content = feedData.content;
      String name = feedData.authorName;
      // A missing content or a null result from buildMessage leaves the text empty instead of
      // null.
      CharSequence message = content == null ? null : F2FUtil
          .getInstance().buildMessage(name, content.getArticle(), activity.editText);
      if (message == null)
        message = "";
      messageView.setText(message);
      // LinkMovementMethod makes the links in the built message respond to taps.
      messageView.setMovementMethod(LinkMovementMethod.getInstance());

    } else if (viewHolder instanceof CommentFansViewHolder) {
      // Entries are capped at 20, the same cap isOptionVisible uses. The holder gets true while
      // some of those entries are not yet shown as rows.
      int remainingCount = feedData.getBoostEntries().size();
      if (remainingCount > 20)
        remainingCount = 20;
      CommentFansViewHolder holder = (CommentFansViewHolder) viewHolder;
      holder.setExpanded(remainingCount > superStars.size());
      holder.setButtonVisible(hasMoreComments);
    } else if (viewHolder instanceof FanFeedCommentHolder) {
      Object item = getItem(position);
      if (item == null)
        return;

      final FanFeedCommentHolder holder = (FanFeedCommentHolder) viewHolder;
      final View commentLayout = holder.commentLayout;
      final View optionLayout = holder.superStarOptionLayout;

      if (item instanceof BoostEntry) {
        final BoostEntry superStarBean = (BoostEntry) item;
        new StringBuilder("onBindItemHolder(").append(position).append(")");
        // Rows are stored best rank last, so the rank is the distance from the end: with 10 items,
        // position 9 is rank 1 and position 7 is rank 3. The boost listeners later read this value
        // as the original rank.
        superStarBean.rank = getItemCount() - position;

        FanFeedComment superComment = superStarBean.fanFeedComment;
        if (superComment != null) {
          new StringBuilder("setSuperCommentView - superStarBean: ").append(superStarBean);
          // Id 0 marks a placeholder, which has nothing to reply to and no real time.
          if (superComment.getCommentId() == 0) {
            holder.replyButton.setVisibility(View.GONE);
            holder.timeTextView.setVisibility(View.GONE);
          } else {
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.timeTextView.setVisibility(View.VISIBLE);
          }
          FanFeedUser user = superComment.getUser();
          long userId = user.getMemberAppProfileId();
          ImageLoader.getInstance().displayImage(
              BoostUtils.getAvatarUrl(false, userId, user.getUserIcon()), holder.iconImageView,
              holder.avatarOptions);
          holder.setSubIconVisible(BoostUtils.isBadgeVisible(user.getIsSuperfan(), userId));
          int rank = superStarBean.rank;
          if (rank > 0) {
            holder.rankTextView.setText(String.format(holder.context.getString(R.string.top_fan_rank),
                Integer.valueOf(rank)));
            holder.rankTextView.setVisibility(View.VISIBLE);
          } else {
            holder.rankTextView.setVisibility(View.GONE);
          }
          holder.superstarCount.setText(String.valueOf(superStarBean.boostCount));
          // Other users' superstar counts depend on the config flag
          holder.superstarLayout.setVisibility(userId == SysApplication.userId
              || !ConfigManager.config.feed.isHideOtherFansSuperstarNumber ? View.VISIBLE : View.GONE);
          holder.bindComment(userId, BoostUtils.getDisplayName(false, userId, user.getDisplayName()),
              activity.editText, superComment);
        }

        final ImageView iconView = holder.iconImageView;
        // Holders are reused, so each bind either reopens the menu on the selected row or resets
        // buttons left over from an earlier row.
        if (position == selectedPosition) {
          showOptionMenu(optionLayout, commentLayout, superStarBean);
        } else {
          FanFeedBoostManager.getInstance().resetButtons(optionLayout, commentLayout);
        }
        // The lambda captures this bind's position and entry; both are replaced on the next bind
        // of the holder.
        iconView.setOnClickListener(view -> {
          toggleOptionMenu(optionLayout, commentLayout, position, superStarBean, view);
        });

        // Bind Boost or Delete comment buttons
        FanFeedComment comment = superStarBean.fanFeedComment;
        holder.bindReplyControls(comment);
        holder.bindActions(this, comment);

      } else if (item instanceof FanFeedComment) {
        final FanFeedComment comment = (FanFeedComment) item;

        // Ordinary comments never show rank or superstar count. Reply and time are forced visible
        // because the holder may have shown a placeholder before.
        holder.rankTextView.setVisibility(View.GONE);
        holder.superstarLayout.setVisibility(View.GONE);
        holder.replyButton.setVisibility(View.VISIBLE);
        holder.timeTextView.setVisibility(View.VISIBLE);
        FanFeedUser commentUser = comment.getUser();
        long commentUserId = commentUser.getMemberAppProfileId();
        ImageLoader.getInstance().displayImage(
            BoostUtils.getAvatarUrl(commentUser.getIsArtist(), commentUserId, commentUser.getUserIcon()),
            holder.iconImageView, holder.avatarOptions);
        holder.setSubIconVisible(BoostUtils.isBadgeVisible(commentUser.getIsSuperfan(), commentUserId));
        holder.bindComment(commentUserId,
            BoostUtils.getDisplayName(commentUser.getIsArtist(), commentUserId, commentUser.getDisplayName()),
            activity.editText, comment);

        final ImageView iconView = holder.iconImageView;
        final FanFeedUser user = comment.getUser();
        final long itemUserId = user.getMemberAppProfileId();

        FanFeedUser owner = comment.getUser() == null ? null
            : comment.getUser();
        final long itemCommentUserId = owner == null ? 0 : owner
            .getMemberAppProfileId();

        // Boost data for the comment's author is looked up in the application cache. On a miss,
        // createSuperStarBean builds it and stores it there, so later binds of the same author
        // reuse it.
        BoostEntry superStarBean =
            SysApplication.getInstance().getFeedCacheEntry(1, comment.getPostId(), itemCommentUserId);
        if (superStarBean == null) {
          superStarBean = createSuperStarBean(comment);
        }

        final BoostEntry superBean = superStarBean;
        // The menu only reopens for a selected non-artist with at least one boost, the same rule
        // onCommentClick applies.
        if (position == selectedPosition && !user.getIsArtist()
            && superBean.boostCount > 0) {
          showOptionMenu(optionLayout, commentLayout, superBean);
        } else {
          FanFeedBoostManager.getInstance().resetButtons(optionLayout, commentLayout);
        }
        iconView.setOnClickListener(view -> onCommentClick(optionLayout, commentLayout, user, position, superBean, itemUserId, view));

        // Bind Boost or Delete comment button
        holder.bindReplyControls(comment);
        holder.bindActions(this, comment);
      }
    }
  }

  /**
   * Builds boost data from the comment's user and attaches that user's non-artist comment, found
   * by scanning the rows from the last one back. Any exception is logged, and the partly filled
   * bean is still returned, possibly without being cached.
   */
  private BoostEntry createSuperStarBean(FanFeedComment comment) {
    BoostEntry bean = new BoostEntry();
    bean.postId = comment.getPostId();
    try {
      FanFeedUser user = comment.getUser();
      long userId = user.getMemberAppProfileId();
      bean.userId = userId;
      bean.displayName = user.getDisplayName();
      bean.portraitUrl = user.getUserIcon();
      bean.boostCount = user.getSuperstarCount();

      // Find reply item
      for (int i = comments.size() - 1; i >= 0; i--) {
        FanFeedComment reply = comments.get(i);
        user = reply.getUser();
        if (user.getMemberAppProfileId() == bean.userId && !user.getIsArtist()) {
          bean.withComment(reply);
          bean.commentId = reply.getCommentId();
          break;
        }
      }
      SysApplication.getInstance().putFeedCacheEntry(1, comment.getPostId(),
          userId, bean);
    } catch (Exception e) {
      Log.e("FanFeedCommentAdapter", "createSuperStarBean Exception");
    }

    return bean;
  }

  /**
   * Clears the selection and redraws the row that had it, so its menu closes on rebind.
   */
  public final void clearSelection() {
    int previous = selectedPosition;
    selectedPosition = RecyclerView.NO_POSITION;
    notifyItemChanged(previous);
  }

  /**
   * Resets the buttons of the menu that was open and remembers the new pair, so an earlier menu is
   * reset before another one opens.
   */
  private void switchOptionMenu(final View optionLayout, final View commentLayout) {
    FanFeedBoostManager.getInstance().resetButtons(openOptionLayout, openCommentLayout);
    openOptionLayout = optionLayout;
    openCommentLayout = commentLayout;
  }

  /**
   * Builds three boost actions for an entry and hands them, with the layouts, to
   * FanFeedBoostManager. The actions are reaching first place, the top amount from getMaxBoost,
   * and the plain superstar action. index and top3 come from BoostUtils, and a value of zero or
   * less passes null for the matching listener.
   */
  public final void showOptionMenu(final View optionLayout, final View commentLayout, final BoostEntry superStarBean) {

    if (openOptionLayout != optionLayout || openCommentLayout != commentLayout) {
      switchOptionMenu(optionLayout, commentLayout);
    }
    int index = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(feedData),
        superStarBean.userId, superStarBean.boostCount);

    // Placing Rank of Boost
    BoostListener boostListener = index <= 0 ? null : new BoostListener() {
      @Override
      public void onBoostCompleted(int newRank) {
        int originalRank = superStarBean.rank;
        int rank = feedData.getBoostEntries().indexOf(superStarBean) + 1;
        new StringBuilder("originalRank: ").append(originalRank).append(", newRank: ").append(rank);
        if (!(originalRank == 0 || rank < originalRank)) {
          notifyDataSetChanged();
        } else {
          if (selectedPosition > comments.size()) {
            selectedPosition += originalRank - rank;
          }
          updateSuperRanks(rank, originalRank);
        }
        if (superStarBean.userId == SysApplication.userId)
          activity.updateStarCount(superStarBean.boostCount);
        activity.scrollToPosition(selectedPosition);
        activity.showLoading(false);
        ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
        // Rebuilt last so the buttons reflect the counts and ranks after the boost.
        showOptionMenu(optionLayout, commentLayout, superStarBean);
      }

      @Override
      public void onStatusChanged(BoostStatus event, HashMap<String, Object> props) {
        switch (event) {
          // The tap is tracked and loading shown at click time, since this listener has no
          // separate API-start case.
          case onClick:
            SysApplication.getInstance().analyticsClient.trackEvent(
                "FanCommentPortraitBoostMenuItemTap", props);
            activity.showLoading(true);
            break;
          // Falls through to the cancel case, so loading is hidden after any failure.
          case onFail:
            if (props != null && props.containsKey("isNoCredit"))
              notifyDataSetChanged();
          case onCancel:
            activity.showLoading(false);
            break;
        }
      }
    };

    // Place Top 3 of Boost
    int top3 = BoostUtils.getMaxBoost();
    // Same flow as the first-place listener, used for the top amount from getMaxBoost.
    BoostListener boostListener3 = top3 <= 0 ? null : new BoostListener() {
      @Override
      public void onBoostCompleted(int newRank) {
        int originalRank = superStarBean.rank;
        int rank = feedData.getBoostEntries().indexOf(superStarBean) + 1;
        new StringBuilder("originalRank: ").append(originalRank).append(", newRank: ").append(rank);
        if (!(originalRank == 0 || rank < originalRank)) {
          notifyDataSetChanged();
        } else {
          if (selectedPosition > comments.size()) {
            selectedPosition += originalRank - rank;
          }
          updateSuperRanks(rank, originalRank);
        }
        if (superStarBean.userId == SysApplication.userId)
          activity.updateStarCount(superStarBean.boostCount);
        activity.scrollToPosition(selectedPosition);
        activity.showLoading(false);
        ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
        showOptionMenu(optionLayout, commentLayout, superStarBean);
      }

      @Override
      public void onStatusChanged(BoostStatus status, HashMap<String, Object> props) {
        switch (status) {
          case onClick:
            SysApplication.getInstance().analyticsClient.trackEvent(
                "FanCommentPortraitBoostMenuItemTap", props);
            activity.showLoading(true);
            break;
          case onFail:
            if (props != null && props.containsKey("isNoCredit"))
              notifyDataSetChanged();
          case onCancel:
            activity.showLoading(false);
            break;
        }
      }
    };

    // The plain superstar action. Unlike the other two listeners, it tracks long presses and shows
    // loading when the API call starts.
    BoostListener superStarListener = new BoostListener() {
      @Override
      public void onBoostCompleted(int resultCount) {
        int originalRank = superStarBean.rank;
        int rank = feedData.getBoostEntries().indexOf(superStarBean) + 1;

        new StringBuilder("originalRank: ").append(originalRank)
            .append(", newRank: ").append(rank);
        if (!(originalRank == 0 || rank < originalRank)) {
          notifyDataSetChanged();
        } else {
          // Shift the selection when it lies behind the superstar entries
          if (selectedPosition > comments.size()) {
            // The selection only moves when it lies past the comment rows, that is, on the
            // SuperBar or a superstar row.
            int diff = originalRank - rank;
            selectedPosition += diff;
          }

          updateSuperRanks(rank, originalRank);
        }
        if (superStarBean.userId == SysApplication.userId)
          activity.updateStarCount(superStarBean.boostCount);
        activity.scrollToPosition(selectedPosition);
        activity.showLoading(false);
        ToastUtil.makeToast(activity, R.string.boost_completed,
            Toast.LENGTH_SHORT).show();
        showOptionMenu(optionLayout, commentLayout, superStarBean);
      }

      @Override
      public void onStatusChanged(BoostStatus status, HashMap<String, Object> props) {
        switch (status) {
          // A released long press is tracked as its own event, with no loading change.
          case onReleaseLongPress:
            SysApplication.getInstance().analyticsClient.trackEvent(
                "FanCommentPortraitBoostMenuItemPress", props);
            break;
          // No break: a tap is tracked and then falls into the API-start case, which shows the
          // loading indicator.
          case onClick: {
            SysApplication.getInstance().analyticsClient.trackEvent(
                "FanCommentPortraitBoostMenuItemTap", props);
          }
          case onCallApiStart: {
            activity.showLoading(true);
            break;
          }
          case onFail:
            if (props != null && props.containsKey("isNoCredit"))
              notifyDataSetChanged();
          case onCancel: {
            activity.showLoading(false);
            break;
          }
        }
      }
    };

    // The manager receives each listener alongside its amount, so a null listener goes with a
    // zero-or-less amount.
    FanFeedBoostManager.getInstance().showBoostButtons(activity,
        superStarBean, optionLayout, commentLayout, index,
        boostListener, top3, boostListener3, superStarListener);
  }

  /**
   * Expands the superstar rows by up to three more of the first 20 boost entries, inserts them
   * right under the SuperBar, and returns whether more remain. With 8 entries and 3 rows, entries
   * 3 to 5 are added, giving 6 rows and true; the next call adds 2, giving 8 and false.
   */
  @Override
  public final boolean isOptionVisible() {

    if (feedData == null || feedData.getBoostEntries() == null)
      return false;
    List<BoostEntry> fullList = feedData
        .getBoostEntries();
    int remainingCount = fullList.size();
    if (remainingCount > 20)
      remainingCount = 20;
    int startIndex = superStars.size();
    if (remainingCount > startIndex) {
      int size = startIndex + MAX_PLACE_SUPER_COUNT;
      if (size > remainingCount)
        size = remainingCount;
      // The batch comes back reversed and goes to the front of superStars, because lower ranks sit
      // nearer the bar.
      List<BoostEntry> superList = prepareSuperStars(startIndex + 1,
          fullList.subList(startIndex, size));
      int insertCount = superList.size();

      // This is the SuperBar's position. New rows go right after it, and a selection past the bar
      // moves down by the number inserted.
      int insertIndex = comments.size() + 1;
      if (selectedPosition > insertIndex) {
        selectedPosition += insertCount;
      }
      superStars.addAll(0, superList);
      notifyItemRangeInserted(insertIndex + 1, insertCount);
      startIndex += insertCount;
    }
    // Tracks the post id together with the number of rows now shown.
    SysApplication
        .getInstance()
        .analyticsClient
        .trackProperty("CommentMoreTap",
            new Property().withPostState(feedData.id,
               startIndex));
    return startIndex < remainingCount;
  }

  /**
   * Collapses back to MAX_PLACE_SUPER_COUNT rows by removing from the front of superStars, which
   * holds the worst ranks, so the top three stay.
   */
  @Override
  public final void hideOptions() {

    int insertIndex = comments.size() + 1;
    int removeIndex = 0;
    int removeCount = 0;
    while (superStars.size() > MAX_PLACE_SUPER_COUNT) {
      superStars.remove(removeIndex);
      removeCount++;
    }
    // With 4 comments the bar sits at 5, and removing 3 rows clears positions 6 to 8. A selection
    // at 9 becomes 6, and one at 7 is cleared.
    if (selectedPosition > insertIndex + removeCount) {
      selectedPosition -= removeCount;
    } else if (selectedPosition > insertIndex) {
      selectedPosition = RecyclerView.NO_POSITION;
    }
    if (removeCount > 0)
      notifyItemRangeRemoved(insertIndex + 1, removeCount);
    // Tracked with 3 as the number of rows left shown.
    SysApplication
        .getInstance()
        .analyticsClient
        .trackProperty("CommentMoreTap",
            new Property().withPostState(feedData.id, 3));
  }

}
