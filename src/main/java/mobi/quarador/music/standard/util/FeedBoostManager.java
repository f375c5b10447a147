package mobi.quarador.music.standard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedPostMe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.boost.BoostEntry;
import mobi.quarador.music.standard.boost.FeedPost2;
import mobi.quarador.music.standard.event.ReplyChangeEvent;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that binds the boost buttons of a feed post or popup and runs the hold-to-count auto
 * boost. The static executor is non-null only while an auto boost is counting, and every click
 * handler returns early in that state.
 */
public final class FeedBoostManager {
    private static FeedBoostManager instance;
    private String TAG = "FeedBoostManager";
    /** long click auto boost */
    static ScheduledExecutorService executor;
    Toast toast;
    int superstarCount;
    boolean isBoostRunning;
    long lastUserId;

    /**
     * Creates the single instance lazily on first call; later calls return that same object.
     */
    public static FeedBoostManager getInstance() {
        if (instance == null) {
            instance = new FeedBoostManager();
        }
        return instance;
    }

    public final void bindBoostButtons(
        final Context context,
        final BoostEntry boostEntry,
        final View rootView,
        final View rivalsView,
        final int numberOfCreditsToFirstPlace,
        final BoostListener boostToFirstListener,
        final int numberOfCreditsToMaxBoost,
        final BoostListener boostMaxListener,
        final BoostListener boostOneListener
    ) {
        if (boostEntry == null || rootView == null || rivalsView == null) return;
        // Ends any auto boost left over from an earlier binding, so the click handlers below are
        // not blocked by a stale executor.
        stopAutoBoost();

        final long userId = boostEntry.userId;
        final String userName = boostEntry.getUserName();

        new StringBuilder("user - id: ").append(userId).append(", name: ").append(userName)
            .append(", #1 star: ").append(numberOfCreditsToFirstPlace)
            .append(", maxStar: ").append(numberOfCreditsToMaxBoost);

        // Boost to #1 button
        View firstButton = rootView.findViewById(R.id.vFirstButton);

        // A count of zero or less hides the button and leaves its listener unset.
        if (numberOfCreditsToFirstPlace <= 0) {
            firstButton.setVisibility(View.GONE);
        } else {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToFirstPlace, true));

            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit)).setText(String.valueOf(
                numberOfCreditsToFirstPlace * 10));

            // The buy-credit label shows only when reaching #1 needs more stars than the max
            // boost, e.g. first = 5, max = 3 gives visible; first = 3, max = 5 gives hidden.
            View buyCreditsFirstButtonView = firstButton.findViewById(R.id.tvFirstButtonBuyCredit);
            buyCreditsFirstButtonView.setVisibility(
                numberOfCreditsToFirstPlace <= numberOfCreditsToMaxBoost ? View.GONE : View.VISIBLE
            );

            firstButton.setVisibility(View.VISIBLE);
            // With a null listener the button gets no click handler at all, so a tap does nothing.
            firstButton.setOnClickListener(boostToFirstListener == null ? null : view -> {
                if (executor != null) return;
                boostToFirstListener.onBoostStatus(BoostStatus.onClick, new Property().put(boostEntry.postId)
                    .putFlag(BoostUtils.hasEnoughCredits(numberOfCreditsToFirstPlace))
                    .put("top"));

                String message;
                // Own post and another user's post use different wording; only the other-user text
                // takes the name. Credits are stars × 10, e.g. 4 stars shows 40.
                if (boostEntry.userId == SysApplication.userId) {
                    // Boosting own post
                    message = String.format(
                        context.getString(R.string.boost_self_to_first),

                        numberOfCreditsToFirstPlace * 10
                    );
                } else {
                    message = String.format(
                        context.getString(R.string.boost_friend_to_first),

                        numberOfCreditsToFirstPlace * 10,
                        userName
                    );
                }

                // The message is always set here, so confirmBoost always shows a dialog for this
                // button.
                boostWithCreditCheck(context, boostEntry, numberOfCreditsToFirstPlace,
                    message, boostToFirstListener);
            });
        }

        // Boost MAX button
        View maxButton = rootView.findViewById(R.id.vMaxButton);
        if (numberOfCreditsToMaxBoost <= 0) {
            maxButton.setVisibility(View.GONE);
        } else {
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToMaxBoost, true));

            TextView maxButtonCreditView = maxButton.findViewById(R.id.tvMaxButtonCredit);
            maxButtonCreditView.setText(String.valueOf(numberOfCreditsToMaxBoost * 10));
            maxButton.setVisibility(View.VISIBLE);
            maxButton.setOnClickListener(boostMaxListener == null ? null : view -> {
                if (executor != null) return;
                boostMaxListener.onBoostStatus(BoostStatus.onClick, new Property().put(boostEntry.postId)
                    .putFlag(BoostUtils.hasEnoughCredits(numberOfCreditsToMaxBoost))
                    .put("all"));

                String message;
                if (boostEntry.userId == SysApplication.userId) {
                    // Boosting own post
                    message = context.getString(R.string.boost_self_all_stars);
                } else {
                    message = String.format(context.getString(R.string.boost_friend_all_stars), userName);
                }

                boostWithCreditCheck(context, boostEntry, numberOfCreditsToMaxBoost, message,
                    boostMaxListener);
            });
        }

        // One-star boost button
        String customizedMessage = null;

        // Another user's post: the one-star boost asks for confirmation naming that user
        if (userId != SysApplication.userId && userId != lastUserId) {
            // On the user's own post this stays null, and a one-star tap boosts without a
            // confirmation dialog.
            customizedMessage = String.format(
                SysApplication.getInstance().getString(R.string.boost_friend),
                userName
            );
        }

        View oneButton = rootView.findViewById(R.id.vOneButton);
        View buyCreditsOneButtonView = oneButton.findViewById(R.id.tvOneButtonBuyCredit);
        // The one-star buy-credit label shows only when the max boost is zero or less.
        buyCreditsOneButtonView.setVisibility(numberOfCreditsToMaxBoost <= 0 ? View.VISIBLE : View.GONE);

        final String finalCustomizedMessage = customizedMessage;
        // boostOneListener is called without a null check, so callers must pass one.
        oneButton.setOnClickListener(view -> {
            if (executor != null) return;
            boostOneListener.onBoostStatus(
                BoostStatus.onClick,
                new Property().put(boostEntry.postId)
                    .putFlag(BoostUtils.hasEnoughCredits(1))
                    .put("one")
            );
            boostWithCreditCheck(context, boostEntry, 1, finalCustomizedMessage, boostOneListener);
        });

        // Returning true consumes the long press, so releasing it does not also fire the one-star
        // click.
        oneButton.setOnLongClickListener(view -> {
            EventBus.getDefault().post(new ToggleEvent(false));
            startAutoBoost(context, oneButton);
            return true;
        });

        // The touch listener runs before the view's own handling. On release it clears the
        // executor before any click is delivered, so a plain tap still passes the executor check.
        // Returning false keeps the view's click and long-press detection working.
        oneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Releasing the held button ends the auto boost
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // ACTION_CANCEL is handled too, so a gesture taken over by a parent still
                    // stops the counter. This does nothing after a plain tap, because no executor
                    // is running then.
                    confirmAutoBoost(context, boostEntry, boostOneListener);
                }
                return false;
            }
        });

        rivalsView.setBackgroundResource(R.color.color_super_star_bar_background);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Tutorial layout. Only the max button works, and it boosts a single star for 10 credits after
     * a colored confirm. The #1 and one-star buttons are shown disabled at 30% alpha.
     */
    public final void showTutorialBoost(
        final Context context,
        final BoostEntry boostEntry,
        final View rootView,
        final View rivalsView,
        final int numberOfCreditsToFirstPlace,
        final int numberOfCreditsToMaxBoost,
        final BoostListener boostOneListener,
        boolean isShowTutorial
    ) {
        if (boostEntry == null || rootView == null || rivalsView == null) return;
        stopAutoBoost();

        final long userId = boostEntry.userId;
        final String userName = boostEntry.getUserName();

        new StringBuilder("user - id: ").append(userId).append(", name: ").append(userName)
            .append(", #1 star: ").append(numberOfCreditsToFirstPlace)
            .append(", maxStar: ").append(numberOfCreditsToMaxBoost);

        rootView.findViewById(R.id.buttonsLayout)
            .setMinimumHeight(SysApplication.getInstance().dpToPx(150));

        rootView.findViewById(R.id.vBoostOptionLayout)
            .setMinimumHeight(SysApplication.getInstance().dpToPx(265));

        ((TextView) rootView.findViewById(R.id.tvBoostOptionMessage))
            .setText(R.string.TutorialBoostText);

        // Boost to #1 button
        View firstButton = rootView.findViewById(R.id.vFirstButton);

        View mTvTitle = rootView.findViewById(R.id.tvBoostTitle);
        View mTvSubTitle = rootView.findViewById(R.id.tvBoostSubTitle);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvSubTitle.setVisibility(View.VISIBLE);

        if (numberOfCreditsToFirstPlace <= 0) {
            firstButton.setVisibility(View.GONE);
        } else {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToFirstPlace, true));

            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit))
                .setText(String.valueOf(numberOfCreditsToFirstPlace * 10));

            View buyCreditsFirstButtonView = firstButton.findViewById(R.id.tvFirstButtonBuyCredit);
            buyCreditsFirstButtonView.setVisibility(
                numberOfCreditsToFirstPlace <= numberOfCreditsToMaxBoost ? View.GONE : View.VISIBLE
            );

            firstButton.setVisibility(View.VISIBLE);
            // Disabling blocks clicks; the alpha only dims the children.
            firstButton.setEnabled(false);
            //disable

            //color
            firstButton.findViewById(R.id.ivFirstButtonSuperstar).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonSuperstar).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonMessage).setAlpha(0.3f);
            firstButton.findViewById(R.id.ivFirstButtonCredit).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonCredit).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonBuyCredit).setAlpha(0.3f);
        }

        // Boost MAX button
        View maxButton = rootView.findViewById(R.id.vMaxButton);
        ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar)).setText("+" + 1);

        TextView maxButtonCreditView = maxButton.findViewById(R.id.tvMaxButtonCredit);
        // "10" matches the single tutorial star at 10 credits per star.
        maxButtonCreditView.setText("10");
        maxButton.setVisibility(View.VISIBLE);

        // This path skips the credit check and the purchase flow.
        maxButton.setOnClickListener(view -> showBoostConfirmDialog(maxButton, context, boostOneListener, boostEntry, view));

        // One-star boost button
        View oneButton = rootView.findViewById(R.id.vOneButton);
        View buyCreditsOneButtonView = oneButton.findViewById(R.id.tvOneButtonBuyCredit);
        buyCreditsOneButtonView.setVisibility(numberOfCreditsToMaxBoost <= 0 ? View.VISIBLE : View.GONE);
        oneButton.findViewById(R.id.ivOneButtonSuperstar).setAlpha(0.3f);
        oneButton.findViewById(R.id.ivOneButtonFlexible).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonMessage).setAlpha(0.3f);
        oneButton.findViewById(R.id.ivOneButtonCredit).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonCredit).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonBuyCredit).setAlpha(0.3f);
        oneButton.setEnabled(false);

        rivalsView.setBackgroundResource(R.color.color_super_star_bar_background);
        rootView.setVisibility(View.VISIBLE);

        // Scales the max button up to point the user at it.
        if (isShowTutorial) {
            animateScaleUp(maxButton);
        }
    }

    /**
     * Resets the tutorial scale-up before confirming. The listener is cleared first so the
     * scale-up's end callback cannot pin the scale back to 1.2.
     */
    private void showBoostConfirmDialog(View maxButton, Context context, BoostListener boostOneListener, BoostEntry boostEntry, View view) {
        maxButton.animate()
            .setListener(null)
            .scaleX(1f)
            .scaleY(1f);

        // The scale reset still happens when the tap is ignored during an auto boost.
        if (executor != null) return;

        String title = SysApplication.getInstance().getString(R.string.TutorialBoostConfirmText);
        String info = SysApplication.getInstance().getString(R.string.TutorialBoostConfirmActionText);
        String confirmText = SysApplication.getInstance().getString(R.string.BoostDBConfirm).toUpperCase();
        DialogUtil.showColoredConfirmDialog(
            context, title, info, confirmText,
            SysApplication.getInstance().getResources().getColor(R.color.tutorial_main_color),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boostOneListener.onBoostStatus(
                        BoostStatus.onClick,
                        new Property().put(boostEntry.postId)
                            .putFlag(BoostUtils.hasEnoughCredits(1))
                            .put("one")
                    );
                    // Sends one star directly, with no credit check.
                    sendBoostRequest(boostEntry, 1, boostOneListener);

                }
            }
        );
    }

    /**
     * Grows the view to 1.2× over 300 ms. On the end callback it pins that scale and detaches
     * itself, because the view's animator is reused by later animations.
     */
    final void animateScaleUp(View targetView) {
        targetView.animate().scaleX(1.2f)
            .scaleY(1.2f)
            .setDuration(300)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.setScaleX(1.2f);
                    targetView.setScaleY(1.2f);
                    targetView.animate().setListener(null);
                }
            });
    }

    /**
     * With enough credits this goes straight to confirmation. Otherwise it starts a purchase,
     * first showing a no-stars dialog if the config enables it. After a purchase the boost is
     * confirmed without checking credits again.
     */
    private void boostWithCreditCheck(final Context context, final BoostEntry boostEntry, final int numberOfCreditsToBoost, final String customizedMessage, final BoostListener boostListener) {
        if (BoostUtils.hasEnoughCredits(numberOfCreditsToBoost)) {
            confirmBoost(context, boostEntry, numberOfCreditsToBoost, customizedMessage, boostListener);
        } else {
            if (ConfigManager.config.boostSettings.showNoStarsDialog) {
                if (boostListener != null) {
                    boostListener.onBoostStatus(BoostStatus.onShowNoCreditDialog, null);
                }
                DialogUtil.showConfirmDialog(
                    context,
                    SysApplication.getInstance().getString(R.string.boost_no_stars),
                    SysApplication.getInstance().getString(R.string.boost_no_stars_button),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            purchaseStars(
                                context,
                                boostEntry,
                                numberOfCreditsToBoost,
                                customizedMessage,
                                boostListener
                            );
                        }
                    }
                );
            } else {
                purchaseStars(
                    context,
                    boostEntry,
                    numberOfCreditsToBoost,
                    customizedMessage,
                    boostListener
                );
            }
        }
    }

    /**
     * An empty or null message means the request is sent at once, with no dialog.
     */
    final void confirmBoost(
        final Context context,
        final BoostEntry boostEntry,
        final int numberOfCreditsToBoost,
        final String customizedMessage,
        final BoostListener boostListener
    ) {
        if (TextUtils.isEmpty(customizedMessage)) {
            sendBoostRequest(boostEntry, numberOfCreditsToBoost, boostListener);
            return;
        }

        if (boostListener != null) {
            boostListener.onBoostStatus(BoostStatus.onShowConfirmDialog, null);
        }
        DialogUtil.showConfirmDialog(
            context,
            customizedMessage,
            SysApplication.getInstance().getString(R.string.BoostDBConfirm),
            view -> sendBoostRequest(boostEntry, numberOfCreditsToBoost, boostListener)
        );
    }

    final void purchaseStars(
        final Context context,
        final BoostEntry boostEntry,
        final int numberOfCreditsToBoost,
        final String customizedMessage,
        final BoostListener boostListener
    ) {
        /** 购买回调 */
        IAPManager.PurchaseHandler handler = new IAPManager.PurchaseHandler() {
            @Override
            public void onPurchase(long purchase) {
                confirmBoost(context, boostEntry, numberOfCreditsToBoost, customizedMessage, boostListener);
            }
        };

        // Buys stars × 10 credits, e.g. 3 stars buys 30. If no IAPManager is available nothing
        // happens and the listener receives no status.
        IAPManager iapManager = IAPManager.getInstance();
        if (iapManager != null) iapManager.purchaseHearts(numberOfCreditsToBoost * 10, handler);
    }

    /**
     * Allows one request at a time. A call made while one is pending is dropped with no listener
     * status.
     */
    public final void sendBoostRequest(BoostEntry boostEntry, final int numberOfCreditsToBoost, BoostListener boostListener) {
        new StringBuilder("callBoostAPI() ==> isBoostRunning: ").append(this.isBoostRunning);
        if (this.isBoostRunning) return;

        this.isBoostRunning = true;
        if (boostListener != null) {
            boostListener.onBoostStatus(BoostStatus.onCallApiStart, null);
        }

        // Both callbacks reset the flag. On success the local cache is updated before onBoosted
        // fires.
        EscapexApi.addSuperStar(boostEntry.postId, numberOfCreditsToBoost, boostEntry.userId, new ApiCallHandler() {
            @Override
            public void onSuccess(Void result) {
                isBoostRunning = false;
                applyBoostLocally(boostEntry);
                if (boostListener != null) boostListener.onBoostStatus(
                    BoostStatus.onBoosted,
                    null
                );
            }

            @Override
            public void onFailed() {
                isBoostRunning = false;
                if (boostListener != null) boostListener.onBoostStatus(
                    BoostStatus.onFailed,
                    null
                );
            }
        });
    }

    /**
     * Adds one boost by the entry's user to the cached feed post
     * and posts a change event for it.
     */
    static void applyBoostLocally(BoostEntry boostClicked) {
        // The post's superstar count grows by one per call, whatever number of stars was sent.
        boolean found;
        FeedPost2 feedPost = SysApplication.getInstance()
            .feedPostsViewModel.getFeedPost(boostClicked.postId);

        if (feedPost != null) {
            feedPost.setSuperstarCount(feedPost.getSuperstarCount() + 1);
            if (boostClicked.userId == SysApplication.userId) {
                if (feedPost.getMe() == null) {
                    FeedPostMe me = new FeedPostMe();
                    // A post with no me record starts at 2; an existing record grows by 1.
                    me.setBoosted(2);
                    feedPost.setMe(me);
                } else {
                    feedPost.getMe().setBoosted(feedPost.getMe().getBoosted() + 1);
                }
            }

            found = false;

            List<BoostEntry> entries = feedPost.getBoostEntries();
            if (entries != null) {
                // Only the first entry for that user is incremented.
                for (BoostEntry entry : entries) {
                    if (entry.userId == boostClicked.userId) {
                        entry.count = entry.count + 1;
                        found = true;
                        break;
                    }
                }
            } else {
                entries = new ArrayList<>();
            }

            // With no existing entry for the user, the clicked entry is added as it is, keeping
            // its own count, and the list is re-sorted.
            if (!found) entries.add(boostClicked);
            BoostUtils.sortEntries(entries, false);
            SysApplication.getInstance().feedPostsViewModel.updateFeedPost(feedPost);
        }

        // The change event is posted even when the post is not cached.
        EventBus.getDefault().post(new ReplyChangeEvent(
            boostClicked.postId, boostClicked.userId, 2
        ));
    }

    /**
     * Popup variant of bindBoostButtons. It always uses the own-post wording, taps the one-star
     * button without a dialog, and posts no ToggleEvent on long press.
     */
    public final void bindPopupBoostButtons(
        final Context context,
        final BoostEntry boostEntry,
        final PopupWindow popup,
        final int numberOfCreditsToFirstPlace,
        final BoostListener boostToFirstListener,
        final int numberOfCreditsToMaxBoost,
        final BoostListener boostMaxListener,
        final BoostListener boostOneListener
    ) {
        if (popup == null) return;
        View popupView = popup.getContentView();
        if (popupView == null) return;
        stopAutoBoost();

        // Boost to #1 button
        View firstButton = popupView.findViewById(R.id.vFirstButton);

        if (numberOfCreditsToFirstPlace <= 0) {
            firstButton.setVisibility(View.GONE);
        } else {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToFirstPlace, true));

            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit))
                .setText(String.valueOf(numberOfCreditsToFirstPlace * 10));

            View buyCreditsFirstButtonView = firstButton.findViewById(R.id.tvFirstButtonBuyCredit);
            buyCreditsFirstButtonView.setVisibility(
                numberOfCreditsToFirstPlace <= numberOfCreditsToMaxBoost ?
                    View.GONE : View.VISIBLE
            );

            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(boostToFirstListener == null ? null : view -> {
                if (executor != null) return;
                boostToFirstListener.onBoostStatus(BoostStatus.onClick, new Property().put(boostEntry.postId).putFlag(BoostUtils.hasEnoughCredits(numberOfCreditsToFirstPlace)).put("top"));

                String message = String.format(
                    context.getString(R.string.boost_self_to_first),

                    numberOfCreditsToFirstPlace * 10
                );

                boostWithCreditCheck(context, boostEntry, numberOfCreditsToFirstPlace,
                    message, boostToFirstListener);
            });
        }

        // Boost MAX button
        View maxButton = popupView.findViewById(R.id.vMaxButton);
        if (numberOfCreditsToMaxBoost <= 0) {
            maxButton.setVisibility(View.GONE);
        } else {
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToMaxBoost, true));

            TextView maxButtonCreditView = maxButton.findViewById(R.id.tvMaxButtonCredit);
            maxButtonCreditView.setText(String.valueOf(numberOfCreditsToMaxBoost * 10));
            maxButton.setVisibility(View.VISIBLE);
            maxButton.setOnClickListener(boostMaxListener == null ? null : view -> {
                if (executor != null) return;
                boostMaxListener.onBoostStatus(BoostStatus.onClick, new Property().put(boostEntry.postId).putFlag(BoostUtils.hasEnoughCredits(numberOfCreditsToMaxBoost)).put("all"));

                String message = context.getString(R.string.boost_self_all_stars);

                boostWithCreditCheck(context, boostEntry, numberOfCreditsToMaxBoost, message,
                    boostMaxListener);
            });
        }

        // One-star boost button
        View oneButton = popupView.findViewById(R.id.vOneButton);
        View buyCreditsOneButtonView = oneButton.findViewById(R.id.tvOneButtonBuyCredit);
        buyCreditsOneButtonView.setVisibility(
            numberOfCreditsToMaxBoost <= 0 ? View.VISIBLE : View.GONE
        );

        oneButton.setOnClickListener(view -> {
            if (executor != null) return;
            boostOneListener.onBoostStatus(BoostStatus.onClick, new Property().put(boostEntry.postId).putFlag(BoostUtils.hasEnoughCredits(1)).put("one"));
            boostWithCreditCheck(context, boostEntry, 1, null, boostOneListener);
        });

        oneButton.setOnLongClickListener(view -> {
            startAutoBoost(context, oneButton);
            return true;
        });

        oneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Releasing the held button ends the auto boost
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    confirmAutoBoost(context, boostEntry, boostOneListener);
                }
                return false;
            }
        });
    }

    /**
     * Counts superstars up while the boost button is held.
     */
    private void startAutoBoost(Context context, View boostButton) {
        // Only one auto-boost executor exists at a time, and the count restarts at 1.
        stopAutoBoost();
        superstarCount = 1;
        dismissToast();
        executor = Executors.newSingleThreadScheduledExecutor();

        // Caps the count at half the feed page size, e.g. 20 gives a cap of 10 and 15 stops at 8.
        // A cap of 1 or less keeps the count at 1.
        final double maxAutoBoostCount = SysApplication.getInstance().getFanFeedPageSize() / 2.0;
        // Ticks immediately, then every 50 ms. The work is posted to the button's UI thread so the
        // count and toasts change there.
        executor.scheduleWithFixedDelay(
            new Runnable() {
                @Override
                public void run() {
                    boostButton.post(() -> {
                        if (superstarCount < maxAutoBoostCount) superstarCount++;
                        dismissToast();
                        toast = Toast.makeText(context, "+" + superstarCount, Toast.LENGTH_SHORT);
                        toast.show();
                    });
                }
            },
            0,
            50,
            TimeUnit.MILLISECONDS
        );
    }

    /**
     * Cancels the previous toast so the rapid "+n" toasts replace each other instead of queueing.
     */
    final void dismissToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * shutdownNow interrupts the ticker; null marks that no auto boost is running.
     */
    private static void stopAutoBoost() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Stops a running auto boost and asks to confirm the counted superstars.
     */
    private void confirmAutoBoost(Context context, BoostEntry boostEntry, BoostListener boostListener) {
        // Acts only while an auto boost runs; the dialog shows the count reached at release.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
            DialogUtil.showDialog(
                context,
                null,
                boostEntry.userId == SysApplication.userId
                    ? String.format(context.getString(R.string.BoostConfirmDBText), superstarCount,
                        context.getString(R.string.CurrencySuperstar))
                    : String.format(context.getString(R.string.BoostFriendConfirmDBText), superstarCount,
                        context.getString(R.string.CurrencySuperstar), boostEntry.getUserName()),
                context.getString(R.string.boost),
                view -> {
                    // The count is read when the dialog button is tapped.
                    if (BoostUtils.hasEnoughCredits(superstarCount)) {
                        sendBoostRequest(boostEntry, superstarCount, boostListener);
                    } else {
                        // The null message makes confirmBoost send right after a purchase, with no
                        // second dialog.
                        purchaseStarsForAutoBoost(context, boostEntry, superstarCount, boostListener, null);
                    }
                }
            );
        }
    }

    private void purchaseStarsForAutoBoost(
        final Context context,
        final BoostEntry boostEntry,
        final int numberOfCreditsToBoost,
        final BoostListener boostListener,
        final String customizedMessage
    ) {
        // Buys stars × 10 credits and then boosts that number of stars.
        IAPManager.PurchaseHandler handler = new IAPManager.PurchaseHandler() {
            @Override
            public void onPurchase(long purchase) {
                confirmBoost(context, boostEntry, numberOfCreditsToBoost, customizedMessage, boostListener);
            }
        };

        IAPManager iapManager = IAPManager.getInstance();
        if (iapManager != null) iapManager.purchaseHearts(numberOfCreditsToBoost * 10, handler);
    }
}
