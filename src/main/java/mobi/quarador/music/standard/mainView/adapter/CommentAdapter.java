/*
 * Drives the comment screen's RecyclerView as one flat list: a header row for the post, its plain
 * comments, an optional super-fans bar, then the featured boost entries. setPost rebuilds both
 * lists from the post, pulling the top boost entries first so their comment ids filter duplicates
 * out of the plain comments. onBindViewHolder wires the reply, translate, delete, block and
 * portrait actions back into this adapter. Expanding and collapsing the bar grows or shrinks the
 * featured list in steps of three. Boost, delete and translate callbacks call loadItemsUpTo,
 * removeComment and refreshComment to keep the rows, boostedPosition and the shared post in step.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.CommentList;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.CommentFansViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.CommentViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingLocal;

public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements CommentActionCallback {
	/**
	 * Set in onAttachedToRecyclerView; it is null until the adapter is attached.
	 */
	public RecyclerView recyclerView;
	/**
	 * Host activity reference for actions.
	 */
	public CommentActivity activity;
	/**
	 * All comments currently loaded.
	 */
	public List<FeedComment> comments = new ArrayList<>();
	/**
	 * Featured fan comments (boosted users).
	 */
	public List<BoostEntry> featuredItems = new ArrayList<>();
	/**
	 * Track shown comment IDs to avoid duplicates.
	 */
	public Set<Long> shownCommentIds = new HashSet<>();
	/**
	 * Number of featured items before the last rebuild.
	 */
	public int previousCount = 0;
	/**
	 * User ids of hidden fans, read once in the constructor. A comment by one of them gets no
	 * reply, thread or see-more actions.
	 */
	private Set<Long> blockedUserIds;
	/**
	 * Post whose comments are shown.
	 */
	public FeedPost2 post;
	public NotzzCommentViewHolder commentHolder;
	/**
	 * Currently highlighted layout.
	 */
	private View highlightedLayout;
	/**
	 * Together with highlightedLayout, this holds the two views last handed to showBoostMenu;
	 * FanFeedBoostManager resets them when another row is highlighted.
	 */
	private View highlightedOptions;
	private TranslationUtil translationUtil;

	public CommentAdapter(CommentActivity activity) {
		this.blockedUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();
		this.activity = activity;
		updateTagging();
		this.translationUtil = SysApplication.getInstance().getTranslationUtil();
	}

	/**
	 * Position whose boost menu is open (-1 if none).
	 */
	public int boostedPosition = -1;
	/**
	 * Flag to show/hide the super fans bar.
	 */
	public boolean showSuperBar;
	/**
	 * Whether there are more than three boost entries.
	 */
	private boolean hasMoreTopComments;

	/**
	 * Resets the previously highlighted pair before remembering the new one, so only one row keeps
	 * its boost buttons open. Passing the same pair again does nothing.
	 */
	private void updateHighlight(View layout, View options) {
		if (this.highlightedLayout == layout && this.highlightedOptions == options) return;
		FanFeedBoostManager.getInstance().resetButtons(this.highlightedLayout, this.highlightedOptions);
		this.highlightedLayout = layout;
		this.highlightedOptions = options;
	}

	/**
	 * Returns up to three entries from the post's boost list, or up to previousCount when that is
	 * larger, in reverse order. A null post or an empty list yields an empty list and leaves
	 * showSuperBar unchanged.
	 */
	public final List<BoostEntry> loadFeaturedItems(FeedPost2 post) {
		List<BoostEntry> items = new ArrayList<>();
		if (post == null) return items;
		List<BoostEntry> bar = post.getBoostEntries();
		if (bar != null && bar.size() > 0) {
			showSuperBar = true;
			hasMoreTopComments = bar.size() > 3;
			items.addAll(takeTopItems(1, bar));
		}
		return items;
	}

	/**
	 * Builds a placeholder comment with id 0 and a fixed message for a booster who has no real
	 * comment. Rows with id 0 get no reply or delete actions, and removeComment ignores them.
	 */
	public static FeedComment createStarComment(long postId, long userId, String displayName, String portraitUrl, boolean isOg) {
		FeedComment comment = new FeedComment();
		comment.postId(postId);
		comment.commentId(0L);
		comment.context(new FeedMessageContext().message("\u2b50\ufe0f"));
		comment.author(new FeedStarUser().userId(userId).displayName(displayName).portraitUrl(portraitUrl).superFan(isOg));
		return comment;
	}

	/**
	 * Copies the first min(size, max(previousCount, 3)) entries and gives each one a comment. An
	 * entry without a comment gets a placeholder; otherwise its name, portrait and super-fan flag
	 * are refreshed from the comment's author. Each entry is inserted at index 0, so [A, B, C]
	 * comes back as [C, B, A] and the top entry ends up on the bottom row.
	 */
	private List<BoostEntry> takeTopItems(int source, List<BoostEntry> entries) {
		List<BoostEntry> result = new ArrayList<>();
		if (entries == null) return result;
		int count = entries.size();
		int needAtLeast = this.previousCount > 3 ? this.previousCount : 3;
		if (count > needAtLeast) count = needAtLeast;

		for (int i = 0; i < count; i++) {
			BoostEntry entry = entries.get(i);
			FeedComment comment = entry.comment;
			if (comment == null) {
				comment = createStarComment(entry.postId, entry.userId, entry.displayName, entry.portraitUrl, entry.superFan);
				entry.setComment(comment);
			} else {
				FeedStarUser author = comment.getAuthor();
				if (author != null) {
					entry.displayName = author.getDisplayName();
					entry.portraitUrl = author.getPortraitUrl();
					entry.superFan = author.getSuperFan();
				}
			}
			// Only the first load (source 1) records ids, and at most three of them; filterShown
			// then keeps these out of the plain comment list.
			if (source == 1 && this.shownCommentIds.size() < 3) {
				this.shownCommentIds.add(comment.getCommentId());
			}
			result.add(0, entry);
		}
		return result;
	}

	public final List<FeedComment> getComments(FeedPost2 post) {
		List<FeedComment> result = new ArrayList<>();
		if (post == null) return result;
		List<FeedComment> filtered = filterShown(post.comments);
		result.addAll(filtered);
		return result;
	}

	/**
	 * Keeps the items whose id is not in shownCommentIds, in their original order; null input
	 * gives an empty list.
	 */
	public final List<FeedComment> filterShown(List<FeedComment> items) {
		List<FeedComment> result = new ArrayList<>();
		if (items == null) return result;

		for (FeedComment item : items) {
			if (!this.shownCommentIds.contains(item.getCommentId())) {
				result.add(item);
			}
		}
		return result;
	}

	public final void updateTagging() {
		UserTaggingLocal.INSTANCE.updateData(this.comments, this.featuredItems);
	}

	public final void setPost(FeedPost2 newPost) {
		this.post = newPost;
		rebuildItems();
	}

	/**
	 * The order of steps matters. shownCommentIds is cleared and refilled by loadFeaturedItems
	 * before getComments filters against it. previousCount is taken before featuredItems is
	 * cleared, so an expanded featured list can keep its length across the rebuild.
	 */
	private void rebuildItems() {
		this.shownCommentIds.clear();
		this.previousCount = this.featuredItems.size();
		this.featuredItems.clear();

		List<BoostEntry> featured = loadFeaturedItems(this.post);
		this.featuredItems.addAll(featured);

		this.comments.clear();
		List<FeedComment> newComments = getComments(this.post);
		this.comments.addAll(newComments);
		updateTagging();

		notifyDataSetChanged();
	}

	/**
	 * Reloads featuredItems without clearing shownCommentIds or touching the plain comments.
	 */
	private void refreshFeatured() {
		this.featuredItems.clear();
		List<BoostEntry> featured = loadFeaturedItems(this.post);
		this.featuredItems.addAll(featured);
		notifyDataSetChanged();
	}

	/**
	 * Gives every boost entry from index start to end a comment, using a placeholder where one is
	 * missing, with end clamped to the last index. Example: newRank 2 and originalRank 5, with ten
	 * entries, fill indices 2 to 5. If end falls inside featuredItems, the list is only re-sorted;
	 * otherwise it is rebuilt from the post.
	 */
	public final void loadItemsUpTo(int start, int end) {
		List<BoostEntry> entries = this.post.getBoostEntries();
		int maxIndex = entries.size() - 1;
		if (end > maxIndex) end = maxIndex;

		for (int i = start; i <= end; i++) {
			BoostEntry entry = entries.get(i);
			if (entry.comment == null) {
				FeedComment comment = createStarComment(entry.postId, entry.userId, entry.displayName, entry.portraitUrl, entry.superFan);
				entry.setComment(comment);
			}
		}

		if (end > 0 && end < this.featuredItems.size()) {
			BoostUtils.sortEntries(this.featuredItems, true);
			notifyDataSetChanged();
		} else {
			refreshFeatured();
		}
	}

	/**
	 * Turns a removed comment into a placeholder in place, so every list holding the same object,
	 * such as a BoostEntry, now shows the booster without the deleted text.
	 */
	private static void resetComment(FeedComment comment) {
		if (comment == null) return;
		comment.commentId(0L).replyCount(0).topReplies(null);
		FeedMessageContext context = comment.getContext();
		if (context != null) {
			context.setMessage("\u2b50\ufe0f");
			context.setMacroArguments(null);
		}
	}

	/**
	 * Removes a deleted comment from the adapter and from the post, turns any boost entry's copy
	 * into a placeholder, then publishes the post through feedPostsViewModel. This method does not
	 * notify the RecyclerView itself.
	 */
	final void removeComment(FeedComment toRemove) {
		if (toRemove == null) return;
		Long removeId = toRemove.getCommentId();
		if (removeId == null || removeId.longValue() < 1L) return;

		Iterator<FeedComment> iterator = this.comments.iterator();
		while (iterator.hasNext()) {
			if (removeId.equals(iterator.next().getCommentId())) {
				iterator.remove();
				break;
			}
		}

		// Each removal loop stops right after it removes an item, which keeps these for-each loops
		// from throwing ConcurrentModificationException.
		for (FeedComment top : this.post.getTopComments()) {
			if (removeId.equals(top.getCommentId())) {
				this.post.getTopComments().remove(top);
				break;
			}
		}

		for (FeedComment all : this.post.comments) {
			if (removeId.equals(all.getCommentId())) {
				this.post.comments.remove(all);
				break;
			}
		}

		// The counts drop by the comment plus its replies: a comment with 3 replies lowers both
		// counts by 4.
		this.post.setCommentCount(this.post.getCommentCount() - 1 - toRemove.getReplyCount());
		this.post.setEngagementCount(this.post.getEngagementCount() - 1 - toRemove.getReplyCount());

		for (int i = 0; i < this.featuredItems.size(); i++) {
			FeedComment current = this.featuredItems.get(i).comment;
			if (removeId.equals(current.getCommentId())) {
				this.featuredItems.get(i).commentId = 0L;
				resetComment(current);
				break;
			}
		}

		for (int i = 0; i < this.post.getBoostEntries().size(); i++) {
			FeedComment current = this.post.getBoostEntries().get(i).comment;
			if (current != null && removeId.equals(current.getCommentId())) {
				this.post.getBoostEntries().get(i).commentId = 0L;
				resetComment(current);
				break;
			}
		}

		BoostEntry mySuper = this.activity.getMySuperstar2();
		if (mySuper != null) {
			mySuper.commentId = 0L;
			FeedComment super2 = mySuper.comment;
			if (super2 != null && removeId.equals(super2.getCommentId())) {
				resetComment(super2);
			}
		}

		SysApplication.getInstance().feedPostsViewModel.updatePost(this.post);
	}

	@Override
	public final int getItemCount() {
		int commentCount = this.comments == null ? 0 : this.comments.size();
		int featuredCount = this.featuredItems == null ? 0 : this.featuredItems.size();
		// Header, plus comments, plus the optional bar, plus featured entries. Example: 2
		// comments, a shown bar and 3 featured entries give 7 rows: 0 header, 1–2 comments, 3 bar,
		// 4–6 featured.
		return commentCount + featuredCount + (this.showSuperBar ? 1 : 0) + 1;
	}

	@Override
	public final int getItemViewType(int position) {
		// Types are 0 header, 1 comment, 2 super-fans bar and 3 featured entry. These ranges must
		// match getItem and getItemCount.
		if (position == 0) return 0;
		int commentCount = this.comments == null ? 0 : this.comments.size();
		if (this.showSuperBar && position == commentCount + 1) return 2;
		if (position > commentCount + (this.showSuperBar ? 1 : 0)) return 3;
		return 1;
	}

	/**
	 * Maps a position to the post (position 0), a FeedComment or a BoostEntry; the bar row and
	 * out-of-range positions give null. In the 7-row example, position 4 gives adjusted 3, then 3
	 * − 2 = 1, minus 1 for the bar = featured index 0.
	 */
	public final Object getItem(int position) {
		if (position < 0) return null;
		if (position == 0) return this.post;

		int adjusted = position - 1;
		int commentCount = this.comments.size();
		if (adjusted < commentCount) return this.comments.get(adjusted);

		int featuredIndex = adjusted - commentCount;
		if (this.showSuperBar) featuredIndex--;

		if (featuredIndex >= 0 && featuredIndex < this.featuredItems.size()) {
			return this.featuredItems.get(featuredIndex);
		}
		return null;
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so they change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public final void onAttachedToRecyclerView(RecyclerView recycler) {
		super.onAttachedToRecyclerView(recycler);
		this.recyclerView = recycler;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// Types 1 and 3 share one holder and layout, but RecyclerView recycles them in separate
		// pools.
		switch (type) {
			case 0:
				return new CommentViewHolder(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_header_layout, parent, false));
			case 1:
				return new NotzzCommentViewHolder(this,
						LayoutInflater.from(parent.getContext()).inflate(R.layout.notzz_comment_item, parent, false));
			case 2:
				return new CommentFansViewHolder(this,
						LayoutInflater.from(parent.getContext()).inflate(R.layout.notzz_comment_super_bar, parent, false));
			case 3:
				return new NotzzCommentViewHolder(this,
						LayoutInflater.from(parent.getContext()).inflate(R.layout.notzz_comment_item, parent, false));
			default:
				throw new RuntimeException("there is no type that matches the type " + type + " + make sure your using types correctly");
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position == 0) {
			SysApplication.getInstance();
		}

		// Comment rows and featured rows share this branch. Because holders are recycled, each
		// listener below is either set or cleared on every bind.
		if (holder instanceof NotzzCommentViewHolder) {
			Object item = getItem(position);
			if (item == null) return;

			NotzzCommentViewHolder vh = (NotzzCommentViewHolder) holder;
			FeedComment comment;
			BoostEntry entry;
			if (item instanceof BoostEntry) {
				entry = (BoostEntry) item;
				comment = entry.comment;
				if (comment == null) return;
				// Ranks count up from the bottom: with 7 rows, position 6 is rank 1 and position 4
				// is rank 3. The boost listeners read this value as the original rank.
				entry.rank = getItemCount() - position;
				vh.bindBoost(entry, this.activity.editText);
			} else {
				if (!(item instanceof FeedComment)) return;
				comment = (FeedComment) item;
				FeedStarUser author = comment.getAuthor();
				// A plain comment looks up its author's boost entry in the cache, and the result
				// can be null.
				entry = SysApplication.getInstance().getFeedCacheEntry(0,
						comment.getPostId(), author != null ? author.getUserId() : 0L);
				vh.bindComment(comment, this.activity.editText);
			}

			View commentLayout = vh.commentLayout;
			LinearLayout boostLayout = vh.superStarOptionLayout;
			ImageView icon = vh.iconImageView;
			FeedStarUser author = comment.getAuthor();
			String name = author == null ? "" : author.getDisplayName();
			long userId = author == null ? 0L : author.getUserId();
			boolean isArtist = author != null && author.getArtist();

			// entryDbUserId is 0 when there is no entry or the author has no name, which turns off
			// both canBoost and isCurrentUser.
			long entryDbUserId = (entry == null || TextUtils.isEmpty(name)) ? 0L : entry.userId;
			boolean canBoost = !isArtist && entryDbUserId > 0 && entry.boostCount > 0;
			boolean isCurrentUser = entryDbUserId > 0 && entryDbUserId == SysApplication.userId;

			if (canBoost) {
				entry.displayName = name;
				// Reopens the menu on the row that had it open and resets the buttons on any other
				// row, since this recycled view may have shown another row's menu.
				if (position == this.boostedPosition) {
					showBoostMenu(boostLayout, commentLayout, entry, position);
				} else {
					FanFeedBoostManager.getInstance().resetButtons(boostLayout, commentLayout);
				}
			}

			icon.setOnClickListener(new PortraitTapListener(this, comment, isArtist, canBoost, isCurrentUser, boostLayout, commentLayout, position, entry));

			TextView reply = vh.replyButton;
			// Reply, see-more and thread taps exist only for real comments (id not 0) whose author
			// is not a hidden fan. Artist authors open the thread without mention extras.
			if (comment.getCommentId() != 0L && !this.blockedUserIds.contains(userId)) {
				reply.setVisibility(View.VISIBLE);
				reply.setOnClickListener(v -> {
					AmplitudeTracker.getInstance();
					AmplitudeTracker.logEvent("Mentioned_In_Feed_Page_Comment", "Auto_Mentioned");
					AmplitudeTracker.getInstance();
					AmplitudeTracker.flush();
					Navigator.openFeedReplyForComment(this.activity, comment, isArtist ? null : new ExtraMap()
							.add("mentionUserId", userId).add("mentionName", name));
				});

				vh.bindReplyMore(comment.getReplyCount(), v -> {
					AmplitudeTracker.getInstance();
					AmplitudeTracker.logEvent("Mentioned_In_Feed_Page_Comment", "Auto_Mentioned");
					AmplitudeTracker.getInstance();
					AmplitudeTracker.flush();
					Navigator.openFeedReplyForComment(this.activity, comment, isArtist ? null : new ExtraMap()
							.add("mentionUserId", userId).add("mentionName", name));
				});

				commentLayout.setOnClickListener(v -> {
					SysApplication.getInstance().analyticsClient.track("CommentThreadTap", new Property()
							.withPostId(this.post.getPostId())
							.withCommentId(comment.getCommentId()));
					vh.hideOptions();
					Navigator.openFeedReplyForComment(this.activity, comment, isArtist ? null : new ExtraMap()
							.add("mentionUserId", userId).add("mentionName", name));
				});
			} else {
				reply.setVisibility(View.GONE);
				vh.bindReplyMore(0, null);
				commentLayout.setOnClickListener(null);
			}

			// Each bind clears the translating state, and refreshComment relies on this to end the
			// state set below.
			vh.setTranslating(false);
			vh.setTranslateText(
					comment.getContext().getTranslationToggle() ?
							this.activity.getString(R.string.OriginalTap) :
							this.activity.getString(R.string.TranslationTap));

			vh.setTranslateListener(v -> {
				long commentId = comment.getCommentId();
				FeedMessageContext context = comment.getContext();
				Property property = new Property();

				// There are three cases. With no translation yet, one is fetched through
				// TranslationCallback; a cached translation is simply toggled on; a shown
				// translation is toggled back to the original. Every tap is tracked with the
				// resulting status.
				if (!context.getTranslationToggle()) {
					if (context.getTranslatedMessage() == null) {
						vh.setTranslating(true);
						this.translationUtil.translateSingleComment(comment, new TranslationCallback(this, context, comment), comment.getCommentId());
					} else {
						context.setTranslationToggle(true);
						refreshComment(comment.getCommentId());
					}
					property.withStatus("Translation");
				} else {
					context.setTranslationToggle(false);
					refreshComment(comment.getCommentId());
					property.withStatus("Original");
				}

				String locale = context.getLocale();
				if (!TextUtils.isEmpty(locale)) {
					property.withLanguage(locale);
				}
				property.withContextId(commentId);
				property.withPostIdValue(comment.getPostId());
				SysApplication.getInstance().analyticsClient.track("CommentTranslateTap", property);
			});

			boolean isArtistUser = SysApplication.getInstance().isArtist();
			// Delete and block are offered to the comment's author or to an artist user, and never
			// for placeholders (id 0).
			boolean showDelete = ((author != null && SysApplication.userId == author.getUserId()) || isArtistUser)
					&& comment.getCommentId() > 0L;

			LinearLayout deleteBtn = vh.deleteLayout;
			LinearLayout blockBtn = vh.blockLayout;
			if (showDelete) {
				// Delete sends the request without blocking and removes the comment locally at
				// once.
				deleteBtn.setOnClickListener(v -> {
					vh.hideOptions();
					sendBlock(comment.getCommentId(), false, null);
					removeComment(comment);
				});
				blockBtn.setOnClickListener(v -> {
					String spam = this.activity.getString(R.string.feed_block_spam);
					String abusive = this.activity.getString(R.string.feed_block_abusive);
					DialogUtil.showTwoButtonDialog(this.activity, this.activity.getString(R.string.feed_block_message),
							spam, abusive, new BlockCallback(this, spam, abusive, vh, comment));
				});
			} else {
				deleteBtn.setOnClickListener(null);
				blockBtn.setOnClickListener(null);
			}

		} else if (holder instanceof CommentFansViewHolder) {
			CommentFansViewHolder bar = (CommentFansViewHolder) holder;
			// The bar can expand while fewer than min(boost entries, 20) are featured: for
			// example, 10 entries with 3 featured gives true.
			List<BoostEntry> entries = this.post.getBoostEntries();
			int totalBoosts = entries.size();
			int displayLimit = totalBoosts > 20 ? 20 : totalBoosts;
			boolean canExpand = displayLimit > this.featuredItems.size();
			bar.setExpanded(canExpand);
			bar.setButtonVisible(this.hasMoreTopComments);
			bar.setCommentTime(this.activity.commentsMessage);
			bar.setStarUserTime(this.activity.starUsersMessage);
		} else if (holder instanceof CommentViewHolder) {
			CommentViewHolder vh = (CommentViewHolder) holder;
			if (this.post != null) {
				// See-more is shown while the activity has not reported the end and the engagement
				// count exceeds the number of loaded comments.
				boolean hasMore = !CommentActivity.noMoreComments && this.post.getEngagementCount() > this.post.comments.size();
				vh.setSeeMoreVisible(hasMore);
				vh.loadDefaultIcon();
				vh.setTime(this.post.getCreatedAt());

				String displayName = this.activity.getString(R.string.notzz_name);
				if (this.post.getSubscriberOnly()) {
					displayName = displayName + " " + this.activity.getString(R.string.FeedSuperArticlePrefix);
				}

				TextView messageView = vh.commentMessage;
				FeedMessageContext context = this.post.getContext();
				String message = context.getMessage();
				// The translation replaces the message only when it is toggled on and non-empty;
				// pinned posts also get a pin prefix.
				if (!TextUtils.isEmpty(context.getTranslatedMessage()) && context.getTranslationToggle()) {
					message = context.getTranslatedMessage();
				}

				if (this.post.getPinned()) {
					message = "📌" + (message == null ? "" : message);
				}

				messageView.setText(F2FUtil.getInstance().buildMacroMessage(
						displayName, message, context.getMacroArguments(), this.activity.editText));
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * A tap on a comment's portrait: a booster's row toggles its boost menu, the current user's
	 * own row boosts at once.
	 */
	static void onPortraitTap(CommentAdapter adapter, FeedComment comment, boolean isArtist, boolean canBoost, boolean isCurrentUser,
							  View boostLayout, View commentLayout, int position, BoostEntry entry, View tapped) {
		// The tracked type is admin for artists, unboosted when the row neither boosts nor belongs
		// to the current user, and boosted otherwise.
		SysApplication.getInstance().analyticsClient.track("CommentPortraitTap", new Property()
				.withPostId(adapter.post.getPostId())
				.withCommentId(comment.getCommentId())
				.withType(isArtist ? Property.PortraitBoostType.admin.toString() :
						(!canBoost && !isCurrentUser) ? Property.PortraitBoostType.unboosted.toString() : Property.PortraitBoostType.boosted.toString()));

		if (canBoost) {
			// A second tap closes the open menu.
			if (boostLayout.getVisibility() == View.VISIBLE) {
				adapter.boostedPosition = -1;
				FanFeedBoostManager.getInstance().resetButtons(boostLayout, commentLayout);
			} else {
				// Remembers the row so that onBindViewHolder reopens the menu after the view is
				// recycled.
				adapter.boostedPosition = position;
				adapter.showBoostMenu(boostLayout, commentLayout, entry, position);
			}
		} else if (isCurrentUser) {
			// For the current user's own row that is not boostable here, one boost is sent
			// directly.
			adapter.boost(entry, position);
		}
	}

	@Override
	public final boolean isOptionVisible() {
		// Despite its name, this expands the featured list. It adds up to three more boost
		// entries, never going past 20 in total, and returns whether more remain.
		if (this.post == null || this.post.getBoostEntries() == null) return false;
		List<BoostEntry> entries = this.post.getBoostEntries();
		int totalBoosts = entries.size();
		if (totalBoosts > 20) totalBoosts = 20;

		int currentCount = this.featuredItems.size();
		if (totalBoosts > currentCount) {
			// Example: with 10 entries and 3 featured, subList(3, 6) yields three entries, which
			// takeTopItems reverses and which are then placed at the front of featuredItems, just
			// after the bar; 6 < 10, so it returns true. Source is above 1 once any entry is
			// featured, so no ids are recorded here.
			int nextEnd = currentCount + 3;
			int limit = nextEnd > totalBoosts ? totalBoosts : nextEnd;
			List<BoostEntry> newItems = takeTopItems(currentCount + 1, entries.subList(currentCount, limit));
			int added = newItems.size();
			// Featured rows start at comments + 2 (after the header and bar), so the inserted
			// range starts at firstNewPos + 1. An open menu further down moves by the number of
			// rows added.
			int firstNewPos = this.comments.size() + 1;

			if (this.boostedPosition > firstNewPos) {
				this.boostedPosition += added;
			}

			this.featuredItems.addAll(0, newItems);
			notifyItemRangeInserted(firstNewPos + 1, added);
			currentCount += added;
		}

		SysApplication.getInstance().analyticsClient.track("CommentMoreTap", new Property()
				.withPostState(this.post.getPostId(), currentCount));
		return currentCount < totalBoosts;
	}

	@Override
	public final void hideOptions() {
		// Collapses back to three featured entries by dropping from the front, where the expanded,
		// lower-ranked entries sit.
		int firstOldPos = this.comments.size() + 1;
		int shift = 0;
		while (this.featuredItems.size() > 3) {
			this.featuredItems.remove(0);
			shift++;
		}

		// Example: with 2 comments and 6 featured, shift 3 removes rows 4–6. An open menu at row 8
		// moves to row 5, and one at rows 4–6 is closed (-1).
		if (this.boostedPosition > firstOldPos + shift) {
			this.boostedPosition -= shift;
		} else if (this.boostedPosition > firstOldPos) {
			this.boostedPosition = -1;
		}

		if (shift > 0) {
			notifyItemRangeRemoved(firstOldPos + 1, shift);
		}

		SysApplication.getInstance().analyticsClient.track("CommentMoreTap", new Property()
				.withPostState(this.post.getPostId(), 3));
	}

	/**
	 * Ids of 0 or less (placeholders) are never sent. Delete and block both use the delete
	 * endpoint, with blocking adding the blockUser flag and reason, and the result is ignored.
	 */
	final void sendBlock(long commentId, boolean blockUser, String reason) {
		if (commentId <= 0L) return;

		Map<String, String> params = new HashMap<>();
		params.put("commentId", String.valueOf(commentId));
		if (blockUser) {
			params.put("blockUser", String.valueOf(blockUser));
			params.put("blockReason", reason);
		}

		EscapexApi.deleteComment(params, new EmptyApiCallback(this));
	}

	/**
	 * Searches both lists. A plain row is notified at i + 1 (after the header), and a featured row
	 * at comments + i + 2 (after the header and bar).
	 */
	final void refreshComment(long commentId) {
		for (int i = 0; i < this.comments.size(); i++) {
			if (this.comments.get(i).getCommentId() == commentId) {
				notifyItemChanged(i + 1);
				break;
			}
		}
		for (int i = 0; i < this.featuredItems.size(); i++) {
			FeedComment current = this.featuredItems.get(i).comment;
			if (current != null && current.getCommentId() == commentId) {
				notifyItemChanged(this.comments.size() + i + 2);
				return;
			}
		}
	}

	/**
	 * Boost an item at a given position.
	 * Called when the user taps their own portrait.
	 */
	public final void boost(BoostEntry entry, int position) {
		// On completion, the listener updates the boost count and scrolls back to position.
		FeedBoostManager.getInstance().sendBoostRequest(entry, 1,
				new BoostMenuListener(this, entry, position));
	}

	/**
	 * Clear the currently boosted position.
	 */
	public final void clearBoostedPosition() {
		int oldPos = this.boostedPosition;
		this.boostedPosition = -1;
		notifyItemChanged(oldPos);
	}

	/**
	 * Show quick-boost menu for a given item.
	 * Called when the user taps on the fan portrait.
	 */
	public final void showBoostMenu(View boostLayout, View highlightLayout, BoostEntry entry, int position) {
		if (this.highlightedLayout != boostLayout || this.highlightedOptions != highlightLayout) {
			updateHighlight(boostLayout, highlightLayout);
		}

		// The post must be a CommentList, or this cast throws ClassCastException.
		CommentList list = (CommentList) this.post;
		int currentRank = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(list), entry.userId, entry.boostCount);
		int credits = BoostUtils.getMaxBoost();

		// The click listener is passed only when getStarsToFirst is positive, and the press
		// listener only when getMaxBoost is positive. The full listener is always passed.
		FeedBoostManager.getInstance().bindBoostButtons(this.activity, entry,
				boostLayout, highlightLayout, currentRank,
				currentRank <= 0 ? null : new BoostMenuClickListener(this, entry), credits,
				credits > 0 ? new BoostMenuPressListener(this, entry) : null,
				new BoostMenuFullListener(this, entry));

		this.activity.scrollToItem(position);
	}

}
