/*
 * Builds the boost controls for one feed post and carries a tap through to a server request. The
 * controls are a boost-to-first button, a max button and a one-star button, shown in an inline
 * panel, in a popup, or in a tutorial variant. A tap reports to a BoostListener, checks the star
 * balance, may show a confirmation dialog, may loop through in-app purchases, and finally calls
 * sendBoostRequest, whose success path updates credit and the cached feed post through
 * applyBoostLocally. Shared singleton state ties these together: a non-null static executor means
 * a one-star hold is counting, and every tap handler then returns at once. isBoostRunning keeps
 * requests from overlapping, lastUserId lets repeat one-star boosts of a user skip confirmation,
 * and one toast is reused while counting. Each bind method calls stopAutoBoost before installing
 * handlers; a long press starts the executor, and the touch release then calls confirmAutoBoost,
 * which stops it and asks to confirm the counted stars.
 */
package mobi.quarador.music.standard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedPostMe;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.model.ApiResponse;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.ReplyChangeEvent;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPListener;
import mobi.quarador.music.standard.util.listener.IAPStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Reached only through getInstance, so all bound panels, popups and tutorials share its fields;
 * binding a new panel stops an auto boost started from the previous one.
 */
public final class FeedBoostManager {
    /**
     * Created lazily by the first getInstance call and kept for the rest of the process.
     */
    private static FeedBoostManager instance;
    private String TAG = "FeedBoostManager";
    /** long click auto boost */
    static ScheduledExecutorService executor;
    /**
     * The single toast reused by every auto-boost tick; null whenever none is showing, because
     * dismissToast cancels it and clears the field.
     */
    Toast toast;
    /**
     * Star count of the current or last auto boost: set to 1 when a hold starts, overwritten on
     * each tick, and read by the toast and by the release confirmation.
     */
    int superstarCount;
    /**
     * True from the start of a boost request until its callback runs; while set, sendBoostRequest
     * and the tutorial confirm both do nothing.
     */
    boolean isBoostRunning;
    /**
     * User id of the last confirmed boost target, starting at the long default of 0;
     * bindBoostButtons compares it to decide whether a one-star boost for another user needs a
     * confirmation dialog.
     */
    long lastUserId;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FeedBoostManager getInstance() {
        if (instance == null) {
            instance = new FeedBoostManager();
        }
        return instance;
    }

    /**
     * Fills the inline boost panel for one entry and installs tap, long-press and touch handlers.
     * Each credit figure shown is stars × 10, so 3 stars read as 30 credits. Each tap handler
     * reports onClick with the post id, whether the balance covers the stars, and an option of
     * "top", "all" or "one", then goes through boostWithCreditCheck.
     */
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
        // Without an entry or either view there is nothing to bind, and handlers from an earlier
        // binding stay in place.
        if (boostEntry == null || rootView == null || rivalsView == null) return;
        // Shuts down any auto boost still counting, so the executor guard in the new handlers does
        // not block every tap.
        stopAutoBoost();

        final long userId = boostEntry.userId;
        final String userName = boostEntry.displayName;

        new StringBuilder("user - id: ").append(userId).append(", name: ").append(userName)
            .append(", #1 star: ").append(numberOfCreditsToFirstPlace)
            .append(", maxStar: ").append(numberOfCreditsToMaxBoost);

        // Boost to #1 button
        View firstButton = rootView.findViewById(R.id.vFirstButton);

