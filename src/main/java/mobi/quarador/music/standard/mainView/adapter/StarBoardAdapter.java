/*
 * Binds a ranked list of BoostEntry rows to a RecyclerView and lets the user boost one row through
 * buttons attached to that row's views. onBindViewHolder draws rank, avatar, name and score, and
 * calls boost for the row whose position matches the holder presenter's boostedPosition. boost
 * hands the row's views to FeedBoostManager or FanFeedBoostManager, chosen by feedType, which is
 * read from the launching Intent. The listeners given to those managers drive one shared progress
 * dialog. On a completed boost they call notifyDataAfterBoost, which re-sorts items, moves
 * boostedPosition with the entry and refreshes the rows between its old and new place.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import quarador.android.a878.R;

import java.util.HashMap;
import java.util.List;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.StarBoardActivity;
import mobi.quarador.music.standard.StarBoardSearchActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.mainView.viewHolder.StarBoardHolder;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

public final class StarBoardAdapter extends RecyclerView.Adapter<StarBoardHolder> {
    /**
     * Adapter position of the row whose boost buttons are open, or -1 when none is.
     * onBindViewHolder compares each row against it, and notifyDataAfterBoost moves it along with
     * the boosted entry after re-sorting.
     */
    public int boostedPosition = -1;
    /**
     * The same list object the caller passed in; notifyDataAfterBoost reads the entry's index in
     * it before and after BoostUtils.sortEntries, so its order decides the ranks shown.
     */
    List<BoostEntry> items;
    Activity activity;
    public StarBoardHolder starHolder;
    private String logTag = "StarBoardAdapter";
    /**
     * One dialog shared by every boost listener; null until first shown and again after
     * setLoadingVisible(false) dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Views of the row that last received boost buttons, kept so boost can reset them before
     * opening buttons on a different row.
     */
    private View currentBoostOption;
    private View currentBoostItem;
    public BoostEntry selectedEntry;
    // 1: feed board, 2: fan feed board
    int feedType = 2;

    /**
     * Picks the board type from the launching Intent. A fanFeedId extra wins over feedId when both
     * are present, and with neither extra, or no Intent, feedType keeps its default of 2.
     */
    public StarBoardAdapter(Activity pActivity, List<BoostEntry> pEntries) {
        activity = pActivity;
        items = pEntries;
        Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.hasExtra("fanFeedId")) {
                feedType = 2;
            } else if (intent.hasExtra("feedId")) {
                feedType = 1;
            }
        }
    }

    /**
     * Repeated true calls reuse the existing dialog instead of stacking new ones. False dismisses
     * it only while it is showing and then drops the reference, so the next true builds a fresh
     * dialog. Touches outside do not cancel it, so hiding is left to the listeners' cancel, fail
     * and completion paths.
     */
    public final void setLoadingVisible(boolean pVisible) {
        if (pVisible) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.uv_loading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Clears the boosted mark and redraws the row it pointed at, so onBindViewHolder takes its
     * reset branch and closes that row's buttons.
     */
    public final void resetBoostedPosition() {
        int oldPos = boostedPosition;
        boostedPosition = -1;
        notifyItemChanged(oldPos);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final BoostEntry getItem(int pPosition) {
        return items.get(pPosition);
    }

    @Override
    public final StarBoardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is built with this adapter, giving each row access to the boost state and to
        // boost.
        LayoutInflater inflater = activity.getLayoutInflater();
        return new StarBoardHolder(this, inflater.inflate(R.layout.super_star_row, parent, false));
    }

    @Override
    public final void onBindViewHolder(StarBoardHolder pHolder, int pPosition) {
        BoostEntry entry;
        entry = items.get(pPosition);

        // Rank, highlighting and the boosted check use the holder's adapter position rather than
        // pPosition. For index 0 the label shows rank 1 through position + 1.
        int position = pHolder.getAdapterPosition();
        String avatarUrl = entry.portraitUrl;
        long userId = entry.userId;
        pHolder.vSubBadge.setVisibility(BoostUtils.isBadgeVisible(entry.superFan, userId) ? View.VISIBLE : View.GONE);
        pHolder.imageLoader.displayImage(BoostUtils.getAvatarUrl(false, userId, avatarUrl), pHolder.ivIcon, pHolder.displayOptions);
        pHolder.tvName.setText(pHolder.context.getResources().getString(
                R.string.FanBoardRank, position + 1, BoostUtils.getDisplayName(false, userId, entry.displayName)));
        pHolder.tvScore.setText(String.valueOf(entry.boostCount));

        // When the feed config asks for it, boost counts and star icons are hidden on other users'
        // rows, while the current user's row still shows them. Both branches set visibility
        // explicitly because holders are recycled and would otherwise keep a previous row's state.
        if (userId != SysApplication.userId && ConfigManager.config.feed.isHideOtherFansSuperstarNumber) {
            pHolder.tvScore.setVisibility(View.GONE);
            pHolder.ivStar.setVisibility(View.GONE);
        } else {
            pHolder.tvScore.setVisibility(View.VISIBLE);
            pHolder.ivStar.setVisibility(View.VISIBLE);
        }

        // Only the boosted row re-opens its buttons on rebind. Every other row has its buttons
        // reset, so a holder recycled from the boosted row does not keep them.
        if (position == pHolder.presenter.boostedPosition) {
            pHolder.presenter.boost(entry, pHolder.vBoostOption, pHolder.vItem);
        } else {
            FanFeedBoostManager.getInstance().resetButtons(pHolder.vBoostOption, pHolder.vItem);
        }

        // the top three rows are highlighted
        if (position < 3) {
            // Positions 0, 1 and 2 get bold main_color text. The else branch restores normal
            // secondary_color text, which a recycled holder needs after showing a top row.
            pHolder.tvName.setTypeface(SysApplication.typeface, Typeface.BOLD);
            pHolder.tvScore.setTypeface(SysApplication.typeface, Typeface.BOLD);
            pHolder.tvName.setTextColor(ContextCompat.getColor(pHolder.context, R.color.main_color));
            pHolder.tvScore.setTextColor(ContextCompat.getColor(pHolder.context, R.color.main_color));
        } else {
            pHolder.tvName.setTypeface(SysApplication.typeface, Typeface.NORMAL);
            pHolder.tvScore.setTypeface(SysApplication.typeface, Typeface.NORMAL);
            pHolder.tvName.setTextColor(ContextCompat.getColor(pHolder.context, R.color.secondary_color));
            pHolder.tvScore.setTextColor(ContextCompat.getColor(pHolder.context, R.color.secondary_color));
        }
    }

    /**
     * Finds the entry ranked first, which boost passes to BoostUtils.getStarsToFirst. On
     * StarBoardActivity the first list item is used directly. Elsewhere BoostUtils.findTopEntry
     * looks it up by the first item's postId, with true for the fan feed board. Returns null for
     * an empty list or for a feedType other than 1 or 2.
     */
    private
    @Nullable
    BoostEntry getTopEntry() {
        if (getItemCount() == 0) {
            return null;
        }

        if (activity instanceof StarBoardActivity) {
            return getItem(0);
        } else {
            switch (feedType) {
                case 1:
                    return BoostUtils.findTopEntry(false, getItem(0).postId);

                case 2:
                    return BoostUtils.findTopEntry(true, getItem(0).postId);

                default:
                    return null;
            }
        }
    }

    public final void boost(final BoostEntry pBoostEntry, View pBoostOption, View pItem) {
        // When boost targets different views than last time, the previous row's buttons are reset
        // first and the new views are remembered. This keeps buttons open on only the row boosted
        // through this adapter.
        if (!(currentBoostOption == pBoostOption) || !(currentBoostItem == pItem)) {
            FanFeedBoostManager.getInstance().resetButtons(currentBoostOption, currentBoostItem);
            currentBoostOption = pBoostOption;
            currentBoostItem = pItem;
        }

        // feedType 1 routes to FeedBoostManager.bindBoostButtons, with Amplitude tracking in every
        // listener. Any other value routes to FanFeedBoostManager.showBoostButtons, whose
        // listeners handle fewer statuses.
        if (feedType == 1) {
            // numberOfTop is what BoostUtils.getStarsToFirst reports for this entry against the
            // top entry, and numberOfSuper comes from BoostUtils.getMaxBoost. Each count's
            // listener is passed only when that count is above zero; otherwise the manager
            // receives null for it.
            int numberOfTop = BoostUtils.getStarsToFirst(getTopEntry(), pBoostEntry.userId, pBoostEntry.boostCount);
            int numberOfSuper = BoostUtils.getMaxBoost();
            FeedBoostManager.getInstance().bindBoostButtons(activity, pBoostEntry, pBoostOption, pItem,
                    numberOfTop, numberOfTop > 0 ? new BoostListener() {
                        @Override
                        public void onStatusChanged(BoostStatus pStatus, HashMap<String, Object> extraData) {
                            switch (pStatus) {
                                case onCancel:
                                    setLoadingVisible(false);
                                    break;

                                case onClick:
                                    SysApplication.getInstance().analyticsClient.logEvent("StarboardPortraitBoostMenuItemTap", extraData);
                                    setLoadingVisible(true);
                                    break;

                                case onFail:
                                    // Only a failure whose extra data has the isNoCredit key
                                    // triggers the redraw; other failures just hide the dialog.
                                    if (extraData != null && extraData.containsKey("isNoCredit")) {
                                        notifyItemChanged(boostedPosition);
                                    }
                                    setLoadingVisible(false);
                                    break;

                                case onClickNoCreditDialogYesButton:
                                    AmplitudeTracker.logEvent("sslno_Status", "Failed");
                                    AmplitudeTracker.flush();
                                    break;

                                case onIAPSuccess:
                                    BoostUtils.trackIapSuccess(feedType == 1 ? "Superstar_Board" : "Superstar");
                                    break;
                            }
                        }

                        @Override
                        public void onBoostCompleted(int pBoost) {
                            long userId = pBoostEntry.userId;
                            AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(userId));
                            AmplitudeTracker.logEvent("Boost_Others", userId == SysApplication.userId ? "N" : "Y");
                            AmplitudeTracker.logEvent("sslno_Status", "Success");
                            AmplitudeTracker.logEvent("sslno_Total_of_heart", String.valueOf(pBoost * 10));
                            AmplitudeTracker.flush();
                            notifyDataAfterBoost(pBoostEntry);
                            setLoadingVisible(false);
                        }
                    } : null,
                    numberOfSuper, numberOfSuper > 0 ? new BoostListener() {
                        @Override
                        public void onStatusChanged(BoostStatus pStatus, HashMap<String, Object> extraData) {
                            switch (pStatus) {
                                case onCancel:
                                    setLoadingVisible(false);
                                    break;

                                case onClick:
                                    SysApplication.getInstance().analyticsClient.logEvent("StarboardPortraitBoostMenuItemTap", extraData);
                                    setLoadingVisible(true);
                                    break;

                                case onFail:
                                    if (extraData != null && extraData.containsKey("isNoCredit")) {
                                        notifyItemChanged(boostedPosition);
                                    }
                                    setLoadingVisible(false);
                                    break;

                                case onClickNoCreditDialogYesButton:
                                    AmplitudeTracker.logEvent("ssla_Status", "Failed");
                                    AmplitudeTracker.flush();
                                    break;

                                case onIAPSuccess:
                                    BoostUtils.trackIapSuccess(feedType == 1 ? "Superstar_Board" : "Superstar");
                                    break;
                            }
                        }

                        @Override
                        public void onBoostCompleted(int pBoost) {
                            long userId = pBoostEntry.userId;
                            AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(userId));
                            AmplitudeTracker.logEvent("Boost_Others", userId == SysApplication.userId ? "N" : "Y");
                            AmplitudeTracker.logEvent("ssla_Status", "Success");
                            AmplitudeTracker.logEvent("ssla_Total_of_heart", String.valueOf(pBoost * 10));
                            AmplitudeTracker.flush();
                            notifyDataAfterBoost(pBoostEntry);
                            setLoadingVisible(false);
                        }
                    } : null,
                    new BoostListener() {
                        @Override
                        public void onStatusChanged(BoostStatus pStatus, HashMap<String, Object> extraData) {
                            switch (pStatus) {
                                case onCancel:
                                    setLoadingVisible(false);
                                    break;

                                case onCallApiStart:
                                    setLoadingVisible(true);
                                    break;

                                case onClick:
                                    SysApplication.getInstance().analyticsClient.logEvent("StarboardPortraitBoostMenuItemTap", extraData);
                                    setLoadingVisible(true);
                                    break;

                                case onFail:
                                    if (extraData != null && extraData.containsKey("isNoCredit")) {
                                        notifyItemChanged(boostedPosition);
                                    }
                                    setLoadingVisible(false);
                                    break;

                                case onClickNoCreditDialogYesButton:
                                    AmplitudeTracker.logEvent("sslo_Status", "Failed");
                                    AmplitudeTracker.flush();
                                    break;

                                case onIAPSuccess:
                                    BoostUtils.trackIapSuccess(feedType == 1 ? "Superstar_Board" : "Superstar");
                                    break;

                                case onReleaseLongPress:
                                    SysApplication.getInstance().analyticsClient.logEvent("StarboardPortraitBoostMenuItemPress", extraData);
                                    break;
                            }
                        }

                        @Override
                        public void onBoostCompleted(int pBoost) {
                            long userId = pBoostEntry.userId;
                            AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(userId));
                            AmplitudeTracker.logEvent("Boost_Others", userId == SysApplication.userId ? "N" : "Y");
                            AmplitudeTracker.logEvent("sslo_Status", "Success");
                            AmplitudeTracker.logEvent("sslo_Total_of_heart", String.valueOf(pBoost * 10));
                            AmplitudeTracker.flush();
                            notifyDataAfterBoost(pBoostEntry);
                            setLoadingVisible(false);
                        }
                    });
        } else {
            // Same counts as the feed branch, computed against the same top entry. The listeners
            // here log only the FanStarboard tap and press events and ignore the credit dialog and
            // purchase statuses.
            int numberOfTop = BoostUtils.getStarsToFirst(getTopEntry(), pBoostEntry.userId, pBoostEntry.boostCount);
            int numberOfSuper = BoostUtils.getMaxBoost();
            FanFeedBoostManager.getInstance().showBoostButtons(activity, pBoostEntry, pBoostOption, pItem,
                    numberOfTop, numberOfTop > 0 ? new BoostListener() {

                        @Override
                        public void onStatusChanged(BoostStatus pStatus, HashMap<String, Object> extraData) {
                            switch (pStatus) {
                                case onCancel:
                                    setLoadingVisible(false);
                                    break;

                                case onClick:
                                    SysApplication.getInstance().analyticsClient.logEvent("FanStarboardPortraitBoostMenuItemTap", extraData);
                                    setLoadingVisible(true);
                                    break;

                                case onFail:
                                    if (extraData != null && extraData.containsKey("isNoCredit")) {
                                        notifyItemChanged(boostedPosition);
                                    }
                                    setLoadingVisible(false);
                                    break;
                            }
                        }

                        @Override
                        public void onBoostCompleted(int pBoost) {
                            notifyDataAfterBoost(pBoostEntry);
                            setLoadingVisible(false);
                        }
                    } : null,
                    numberOfSuper, numberOfSuper > 0 ? new BoostListener() {
                        @Override
                        public void onStatusChanged(BoostStatus pStatus, HashMap<String, Object> extraData) {
                            switch (pStatus) {
                                case onCancel:
                                    setLoadingVisible(false);
                                    break;

                                case onClick:
                                    SysApplication.getInstance().analyticsClient.logEvent("FanStarboardPortraitBoostMenuItemTap", extraData);
                                    setLoadingVisible(true);
                                    break;

                                case onFail:
                                    if (extraData != null && extraData.containsKey("isNoCredit")) {
                                        notifyItemChanged(boostedPosition);
                                    }
                                    setLoadingVisible(false);
                                    break;
                            }
                        }

                        @Override
                        public void onBoostCompleted(int pBoost) {
                            notifyDataAfterBoost(pBoostEntry);
                            setLoadingVisible(false);
                        }
                    } : null,
                    new BoostListener() {
                        @Override
                        public void onStatusChanged(BoostStatus pStatus, HashMap<String, Object> extraData) {
                            switch (pStatus) {
                                case onCancel:
                                    setLoadingVisible(false);
                                    break;

                                case onCallApiStart:
                                    setLoadingVisible(true);
                                    break;

                                case onClick:
                                    SysApplication.getInstance().analyticsClient.logEvent("FanStarboardPortraitBoostMenuItemTap", extraData);
                                    setLoadingVisible(true);
                                    break;

                                case onFail:
                                    if (extraData != null && extraData.containsKey("isNoCredit")) {
                                        notifyItemChanged(boostedPosition);
                                    }
                                    setLoadingVisible(false);
                                    break;

                                case onReleaseLongPress:
                                    SysApplication.getInstance().analyticsClient.logEvent("FanStarboardPortraitBoostMenuItemPress", extraData);
                                    break;
                            }
                        }

                        @Override
                        public void onBoostCompleted(int pBoost) {
                            notifyDataAfterBoost(pBoostEntry);
                            setLoadingVisible(false);
                        }
                    });
        }

        // After binding, scrolls the hosting screen to the boosted row. Other Activity types are
        // not scrolled.
        if (activity instanceof StarBoardActivity) {
            ((StarBoardActivity) activity).scrollToItem(boostedPosition);
        } else if (activity instanceof StarBoardSearchActivity) {
            ((StarBoardSearchActivity) activity).scrollToItem(boostedPosition);
        }
    }

    /**
     * Re-sorts after a boost and refreshes the rows between the entry's new and old index. With
     * oldPosition 5 and newPosition 2, the range starts at 2 with count 5 - 2 + 1 = 4, covering
     * rows 2 to 5, which all shifted. An entry that did not move refreshes one row.
     */
    private void notifyDataAfterBoost(BoostEntry pBoostEntry) {
        int oldPosition = items.indexOf(pBoostEntry);
        BoostUtils.sortEntries(items, false);
        int newPosition = items.indexOf(pBoostEntry);
        new StringBuilder("oldPosition = ").append(oldPosition).append(", newPosition = ").append(newPosition);
        // boostedPosition follows the entry only while a row is marked boosted, so -1 stays -1 and
        // no row is reopened by the refresh.
        if (boostedPosition >= 0) {
            boostedPosition = newPosition;
        }
        notifyItemRangeChanged(newPosition, oldPosition - newPosition + 1);

        // Scrolls to the entry's new index. On the search screen it also sets needReload after
        // scrolling.
        if (activity instanceof StarBoardActivity) {
            ((StarBoardActivity) activity).scrollToItem(newPosition);
        } else if (activity instanceof StarBoardSearchActivity) {
            ((StarBoardSearchActivity) activity).scrollToItem(newPosition);
            ((StarBoardSearchActivity) activity).needReload = true;
        }
        // Confirms the boost to the user once the list has been refreshed.
        ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
    }
}
