package mobi.quarador.music.standard.architecture;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.model.FeedPost2;

/**
 * The artist feed for its observers: feedPosts is the list the feed page shows, postLiveData the
 * last post that changed. Each emission of feedPosts comes with updateType, which the feed page
 * reads and then resets: 1 first page, 2 older posts appended, 3 a post removed at
 * followedFeedPos, 4 postLiveData changed in place, 0 anything else. Posts opened outside the list
 * (deep links, tutorial) are kept by id as well.
 */
public class FeedPostsViewModel extends AndroidViewModel {

    public final MutableLiveData<List<FeedPost2>> feedPosts = new MutableLiveData<>();
    public final MutableLiveData<FeedPost2> postLiveData = new MutableLiveData<>();

    public int updateType;
    public int followedFeedPos = -1;
    public int selectedIndex = -1;
    public long updatedPostId;
    // Paging of the single-post and comment screens, reset when they start over
    public int pageIndex;
    public int pendingOffset;
    public int updateSource;

    private final Map<Long, FeedPost2> postsById = new HashMap<>();
    // Changes to the list are made on the main thread, after every list posted before them is
    // applied, so quick changes in a row each start from the one before.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FeedPostsViewModel(Application application) {
        super(application);
        feedPosts.setValue(new ArrayList<>());
    }

    /**
     * The post with postId: a kept one first, then the list; null when neither has it.
     */
    public FeedPost2 getPost(long postId) {
        synchronized (postsById) {
            FeedPost2 kept = postsById.get(postId);
            if (kept != null) {
                return kept;
            }
        }
        List<FeedPost2> list = feedPosts.getValue();
        if (list != null) {
            for (FeedPost2 post : list) {
                if (post != null && post.getPostId() != null && post.getPostId() == postId) {
                    return post;
                }
            }
        }
        return null;
    }

    /**
     * Keeps post for getPost without telling the observers.
     */
    public void cachePost(FeedPost2 post) {
        if (post == null || post.getPostId() == null) {
            return;
        }
        synchronized (postsById) {
            postsById.put(post.getPostId(), post);
        }
    }

    /**
     * Keeps post, replaces it in the list, and tells the observers of both.
     */
    public void updatePost(FeedPost2 post) {
        if (post == null || post.getPostId() == null) {
            return;
        }
        cachePost(post);
        postLiveData.postValue(post);
        mainHandler.post(() -> {
            List<FeedPost2> list = feedPosts.getValue();
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                FeedPost2 old = list.get(i);
                if (old != null && post.getPostId().equals(old.getPostId())) {
                    List<FeedPost2> updated = new ArrayList<>(list);
                    updated.set(i, post);
                    updateType = 4;
                    updatedPostId = post.getPostId();
                    feedPosts.setValue(updated);
                    break;
                }
            }
        });
    }

    /**
     * Keeps the post of the list with postId, so it can be found while the list reloads.
     */
    public void selectPost(long postId) {
        cachePost(getPost(postId));
    }

    /**
     * Drops post; the feed page removes the row at selectedIndex.
     */
    public void markRemoved(FeedPost2 post) {
        if (post == null) {
            return;
        }
        synchronized (postsById) {
            postsById.remove(post.getPostId());
        }
        int removedIndex = selectedIndex;
        mainHandler.post(() -> {
            List<FeedPost2> list = feedPosts.getValue();
            List<FeedPost2> updated = list == null ? new ArrayList<>() : new ArrayList<>(list);
            updated.remove(post);
            updateType = 3;
            followedFeedPos = removedIndex;
            feedPosts.setValue(updated);
        });
    }

    /**
     * Forgets every post, before the feed is loaded again.
     */
    public void clearData() {
        synchronized (postsById) {
            postsById.clear();
        }
        feedPosts.postValue(new ArrayList<>());
    }
}