        // A count of zero or less means no boost-to-first option; the button is hidden.
        if (numberOfCreditsToFirstPlace <= 0) {
            firstButton.setVisibility(View.GONE);
        } else {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToFirstPlace, true));

            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit)).setText(String.valueOf(
                numberOfCreditsToFirstPlace * 10));

            // The buy-credit label shows only when reaching first place costs more stars than the
            // max boost: first 12, max 8 gives VISIBLE; first 5, max 8 gives GONE.
            View buyCreditsFirstButtonView = firstButton.findViewById(R.id.tvFirstButtonBuyCredit);
            buyCreditsFirstButtonView.setVisibility(
                numberOfCreditsToFirstPlace <= numberOfCreditsToMaxBoost ? View.GONE : View.VISIBLE
            );

            firstButton.setVisibility(View.VISIBLE);
            // With a null listener the button gets no click handler at all, so tapping it does
            // nothing.
            firstButton.setOnClickListener(boostToFirstListener == null ? null : view -> {
                // A hold on the one-star button is counting, so taps on this button are ignored
                // until release.
                if (executor != null) return;
                boostToFirstListener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(boostEntry.postId)
                    .withEnough(BoostUtils.hasEnoughStars(numberOfCreditsToFirstPlace))
                    .withOption("top"));

                String message;
                // The entry's user is compared to the signed-in user to pick the text: the
                // own-post string takes only the credit count, the other-user string takes the
                // credits and the display name.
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

                // The message here is never null, so confirmBoost always shows a dialog before
                // this boost is sent.
                boostWithCreditCheck(context, boostEntry, numberOfCreditsToFirstPlace,
                    message, boostToFirstListener);
            });
        }

        // Boost MAX button
        View maxButton = rootView.findViewById(R.id.vMaxButton);
        // Same rule as the first-place button: zero or less hides the max option.
        if (numberOfCreditsToMaxBoost <= 0) {
            maxButton.setVisibility(View.GONE);
        } else {
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToMaxBoost, true));

            TextView maxButtonCreditView = maxButton.findViewById(R.id.tvMaxButtonCredit);
            maxButtonCreditView.setText(String.valueOf(numberOfCreditsToMaxBoost * 10));
            maxButton.setVisibility(View.VISIBLE);
            // As with the first-place button, a null listener leaves the button without a click
            // handler.
            maxButton.setOnClickListener(boostMaxListener == null ? null : view -> {
                if (executor != null) return;
                boostMaxListener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(boostEntry.postId)
                    .withEnough(BoostUtils.hasEnoughStars(numberOfCreditsToMaxBoost))
                    .withOption("all"));

                String message;
                // The own-post text has no arguments; the other-user text gets the display name.
                if (boostEntry.userId == SysApplication.userId) {
                    // Boosting own post
                    message = context.getString(R.string.boost_self_all_stars);
                } else {
                    message = String.format(context.getString(R.string.boost_friend_all_stars), userName);
                }

                // A non-null message again means a confirmation dialog is always shown for the max
                // boost.
                boostWithCreditCheck(context, boostEntry, numberOfCreditsToMaxBoost, message,
                    boostMaxListener);
            });
        }

        // One-star boost button
        String customizedMessage = null;

        // Another user's post: the one-star boost asks for confirmation naming that user
        if (userId != SysApplication.userId && userId != lastUserId) {
            // customizedMessage stays null for the user's own post, or when this user matches
            // lastUserId, and a null message makes confirmBoost send at once. lastUserId starts at
            // 0, so the first one-star boost of any other user asks.
            customizedMessage = String.format(
                SysApplication.getInstance().getString(R.string.boost_friend),
                userName
            );
        }

        View oneButton = rootView.findViewById(R.id.vOneButton);
        View buyCreditsOneButtonView = oneButton.findViewById(R.id.tvOneButtonBuyCredit);
        // The label shows when the max boost is zero or less, the case in which the max button
        // itself is hidden.
        buyCreditsOneButtonView.setVisibility(numberOfCreditsToMaxBoost <= 0 ? View.VISIBLE : View.GONE);

        // The message is fixed when the panel is bound, so lastUserId set by a confirmation in
        // this panel only takes effect for one-star taps after the next bind.
        final String finalCustomizedMessage = customizedMessage;
        // A plain tap boosts exactly one star and reports option "one".
        oneButton.setOnClickListener(view -> {
            if (executor != null) return;
            boostOneListener.onStatusChanged(
                BoostStatus.onClick,
                new Property().withPostId(boostEntry.postId)
                    .withEnough(BoostUtils.hasEnoughStars(1))
                    .withOption("one")
            );
            boostWithCreditCheck(context, boostEntry, 1, finalCustomizedMessage, boostOneListener);
        });

        // Posts ToggleEvent(false), the counterpart of the ToggleEvent(true) posted on release,
        // then starts counting. Returning true consumes the long press, so no tap is delivered
        // when the finger lifts.
        oneButton.setOnLongClickListener(view -> {
            EventBus.getDefault().post(new ToggleEvent(false));
            startAutoBoost(context, oneButton);
            return true;
        });

        // Only watches for the end of a gesture; returning false leaves the view's own tap and
        // long-press detection working.
        oneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Releasing the held button ends the auto boost
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // ACTION_CANCEL is handled too, so a gesture taken over by a parent still
                    // stops the counter. This does nothing after a plain tap, because no executor
                    // is running then. The list scrolls again once the finger is up.
                    EventBus.getDefault().post(new ToggleEvent(true));
                    // Stops the counter and opens the confirmation; after a plain tap
                    // confirmAutoBoost finds no executor and does nothing.
                    confirmAutoBoost(context, boostEntry, boostOneListener);
                }
                return false;
            }
        });

        // The rivals bar gets the panel background, and the panel is made visible last, after
        // every button is set up.
        rivalsView.setBackgroundResource(R.color.color_super_star_bar_background);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Tutorial variant of the panel: the first-place and one-star buttons are shown but dimmed to
     * 0.3 alpha and disabled, and the max button is relabelled as a one-star, 10-credit boost that
     * opens the tutorial dialog. With isShowTutorial the max button also pulses until it is
     * tapped.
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
        // Same null guard as the inline panel: nothing is bound without an entry and both views.
        if (boostEntry == null || rootView == null || rivalsView == null) return;
        stopAutoBoost();

        final long userId = boostEntry.userId;
        final String userName = boostEntry.displayName;

        new StringBuilder("user - id: ").append(userId).append(", name: ").append(userName)
            .append(", #1 star: ").append(numberOfCreditsToFirstPlace)
            .append(", maxStar: ").append(numberOfCreditsToMaxBoost);

        // Minimum heights are given in dp and converted to pixels: 150 dp for the button row, 265
        // dp for the option layout.
        rootView.findViewById(R.id.buttonsLayout)
            .setMinimumHeight(SysApplication.getInstance().dpToPx(150));

        rootView.findViewById(R.id.vBoostOptionLayout)
            .setMinimumHeight(SysApplication.getInstance().dpToPx(265));

        ((TextView) rootView.findViewById(R.id.tvBoostOptionMessage))
            .setText(R.string.TutorialBoostText);

        // Boost to #1 button
        View firstButton = rootView.findViewById(R.id.vFirstButton);

        // Title and subtitle are forced visible in this variant.
        View mTvTitle = rootView.findViewById(R.id.tvBoostTitle);
        View mTvSubTitle = rootView.findViewById(R.id.tvBoostSubTitle);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvSubTitle.setVisibility(View.VISIBLE);

        // Hidden when there is no first-place option; otherwise filled like the inline panel but
        // never made tappable.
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
            // A disabled view receives no taps, so any listener left from an earlier binding does
            // not fire.
            firstButton.setEnabled(false);
            //disable

            //color
            firstButton.findViewById(R.id.ivFirstButtonSuperstar).setAlpha(0.3f);
            // Each child is dimmed separately, so the button reads as inactive while keeping its
            // layout.
            firstButton.findViewById(R.id.tvFirstButtonSuperstar).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonMessage).setAlpha(0.3f);
            firstButton.findViewById(R.id.ivFirstButtonCredit).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonCredit).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonBuyCredit).setAlpha(0.3f);
        }

        // Boost MAX button
        View maxButton = rootView.findViewById(R.id.vMaxButton);
        ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar)).setText("+" + 1);

        // The fixed 10 credits matches the fixed +1 star at the rate of 10 credits per star.
        TextView maxButtonCreditView = maxButton.findViewById(R.id.tvMaxButtonCredit);
        maxButtonCreditView.setText("10");
        maxButton.setVisibility(View.VISIBLE);

        // Unlike the inline panel, the max button is shown and tappable whatever
        // numberOfCreditsToMaxBoost is.
        maxButton.setOnClickListener(view -> showBoostConfirmDialog(maxButton, context, boostOneListener, boostEntry, view));

        // One-star boost button
        View oneButton = rootView.findViewById(R.id.vOneButton);
        // The buy-credit label follows the same rule as the inline panel before the button is
        // dimmed.
        View buyCreditsOneButtonView = oneButton.findViewById(R.id.tvOneButtonBuyCredit);
        buyCreditsOneButtonView.setVisibility(numberOfCreditsToMaxBoost <= 0 ? View.VISIBLE : View.GONE);
        oneButton.findViewById(R.id.ivOneButtonSuperstar).setAlpha(0.3f);
        oneButton.findViewById(R.id.ivOneButtonFlexible).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonMessage).setAlpha(0.3f);
        oneButton.findViewById(R.id.ivOneButtonCredit).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonCredit).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonBuyCredit).setAlpha(0.3f);
        // The one-star button is disabled, so no tap, long-press or counting happens in the
        // tutorial.
        oneButton.setEnabled(false);

        rivalsView.setBackgroundResource(R.color.color_super_star_bar_background);
        rootView.setVisibility(View.VISIBLE);

        if (isShowTutorial) {
            // Starts the endless pulse; showBoostConfirmDialog ends it on tap.
            animateScaleUp(maxButton);
        }
    }

    /**
     * Stops the pulse, then shows the tutorial dialog whose confirm applies a one-star boost.
     */
    private void showBoostConfirmDialog(View maxButton, Context context, BoostListener boostOneListener, BoostEntry boostEntry, View view) {
        // Replacing the animator listener with null removes the end callback that restarts the
        // pulse, and scaling to 1 returns the button to its normal size.
        maxButton.animate()
            .setListener(null)
            .scaleX(1f)
            .scaleY(1f);

        // A hold that is counting blocks the dialog, as in the regular tap handlers.
        if (executor != null) return;

        String title = SysApplication.getInstance().getString(R.string.TutorialBoostConfirmText);
        String info = SysApplication.getInstance().getString(R.string.TutorialBoostConfirmActionText);
        // The confirm label is upper-cased for the tutorial dialog only.
        String confirmText = SysApplication.getInstance().getString(R.string.BoostDBConfirm).toUpperCase();
        DialogUtil.showTutorialDialog(
            context, title, info, confirmText,
            SysApplication.getInstance().getResources().getColor(R.color.tutorial_main_color),
            new CancelableClickListener() {
                /**
                 * Confirming always applies one star locally; the tutorial boost costs no credit.
                 */
                @Override
                public void onButtonClick() {
                    if (boostOneListener != null) {
                        // Reports a click with option "all" and no post id or balance flag.
                        boostOneListener.onStatusChanged(BoostStatus.onClick, new Property().withOption("all"));
                    }
                    // Recorded before the guard, so even a confirm that boosts nothing counts as
                    // confirming this user.
                    lastUserId = boostEntry.userId;
                    new StringBuilder("callTutorialBoostAPI() ==> isBoostRunning: ").append(isBoostRunning);
                    // If a regular request is still in flight, only the click report and
                    // lastUserId happen.
                    if (!isBoostRunning) {
                        isBoostRunning = true;
                        if (boostOneListener != null) {
                            boostOneListener.onStatusChanged(BoostStatus.onCallApiStart, null);
                        }
                        // The call's result is not used. The local update and onBoostCompleted(1)
                        // follow in the same call, and the flag is cleared before this returns.
                        ApiCenter.getInstance().getFeedApi().tutorialBoost(boostEntry.postId);
                        // Adds one star to the entry and to the cached post, and posts the change
                        // event.
                        applyBoostLocally(boostEntry, 1);
                        isBoostRunning = false;
                        if (boostOneListener != null) {
                            boostOneListener.onBoostCompleted(1);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // Dismissing the tutorial dialog is reported as a cancel with no data.
                    if (boostOneListener != null) {
                        boostOneListener.onStatusChanged(BoostStatus.onCancel, null);
                    }
                }
            }
        );
    }

    /**
     * Grows the view to 1.2× over 300 ms, then back to 1.0 over 300 ms, and again: an endless
     * pulse until the view's animator gets another listener.
     */
    final void animateScaleUp(View targetView) {
        // Each stage restarts the next from its end callback, so the loop runs through animator
        // callbacks instead of growing the call stack.
        targetView.animate().scaleX(1.2f)
            .scaleY(1.2f)
            .setDuration(300)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animateScaleUp(targetView);
                        }
                    });
                }
            });
    }

    /**
     * With enough stars the boost goes to confirmBoost. Otherwise, when the config flag is set, a
     * no-credit dialog comes first and its button starts the purchase; when it is not set, the
     * purchase starts at once.
     */
    private void boostWithCreditCheck(final Context context, final BoostEntry boostEntry, final int numberOfCreditsToBoost, final String customizedMessage, final BoostListener boostListener) {
        if (BoostUtils.hasEnoughStars(numberOfCreditsToBoost)) {
            confirmBoost(context, boostEntry, numberOfCreditsToBoost, customizedMessage, boostListener);
        } else {
            // The switch between asking first and buying straight away is read from the loaded app
            // config on each tap.
            if (ConfigManager.config.misc.isShowIapConfirmDialog) {
                if (boostListener != null) {
                    // Reported before the dialog shows, so the listener sees the dialog event even
                    // if the user dismisses it.
                    boostListener.onStatusChanged(BoostStatus.onShowNoCreditDialog, null);
                }
                DialogUtil.showConfirmDialog(
                    context,
                    SysApplication.getInstance().getString(R.string.boost_no_stars),
                    SysApplication.getInstance().getString(R.string.boost_no_stars_button),
                    new CancelableClickListener() {
                        @Override
                        public void onButtonClick() {
                            if (boostListener != null) {
                                boostListener.onStatusChanged(BoostStatus.onClickNoCreditDialogYesButton, null);
                            }
                            // Starting the purchase keeps the original message, so a successful
                            // purchase still goes through confirmation.
                            purchaseStars(
                                context,
                                boostEntry,
                                numberOfCreditsToBoost,
                                customizedMessage,
                                boostListener
                            );
                        }

                        @Override
                        public void onCancel() {
                            // Dismissing the no-credit dialog is reported as a cancel, and nothing
                            // is bought.
                            if (boostListener != null) {
                                boostListener.onStatusChanged(BoostStatus.onCancel, null);
                            }
                        }
                    }
                );
            } else {
                // No dialog: the purchase flow opens straight after the tap.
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
     * Sends the boost directly when there is no message, and otherwise asks first in a dialog
     * whose confirm records lastUserId and sends.
     */
    final void confirmBoost(
        final Context context,
        final BoostEntry boostEntry,
        final int numberOfCreditsToBoost,
        final String customizedMessage,
        final BoostListener boostListener
    ) {
        // A null or empty message skips both the dialog and the onShowConfirmDialog report.
        if (TextUtils.isEmpty(customizedMessage)) {
            sendBoostRequest(boostEntry, numberOfCreditsToBoost, boostListener);
            return;
        }

        if (boostListener != null) {
            // Reported before the dialog is shown.
            boostListener.onStatusChanged(BoostStatus.onShowConfirmDialog, null);
        }
        DialogUtil.showConfirmDialog(
            context,
            customizedMessage,
            SysApplication.getInstance().getString(R.string.BoostDBConfirm),
            new CancelableClickListener() {
                /**
                 * lastUserId is recorded before the request goes out, so the next one-star boost
                 * of the same user needs no confirmation.
                 */
                @Override
                public void onButtonClick() {
                    lastUserId = boostEntry.userId;
                    sendBoostRequest(boostEntry, numberOfCreditsToBoost, boostListener);
                }

                @Override
                public void onCancel() {
                    // Dismissing the confirmation is reported as a cancel, and no request is made.
                    if (boostListener != null) {
                        boostListener.onStatusChanged(BoostStatus.onCancel, null);
                    }
                }
            }
        );
    }

    /**
     * Buys credits for the given stars and, on success, rechecks the balance; the listener hears
     * onIAPSuccess, onCancel or onFail to match the purchase outcome.
     */
    final void purchaseStars(
        final Context context,
        final BoostEntry boostEntry,
        final int numberOfCreditsToBoost,
        final String customizedMessage,
        final BoostListener boostListener
    ) {
        /** 购买回调 */
        IAPListener handler = new IAPListener() {
            @Override
            public void onStatusChanged(IAPStatus iapStatus) {
                switch (iapStatus) {
                    // Each successful purchase reports onIAPSuccess, so a purchase that must
                    // repeat reports it more than once.
                    case onSuccess:
                        if (boostListener != null) {
                            boostListener.onStatusChanged(BoostStatus.onIAPSuccess, null);
                        }
                        // After a successful purchase the balance is checked again. If it covers
                        // the stars, the boost goes to confirmation; if not, another purchase
                        // starts. This repeats until there are enough stars or the purchase is
                        // cancelled or fails.
                        if (BoostUtils.hasEnoughStars(numberOfCreditsToBoost)) {
                            confirmBoost(context, boostEntry, numberOfCreditsToBoost, customizedMessage, boostListener);
                        } else {
                            purchaseStars(context, boostEntry, numberOfCreditsToBoost, customizedMessage, boostListener);
                        }
                        break;
                    // A cancelled purchase ends the flow with a plain cancel report.
                    case onCancel:
                        if (boostListener != null) {
                            boostListener.onStatusChanged(BoostStatus.onCancel, null);
                        }
                        break;
                    // A failed purchase ends the flow with onFail and no data, so the listener
                    // sees no isNoCredit flag here.
                    case onFail:
                        if (boostListener != null) {
                            boostListener.onStatusChanged(BoostStatus.onFail, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        IAPManager iapManager = IAPManager.getInstance();
        // Buys stars × 10 credits, so 3 stars buys 30. If getInstance returns null, nothing
        // happens and the listener is not told.
        if (iapManager != null) iapManager.purchaseHearts(numberOfCreditsToBoost * 10, handler);
    }

    /**
     * Sends the boost to the server once, guarded by isBoostRunning, and reports onCallApiStart,
     * then onBoostCompleted or onFail.
     */
    public final void sendBoostRequest(BoostEntry boostEntry, final int numberOfCreditsToBoost, BoostListener boostListener) {
        new StringBuilder("callBoostAPI() ==> isBoostRunning: ").append(this.isBoostRunning);
        // A second request during one in flight returns silently; its listener gets neither a
        // start nor a failure report.
        if (this.isBoostRunning) return;

        this.isBoostRunning = true;
        if (boostListener != null) {
            // Reported only after the flag is set, so it marks a request that is actually going
            // out.
            boostListener.onStatusChanged(BoostStatus.onCallApiStart, null);
        }

        // Both callbacks reset the flag. On success the credit and the local cache are updated
        // before onBoostCompleted fires.
        EscapexApi.addSuperStar(boostEntry.postId, numberOfCreditsToBoost, boostEntry.userId, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // Any success result that is not an ApiResponse is treated as an error with no
                // data, which reports onFail without the isNoCredit flag.
                if (!(o instanceof ApiResponse)) {
                    onError(null);
                    return;
                }
                // The server's credit figure replaces the local balance before the boost is
                // applied locally.
                SysApplication.getInstance().creditViewModel.setCredit(((ApiResponse) o).credit);
                // Applies the same star count that was sent, so the cached post and the event
                // match the request.
                applyBoostLocally(boostEntry, numberOfCreditsToBoost);
                // The flag is cleared before the listener runs, so it can start another boost.
                isBoostRunning = false;
                if (boostListener != null) {
                    boostListener.onBoostCompleted(numberOfCreditsToBoost);
                }
            }

            @Override
            public void onError(Object o) {
                // Stays false unless the server names the not-enough-credit code.
                boolean noCredit = false;
                if (o instanceof ApiResponse) {
                    ApiResponse apiResponse = (ApiResponse) o;
                    // error code 32: not enough credit
                    if (apiResponse.errorCode == 32) {
                        // The server's credit is still copied on this error, so the shown balance
                        // matches the server's even though the boost failed.
                        SysApplication.getInstance().creditViewModel.setCredit(apiResponse.credit);
                        noCredit = true;
                    }
                }
                // Cleared on every error path, so a failed request never blocks the next one.
                isBoostRunning = false;
                if (boostListener != null) {
                    // The listener gets null data for an ordinary failure and a map holding
                    // isNoCredit = true when credit ran out.
                    HashMap<String, Object> hashMap = null;
                    if (noCredit) {
                        hashMap = new HashMap<>();
                        hashMap.put("isNoCredit", true);
                    }
                    boostListener.onStatusChanged(BoostStatus.onFail, hashMap);
                }
            }
        });
    }

    /**
     * Adds the stars the entry's user just gave to the cached feed post and to the entry, and
     * posts a change event for it.
     */
    static void applyBoostLocally(BoostEntry boostClicked, int stars) {
        // entry.boostCount becomes the running total, e.g. 5 earlier plus 3 gives 8.
        boostClicked.boostCount += stars;
        // The cached post is looked up by post id; if none is cached, only the entry's count and
        // the event are updated.
        FeedPost2 feedPost = SysApplication.getInstance()
            .feedPostsViewModel.getPost(boostClicked.postId);

        if (feedPost != null) {
            // The post's total grows by the new stars, e.g. 40 plus 3 gives 43.
            feedPost.setSuperstarCount(feedPost.getSuperstarCount() + stars);
            // the signed-in user's own boost total is kept on the post's "me" part
            if (boostClicked.userId == SysApplication.userId) {
                // The "me" part is created on the user's first boost of this post, with the stars
                // just given as its total.
                if (feedPost.getMe() == null) {
                    FeedPostMe me = new FeedPostMe();
                    me.setBoosted(stars);
                    feedPost.setMe(me);
                } else {
                    feedPost.getMe().setBoosted(feedPost.getMe().getBoosted() + stars);
                }
            }

            boolean found = false;
            // The post's own list is changed in place, so the sort and the update below act on the
            // same list.
            List<BoostEntry> entries = feedPost.getBoostEntries();
            // Only the first entry for that user is updated; it takes the running total.
            for (BoostEntry entry : entries) {
                // The clicked entry's count already includes the new stars, so the stored entry
                // takes the total instead of adding again.
                if (entry.userId == boostClicked.userId) {
                    entry.boostCount = boostClicked.boostCount;
                    found = true;
                    break;
                }
            }

            // With no existing entry for the user, the clicked entry is added, and the list is
            // re-sorted.
            if (!found) entries.add(boostClicked);
            // Re-sorted on both paths, since a grown total can move an entry up the list.
            BoostUtils.sortEntries(entries, false);
            // Writes the changed post back to the view model after every change above.
            SysApplication.getInstance().feedPostsViewModel.updatePost(feedPost);
        }

        // Posted even when the post is not cached, carrying the post id, the user id and the new
        // total.
        EventBus.getDefault().post(new ReplyChangeEvent(
            boostClicked.postId, boostClicked.userId, boostClicked.boostCount
        ));
    }

    /**
     * Popup version of the panel: the same three buttons, found in the popup's content view. Here
     * both messages always use the own-post strings whatever the entry's user, the one-star tap
     * has no message and so never asks, and no ToggleEvent is posted.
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
        // Without a popup or its content view there is nothing to bind.
        if (popup == null) return;
        View popupView = popup.getContentView();
        if (popupView == null) return;
        // Any counting started from another panel is stopped before the new handlers are
        // installed.
        stopAutoBoost();

        // Boost to #1 button
        View firstButton = popupView.findViewById(R.id.vFirstButton);

        // Zero or less hides the first-place button, as in the inline panel.
        if (numberOfCreditsToFirstPlace <= 0) {
            firstButton.setVisibility(View.GONE);
        } else {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToFirstPlace, true));

            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit))
                .setText(String.valueOf(numberOfCreditsToFirstPlace * 10));

            // The label shows only when first place costs more stars than the max boost.
            View buyCreditsFirstButtonView = firstButton.findViewById(R.id.tvFirstButtonBuyCredit);
            buyCreditsFirstButtonView.setVisibility(
                numberOfCreditsToFirstPlace <= numberOfCreditsToMaxBoost ?
                    View.GONE : View.VISIBLE
            );

            firstButton.setVisibility(View.VISIBLE);
            // A null listener leaves the button with no tap handler.
            firstButton.setOnClickListener(boostToFirstListener == null ? null : view -> {
                if (executor != null) return;
                boostToFirstListener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(boostEntry.postId).withEnough(BoostUtils.hasEnoughStars(numberOfCreditsToFirstPlace)).withOption("top"));

                // The message is always the own-post first-place text with credits = stars × 10,
                // so this tap always goes through a confirmation dialog.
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
        // Zero or less hides the max button.
        if (numberOfCreditsToMaxBoost <= 0) {
            maxButton.setVisibility(View.GONE);
        } else {
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar))
                .setText(BoostUtils.formatStars(numberOfCreditsToMaxBoost, true));

            TextView maxButtonCreditView = maxButton.findViewById(R.id.tvMaxButtonCredit);
            maxButtonCreditView.setText(String.valueOf(numberOfCreditsToMaxBoost * 10));
            maxButton.setVisibility(View.VISIBLE);
            // A null listener leaves the button with no tap handler.
            maxButton.setOnClickListener(boostMaxListener == null ? null : view -> {
                if (executor != null) return;
                boostMaxListener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(boostEntry.postId).withEnough(BoostUtils.hasEnoughStars(numberOfCreditsToMaxBoost)).withOption("all"));

                // The message is always the own-post max text, so the max boost is always
                // confirmed in the popup.
                String message = context.getString(R.string.boost_self_all_stars);

                boostWithCreditCheck(context, boostEntry, numberOfCreditsToMaxBoost, message,
                    boostMaxListener);
            });
        }

        // One-star boost button
        View oneButton = popupView.findViewById(R.id.vOneButton);
        // Shown only when there is no max boost, the same rule as the inline panel.
        View buyCreditsOneButtonView = oneButton.findViewById(R.id.tvOneButtonBuyCredit);
        buyCreditsOneButtonView.setVisibility(
            numberOfCreditsToMaxBoost <= 0 ? View.VISIBLE : View.GONE
        );

        oneButton.setOnClickListener(view -> {
            if (executor != null) return;
            boostOneListener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(boostEntry.postId).withEnough(BoostUtils.hasEnoughStars(1)).withOption("one"));
            // The null message means a balance that covers one star sends the boost straight away.
            boostWithCreditCheck(context, boostEntry, 1, null, boostOneListener);
        });

        // Starts counting without the scroll toggle event the inline panel posts.
        oneButton.setOnLongClickListener(view -> {
            startAutoBoost(context, oneButton);
            return true;
        });

        // Returning false keeps the button's own tap and long-press detection working.
        oneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Releasing the held button ends the auto boost
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Has an effect only if a hold is counting; after a plain tap there is no
                    // executor and nothing happens.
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
        // Stopping first means a repeated long press never leaves two executors ticking.
        stopAutoBoost();
        // This 1 holds only until the first tick, which runs at once and recomputes the count:
        // with m at 1.0, t is 0.05 s and the sum is 0.05 + 0.0025 + 2, which truncates to 2.
        superstarCount = 1;
        // A toast left from an earlier hold is cancelled, so the new count starts on a fresh
        // toast.
        dismissToast();
        // A non-null executor is the signal every tap handler checks, so taps stop working from
        // here until the executor is shut down.
        executor = Executors.newSingleThreadScheduledExecutor();

        // The count grows with the hold time t in seconds as (int)(t + t² × m + 2), where m is
        // half the feed page size. With m 1.0 that gives 4 at 1000 ms and 8 at 2000 ms.
        final double increment = SysApplication.getInstance().getFanFeedPageSize() / 2.0;
        // Ticks immediately, then every 50 ms. Each run counts as 50 ms, so the time is the
        // number of runs × 50, not wall-clock time; the toast work is posted to the button.
        executor.scheduleWithFixedDelay(
            new Runnable() {
                // Kept inside the runnable, so each hold starts its time at 0.
                long elapsedMs = 0L;

                @Override
                public void run() {
                    elapsedMs += 50L;
                    final double seconds = (double) elapsedMs / 1000.0;
                    superstarCount = (int) (seconds + seconds * seconds * increment + 2.0);
                    new StringBuilder("boostStarCount: ").append(superstarCount).append(", t: ").append(elapsedMs);
                    // The tick runs on the executor's thread; View.post moves the toast work onto
                    // the UI thread.
                    boostButton.post(() -> showBoostToast(context, elapsedMs));
                }
            },
            0,
            50,
            TimeUnit.MILLISECONDS
        );
    }

    /**
     * Shows the current count in the reused toast, dismissing it every 3000 ms of counted time so
     * it shows again.
     */
    private void showBoostToast(Context context, long elapsedMs) {
        final String text = String.format(context.getString(R.string.FlexibleBoostIncreaseToast), superstarCount);
        // Every 60th tick (3000 ms) the toast is dismissed before it shows again.
        if (elapsedMs % 3000L == 0L) {
            dismissToast();
        }
        // The first call builds and places the toast. Later calls only replace its text, if the
        // view has a view with the text id, and show it again.
        if (toast == null) {
            toast = ToastUtil.makeToast(context, text, Toast.LENGTH_SHORT);
            // The toast sits 100 px above the bottom edge.
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        } else {
            final TextView textView = (TextView) toast.getView().findViewById(R.id.text);
            if (textView != null) {
                textView.setText(text);
            }
        }
        toast.show();
    }

    /**
     * Safe to call with no toast; it cancels the shown toast and clears the field so the next tick
     * builds a new one.
     */
    final void dismissToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Static, so any bind method can stop counting. shutdownNow ends the ticks, and clearing the
     * field lets taps work again; unlike confirmAutoBoost, it shows no dialog.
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
        // Only acts when a hold was counting; the count is frozen at the last tick's value once
        // the executor is stopped.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
            // Asks about the frozen count, with the currency name, and adds the display name when
            // the entry belongs to another user.
            DialogUtil.showConfirmDialog(
                context,
                null,
                boostEntry.userId == SysApplication.userId
                    ? String.format(context.getString(R.string.BoostConfirmDBText), superstarCount,
                        context.getString(R.string.CurrencySuperstar))
                    : String.format(context.getString(R.string.BoostFriendConfirmDBText), superstarCount,
                        context.getString(R.string.CurrencySuperstar), boostEntry.displayName),
                context.getString(R.string.boost),
                new CancelableClickListener() {
                    @Override
                    public void onCancel() {
                        if (boostListener != null) {
                            boostListener.onStatusChanged(BoostStatus.onCancel, null);
                        }
                    }

                    @Override
                    public void onButtonClick() {
                        // The balance is checked when the user confirms, not when the hold ends.
                        final boolean enough = BoostUtils.hasEnoughStars(superstarCount);
                        if (boostListener != null) {
                            // Despite its name, this is reported only after the confirm button,
                            // with the amount in credits: 8 stars gives 80.
                            boostListener.onStatusChanged(BoostStatus.onReleaseLongPress, new Property()
                                .withPostId(boostEntry.postId).withEnough(enough).withAmount(superstarCount * 10));
                        }
                        if (enough) {
                            // Sent with no further dialog, since the user has just confirmed the
                            // count.
                            sendBoostRequest(boostEntry, superstarCount, boostListener);
                        } else {
                            // The null message makes the boost go out right after a purchase,
                            // with no second dialog.
                            purchaseStarsForAutoBoost(context, boostEntry, superstarCount, boostListener, null);
                        }
                    }
                }
            );
        }
    }

    /**
     * Purchase loop for a confirmed auto boost: each success either sends the boost or buys again,
     * and the message decides what a cancelled purchase does.
     */
    private void purchaseStarsForAutoBoost(
        final Context context,
        final BoostEntry boostEntry,
        final int numberOfCreditsToBoost,
        final BoostListener boostListener,
        final String customizedMessage
    ) {
        // Buys stars × 10 credits. Unlike the confirming flow, enough stars afterwards sends the
        // boost at once, with no confirmation step.
        IAPListener handler = new IAPListener() {
            @Override
            public void onStatusChanged(IAPStatus iapStatus) {
                switch (iapStatus) {
                    case onSuccess:
                        // Reported after each successful purchase, before the balance is checked
                        // again.
                        if (boostListener != null) {
                            boostListener.onStatusChanged(BoostStatus.onIAPSuccess, null);
                        }
                        if (BoostUtils.hasEnoughStars(numberOfCreditsToBoost)) {
                            sendBoostRequest(boostEntry, numberOfCreditsToBoost, boostListener);
                        } else {
                            // Still short after a purchase, so another purchase of the full stars
                            // × 10 credits starts.
                            purchaseStarsForAutoBoost(context, boostEntry, numberOfCreditsToBoost, boostListener, customizedMessage);
                        }
                        break;
                    case onCancel:
                        // With no message, a cancelled purchase is reported straight away.
                        // Otherwise the message is shown in a dialog whose button buys again, and
                        // onCancel is reported only if that dialog is dismissed.
                        if (TextUtils.isEmpty(customizedMessage)) {
                            if (boostListener != null) {
                                boostListener.onStatusChanged(BoostStatus.onCancel, null);
                            }
                            break;
                        }
                        // The message dialog's button starts the purchase again with the same
                        // stars and message.
                        DialogUtil.showConfirmDialog(context, null, customizedMessage,
                            context.getString(R.string.BoostDBConfirm), new CancelableClickListener() {
                                @Override
                                public void onCancel() {
                                    if (boostListener != null) {
                                        boostListener.onStatusChanged(BoostStatus.onCancel, null);
                                    }
                                }

                                @Override
                                public void onButtonClick() {
                                    purchaseStarsForAutoBoost(context, boostEntry, numberOfCreditsToBoost,
                                        boostListener, customizedMessage);
                                }
                            });
                        break;
                    case onFail:
                        // A failed purchase is reported as onFail with no data and ends the loop.
                        if (boostListener != null) {
                            boostListener.onStatusChanged(BoostStatus.onFail, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        IAPManager iapManager = IAPManager.getInstance();
        // Buys stars × 10 credits, e.g. 12 counted stars buys 120. If getInstance returns null,
        // nothing happens and the listener hears nothing.
        if (iapManager != null) iapManager.purchaseHearts(numberOfCreditsToBoost * 10, handler);
    }
}
