/*
 * Processes the server reply to a boost request. On success it sets the user's credit from the
 * reply and adds this request's stars to the target's running total. It copies that total onto the
 * comment's user and meta, then updates the cached feed post's counts and its boost entries, saves
 * them and hands the post to the list view model. On error it refreshes credit when stars are
 * lacking, shows a toast chosen by the error code and reports onFail. Both paths clear the
 * manager's isBoostRunning flag.
 */
package mobi.quarador.music.standard.util;

import android.util.Log;
import android.widget.Toast;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedBoostResult;
import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentMeta;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

import org.json.JSONObject;

final class BoostResponseCallback implements ApiCallback {
    final FanFeedBoostManager manager;
    final BoostListener listener;
    final BoostEntry target;

    BoostResponseCallback(FanFeedBoostManager fanFeedBoostManager, BoostEntry boostEntry, BoostListener boostListener) {
        this.manager = fanFeedBoostManager;
        this.target = boostEntry;
        this.listener = boostListener;
    }

    @Override // mobi.quarador.music.api.ApiCallback
    public final void onSuccess(Object obj) {
        if (obj instanceof FanFeedBoostResult) {
            FanFeedBoostResult fanFeedBoostResult = (FanFeedBoostResult) obj;
            // The remaining credit from the reply replaces the app-wide value instead of being
            // computed locally.
            SysApplication.getInstance().creditViewModel.setCredit(fanFeedBoostResult.getRemainingStar().longValue());
            int intValue = fanFeedBoostResult.getSuperStarCount().intValue();
            // boostCount is this user's running total on the post, and intValue is only what this
            // request added. For example, 5 existing plus 3 gives 8, which is written to the
            // comment user.
            this.target.boostCount += intValue;
            FanFeedComment comment = this.target.fanFeedComment;
            if (comment != null) {
                FanFeedUser user = comment.getUser();
                if (user != null) {
                    user.setSuperstarCount(Integer.valueOf(this.target.boostCount));
                    // The self count in meta is set only when the comment's user is the signed-in
                    // user.
                    if (user.getMemberAppProfileId().longValue() == SysApplication.userId) {
                        FanFeedCommentMeta meta = comment.getMeta();
                        if (meta != null) {
                            meta.setSelfSuperstarCount(Integer.valueOf(this.target.boostCount));
                        }
                    }
                }
            }
            FanFeedBean findFanFeedBean = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(this.target.postId);
            if (findFanFeedBean != null) {
                // The post total always grows by the new stars. myStarCount grows only when the
                // boosted entry's user is the signed-in user.
                findFanFeedBean.starCount += intValue;
                if (this.target.userId == SysApplication.userId) {
                    findFanFeedBean.myStarCount += intValue;
                }
                List<BoostEntry> boostEntries = findFanFeedBean.getBoostEntries();
                boolean found = false;
                // The search matches entries by userId. Only the first match is updated, and it
                // receives the new running total, not the increment.
                Iterator<BoostEntry> it = boostEntries.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    BoostEntry next = it.next();
                    if (next.userId == this.target.userId) {
                        found = true;
                        next.boostCount = this.target.boostCount;
                        break;
                    }
                }
                // With no match, the target object itself is appended to the post's list.
                if (!found) {
                    boostEntries.add(this.target);
                }
                // Saving happens before the view model receives the updated post.
                BoostUtils.saveBoostEntries(boostEntries, false);
                SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(findFanFeedBean);
            }
            if (this.listener != null) {
                // The listener gets the increment, not the running total: 3 rather than 8 in the
                // example above.
                this.listener.onBoostCompleted(intValue);
            }
        } else if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onFail, null);
        }
        this.manager.isBoostRunning = false;
    }

    @Override // mobi.quarador.music.api.ApiCallback
    public final void onError(Object obj) {
        boolean isNoCredit = false;
        // Credit is refreshed and the no-credit flag set only for a FanFeedBoostResult whose
        // lackStar is above zero.
        if (obj instanceof FanFeedBoostResult && ((FanFeedBoostResult) obj).getLackStar().intValue() > 0) {
            SysApplication.getInstance().creditViewModel.setCredit(((FanFeedBoostResult) obj).getRemainingStar().longValue());
            isNoCredit = true;
        }
        // errorCode stays -1 when obj is null or its text is not JSON, and optInt gives 0 when the
        // key is missing. Both cases lead to the generic failure toast.
        int errorCode = -1;
        if (obj != null) {
            try {
                errorCode = new JSONObject(String.valueOf(obj)).optInt("error");
            } catch (Exception e) {
                Log.e(this.manager.tag, "callBoostAPI json parser: ", e);
            }
        }
        // 140001: the post no longer exists
        if (errorCode != 140001) {
            ToastUtil.makeToast(SysApplication.getInstance(), R.string.BoostFailToast, Toast.LENGTH_SHORT).show();
        } else {
            ToastUtil.makeToast(SysApplication.getInstance(), R.string.post_not_exist, Toast.LENGTH_SHORT).show();
        }
        // Here the flag is cleared before the listener is called, whereas onSuccess calls the
        // listener first.
        this.manager.isBoostRunning = false;
        if (this.listener != null) {
            // The extra map is sent only in the no-credit case; otherwise the listener receives
            // null.
            HashMap<String, Object> hashMap = null;
            if (isNoCredit) {
                hashMap = new HashMap<>();
                hashMap.put("isNoCredit", true);
            }
            this.listener.onStatusChanged(BoostStatus.onFail, hashMap);
        }
    }
}
