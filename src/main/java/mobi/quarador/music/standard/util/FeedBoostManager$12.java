package mobi.quarador.music.standard.util;

import io.swagger.client.feed.model.FeedPostMe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.escapexAPI.model.ApiResponse;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ReplyChangeEvent;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * Result of a boost request. On success it updates credit, the entry, the cached post and its
 * boost list, and broadcasts the change. Both success and error paths clear isBoostRunning.
 */
final class FeedBoostManager$12 implements ApiCallback {
    final FeedBoostManager boostManager;
    final int starCount;
    final BoostEntry entry;
    final BoostListener listener;

    FeedBoostManager$12(final FeedBoostManager boostManager, final int starCount, final BoostEntry entry, final BoostListener listener) {
        this.boostManager = boostManager;
        this.starCount = starCount;
        this.entry = entry;
        this.listener = listener;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        // A response of any other type is handled as an error.
        if (!(o instanceof ApiResponse)) {
            this.onError(null);
            return;
        }
        final ApiResponse apiResponse = (ApiResponse)o;
        SysApplication.getInstance().creditViewModel.updateCredit(apiResponse.credit);
        // entry.boostCount becomes the running total here. For example, 5 earlier plus starCount 3
        // gives 8.
        this.entry.boostCount += this.starCount;
        final FeedPost2 post = SysApplication.getInstance().postCache.get(this.entry.postId);
        if (post != null) {
            post.setSuperstarCount(post.getSuperstarCount().intValue() + this.starCount);
            // the signed-in user's own boost total is tracked on the post's "me" part
            if (this.entry.userId == SysApplication.currentUserId) {
                if (post.getMe() == null) {
                    final FeedPostMe me = new FeedPostMe();
                    me.setBoosted(this.starCount);
                    post.setMe(me);
                } else {
                    post.getMe().setBoosted(post.getMe().getBoosted().intValue() + this.starCount);
                }
            }
            List<BoostEntry> entries = post.getBoostEntries();
            boolean found = false;
            if (entries != null) {
                for (final BoostEntry existing : entries) {
                    if (existing.userId == this.entry.userId) {
                        // The total from entry is copied rather than added, so the existing entry
                        // reads 8, not 5 + 8.
                        existing.boostCount = this.entry.boostCount;
                        found = true;
                        break;
                    }
                }
            } else {
                entries = new ArrayList<>();
            }
            if (!found) {
                entries.add(this.entry);
            }
            BoostUtils.sortBoostEntries(entries, false);
            SysApplication.getInstance().notifyBoostChanged(0, post.getPostId().longValue(), this.entry.userId, this.entry);
            // The mutated post is written back to the cache after the list is sorted.
            SysApplication.getInstance().postCache.put(post);
        }
        // This is posted even when the post was not cached, so listeners still get the new total.
        EventBus.getDefault().post(new ReplyChangeEvent(this.entry.postId, this.entry.userId, this.entry.boostCount));
        // The flag is cleared before onBoosted, so the listener can start another boost.
        this.boostManager.isBoostRunning = false;
        if (this.listener != null) {
            this.listener.onBoosted(this.starCount);
        }
    }
    
    @Override
    public final void onError(final Object o) {
        boolean b = false;
        if (o instanceof ApiResponse) {
            final ApiResponse apiResponse = (ApiResponse)o;
            // error code 32: not enough credit
            if (apiResponse.errorCode == 32) {
                SysApplication.getInstance().creditViewModel.updateCredit(apiResponse.credit);
                b = true;
            }
        }
        // Every error clears the flag, or later boosts would be blocked.
        this.boostManager.isBoostRunning = false;
        if (this.listener != null) {
            HashMap<String, Object> hashMap;
            // Only error code 32 adds isNoCredit. Any other failure passes a null map.
            if (b) {
                hashMap = new HashMap<String, Object>();
                hashMap.put("isNoCredit", true);
            }
            else {
                hashMap = null;
            }
            this.listener.onStatus(BoostStatus.onFail, hashMap);
        }
    }
}
