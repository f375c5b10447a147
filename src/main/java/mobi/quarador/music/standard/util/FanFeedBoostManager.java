/*
 * Drives the boost controls for a fan-feed entry: it fills three buttons (boost to #1, boost to
 * max, boost one star) on an inline card or a popup and turns taps into boost requests. A tap
 * reports onClick to its listener, then checkCreditAndBoost either confirms and calls the boost
 * API, shows a no-stars dialog, or starts an in-app purchase of ten hearts per star. A long press
 * on the one-star button starts a repeating counter on the static scheduler. While that scheduler
 * is non-null every click handler returns early, and confirmLongPressBoost stops it and asks to
 * confirm starCount stars. isBoostRunning keeps callBoostApi from starting a second request while
 * the flag is set.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.Property;

import quarador.android.a878.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

import org.greenrobot.eventbus.EventBus;

public final class FanFeedBoostManager {
  /**
   * Created by getInstance on its first call and returned to every later caller.
   */
  private static FanFeedBoostManager instance = null;

  /**
   * Set by callBoostApi just before a request is sent; while it is true, callBoostApi returns
   * without sending another.
   */
  boolean isBoostRunning;
  /**
   * Static, so there is one long-press counter across all callers. It is non-null only from
   * startBoostTimer until stopBoostTimer or confirmLongPressBoost shuts it down, and the click
   * handlers check it to ignore taps during that time.
   */
  static ScheduledExecutorService scheduler;
  /**
   * Stars collected by the long-press counter; startBoostTimer resets it to 1 and
   * confirmLongPressBoost puts it into the confirmation text.
   */
  int starCount;
  /**
   * Like the signed-in user, an entry whose userId equals this value gets no friend notice on the
   * one-star button.
   */
  long ownerId;
  String tag = "FanFeedBoostManager";
  /**
   * Kept so dismissToast can cancel it before a new count starts.
   */
  Toast toast;

  public static FanFeedBoostManager getInstance() {
    if (instance == null) {
      instance = new FanFeedBoostManager();
    }
    return instance;
  }

  /**
   * Either view may be null and is then skipped; resource 0 removes the bar background that
   * showBoostButtons sets.
   */
  public static void resetButtons(View oneButton, final View super_star_indicator) {
    if (oneButton != null) {
      oneButton.setVisibility(View.GONE);
    }
    if (super_star_indicator != null) {
      // clean super_star indicator bar background
      super_star_indicator.setBackgroundResource(0);
    }
  }

  /**
   * Returns without touching any view if entry, card or bar view is null. Any running long-press
   * counter is stopped first, so the card never opens while a count is still running.
   */
  public final void showBoostButtons(final Context context, final BoostEntry entry,
      View boostCard, View barView, final int top1Star, final BoostListener top1Listener,
      final int superStar, final BoostListener maxListener, final BoostListener oneListener) {

    if (entry == null || boostCard == null || barView == null) {
      return;
    }

    long userId = entry.userId;
    final String name = entry.displayName;

    new StringBuilder("user - id: ").append(userId)
        .append(", name: ").append(name)
        .append(", #1 star: ").append(top1Star)
        .append(", maxStar: ").append(superStar);

    stopBoostTimer();

    // First Button: Boost to #1
    View first_button = boostCard.findViewById(R.id.vFirstButton);
    // A button is shown only for a positive star count; zero or negative hides it. Credits are ten
    // per star, so top1Star 3 shows "30".
    if (top1Star > 0) {
      TextView supterstars = (TextView)first_button.findViewById(R.id.tvFirstButtonSuperstar);
      supterstars.setText(BoostUtils.formatStars(top1Star, true));

      TextView credit = (TextView)first_button.findViewById(R.id.tvFirstButtonCredit);
      credit.setText(String.valueOf(top1Star * 10));

      View buy_credit = first_button.findViewById(R.id.tvFirstButtonBuyCredit);
      // The buy label appears when reaching #1 needs more stars than the max option: top1Star 8
      // with superStar 5 shows it, 5 with 8 hides it.
      buy_credit.setVisibility((top1Star > superStar) ? View.VISIBLE : View.GONE);

      first_button.setVisibility(View.VISIBLE);
      // With a null listener the button stays visible but has no click handler.
      first_button.setOnClickListener((top1Listener == null) ? null :
        view -> boostTopStar(top1Listener, entry, top1Star, name, context, view)
      );
    } else {
      first_button.setVisibility(View.GONE);
    }

    // Second Button: Boost to MAX
    View max_button = boostCard.findViewById(R.id.vMaxButton);
    if (superStar <= 0) {
      max_button.setVisibility(View.GONE);
    } else {
      TextView text = (TextView)max_button.findViewById(R.id.tvMaxButtonSuperstar);
      text.setText(BoostUtils.formatStars(superStar, true));

      TextView credits = (TextView)max_button.findViewById(R.id.tvMaxButtonCredit);
      credits.setText(String.valueOf(superStar * 10));

      max_button.setVisibility(View.VISIBLE);
      max_button.setOnClickListener((maxListener == null) ? null :
        view -> boostAllStars(maxListener, entry, superStar, context, name, view)
      );
    }

    // Third Button: Boost one star
    String notice = null;

    // check if boosting self to superstar or to name in notice
    if (userId == SysApplication.userId ||
        userId == ownerId) {
      // nothing
    } else {
      // When the entry is the signed-in user or ownerId, notice stays null. confirmBoost treats an
      // empty label as needing no dialog, so a one-star boost of those users with enough stars
      // goes straight to callBoostApi.
      notice = String.format(SysApplication.getInstance().getString(R.string.boost_friend), name);
    }
    final String oneNotice = notice;

    View one_button = boostCard.findViewById(R.id.vOneButton);
    View buy_credit = one_button.findViewById(R.id.tvOneButtonBuyCredit);
    // The one-star buy label shows only when superStar is zero or less, which is exactly when the
    // max button is hidden.
    buy_credit.setVisibility((superStar <= 0) ? View.VISIBLE : View.GONE);
    one_button.setOnClickListener(view -> boostOneStar(oneListener, entry, context, oneNotice, view));
    // startBoost returns true, so the long press is consumed and starts the counter.
    one_button.setOnLongClickListener(view -> startBoost(context, view));
    one_button.setOnTouchListener(
      new BoostTouchReleaseListener(this, context, entry, oneListener));

    barView.setBackgroundResource(R.color.color_super_star_bar_background);

    boostCard.setVisibility(View.VISIBLE);
  }

  private void boostTopStar(BoostListener listener, final BoostEntry entry, int star, String name,
      Context context, View view) {
    // prevent additional event after long press boost
    if (scheduler != null) return;

    // The onClick report carries the post id, whether the balance covers star, and which option
    // was tapped: "top", "all" or "one".
    listener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(entry.postId).withEnough(
      BoostUtils.hasEnoughStars(star)).withOption("top"));

    long userId = entry.userId;

    String msg;
    // Both wordings show the credit cost star * 10; the friend wording also fills in the display
    // name.
    if (userId == SysApplication.userId) {
      msg = String.format(SysApplication.getInstance().getString(
        R.string.boost_self_to_first), star * 10);
    } else {
      msg = String.format(SysApplication.getInstance().getString(
        R.string.boost_friend_to_first), star * 10, name);
    }
    this.checkCreditAndBoost(context, entry, star, msg, listener);
  }

  private void boostAllStars(BoostListener listener, final BoostEntry entry, int star,
      Context context, String name, View view) {
    // prevent additional event after long press boost
    if (scheduler != null) return;

    listener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(entry.postId).withEnough(
      BoostUtils.hasEnoughStars(star)).withOption("all"));

    long userId = entry.userId;

    String msg;
    if (userId == SysApplication.userId) {
      msg = context.getString(R.string.boost_self_all_stars);
    } else {
      msg = String.format(context.getString(R.string.boost_friend_all_stars), name);
    }
    this.checkCreditAndBoost(context, entry, star, msg, listener);
  }

  private void boostOneStar(BoostListener listener, final BoostEntry entry, Context context,
      String notice, View view) {
    // prevent additional event after long press boost
    if (scheduler != null) return;

    listener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(entry.postId).withEnough(
      BoostUtils.hasEnoughStars(1)).withOption("one"));

    checkCreditAndBoost(context, entry, 1, notice, listener);
  }

  private boolean startBoost(Context context, View v) {
    EventBus.getDefault().post(new ToggleEvent(false));
    startBoostTimer(context, v);
    return true;
  }

  /**
   * Three outcomes: enough stars lead to confirmBoost; too few with isShowIapConfirmDialog set
   * tells the listener and shows the no-stars dialog; too few without that flag goes straight to a
   * purchase through boostViaService.
   */
  private void checkCreditAndBoost(Context c, final BoostEntry e, int boostStar, String label,
      final BoostListener listener) {
    if (BoostUtils.hasEnoughStars(boostStar)) {
      confirmBoost(c, e, boostStar, label, listener);
    } else {
      // no funds
      if (ConfigManager.config.misc.isShowIapConfirmDialog) {
        if (listener != null) {
          listener.onStatusChanged(BoostStatus.onShowNoCreditDialog, null);
        }
        DialogUtil.showConfirmDialog(c,
          SysApplication.getInstance().getString(R.string.boost_no_stars),
          SysApplication.getInstance().getString(R.string.boost_no_stars_button),
          new BoostRetryCallback(this, c, e, boostStar, label, listener));
      } else {
        boostViaService(c, e, boostStar, label, listener);
      }
    }
  }

  final void confirmBoost(Context c, final BoostEntry e, int star, String lbl,
      final BoostListener listener) {
    // A null or empty label means no dialog and an immediate API call. Otherwise the listener
    // hears onShowConfirmDialog before the dialog opens, and BoostConfirmCallback receives the
    // entry, star count and listener.
    if (TextUtils.isEmpty(lbl)) {
      callBoostApi(e, star, listener);
      return;
    }

    if (listener != null) {
      listener.onStatusChanged(BoostStatus.onShowConfirmDialog, null);
    }

    DialogUtil.showConfirmDialog(c, lbl,
      SysApplication.getInstance().getString(R.string.BoostDBConfirm),
      new BoostConfirmCallback(this, e, star, listener));
  }

  /**
   * Buys boostStar * 10 hearts, so 5 stars buy 50. If IAPManager.getInstance() returns null,
   * nothing is bought and the listener is not told.
   */
  final void boostViaService(final Context context, final BoostEntry e, final int boostStar,
      String label, final BoostListener listener) {

    final IapBoostStatusCallback callback = new IapBoostStatusCallback(
        this, boostStar, context, e, label, listener);

    IAPManager iapManager = IAPManager.getInstance();
    if (iapManager != null) {
      iapManager.purchaseHearts(
          boostStar * 10, callback);
    }
  }

  /**
   * The boost is sent with the entry's post id, its user id and the star count;
   * BoostResponseCallback gets this manager, the entry and the listener.
   */
  public final void callBoostApi(final BoostEntry entry, int star, final BoostListener listener) {
    new StringBuilder("callBoostAPI() ==> isBoostRunning: ").append(isBoostRunning);
    // Once the flag is true, every later call returns here until it is set back to false.
    if (isBoostRunning) {
      return;
    }
    isBoostRunning = true;

    if (listener != null) {
      listener.onStatusChanged(BoostStatus.onCallApiStart, null);
    }

    ApiCenter.getInstance().boost(
        entry.postId, entry.userId, star, new BoostResponseCallback(this, entry, listener));
  }

  // booster behavior
  public final void showBoostPopup(Context context, final BoostEntry entry,
      PopupWindow boostPopup, int top1star, BoostListener top1Listener,
      int superstar, BoostListener maxListener, BoostListener oneListener) {

    // Uses the same button layout as showBoostButtons, but inside the popup's content view. Unlike
    // it, this method sets no bar background, builds no friend notice and does not change the
    // card's visibility.
    if (boostPopup == null) return;

    View boostCard = boostPopup.getContentView();
    if (boostCard == null) return;

    stopBoostTimer();

    // First Button: Boost to #1
    View first_button = boostCard.findViewById(R.id.vFirstButton);
    if (top1star > 0) {
      TextView supterstars = (TextView)first_button.findViewById(R.id.tvFirstButtonSuperstar);
      supterstars.setText(BoostUtils.formatStars(top1star, true));

      TextView credit = (TextView)first_button.findViewById(R.id.tvFirstButtonCredit);
      credit.setText(String.valueOf(top1star * 10));

      View buy_credit = first_button.findViewById(R.id.tvFirstButtonBuyCredit);
      buy_credit.setVisibility((top1star > superstar) ? View.VISIBLE : View.GONE);

      first_button.setVisibility(View.VISIBLE);
      first_button.setOnClickListener((top1Listener == null) ? null : view ->
          boostTopStarPopup(top1Listener, entry, top1star, context, view)
      );
    } else {
      first_button.setVisibility(View.GONE);
    }

    // Second Button: Boost to MAX
    View max_button = boostCard.findViewById(R.id.vMaxButton);
    if (superstar <= 0) {
      max_button.setVisibility(View.GONE);
    } else {
      TextView text = (TextView)max_button.findViewById(R.id.tvMaxButtonSuperstar);
      text.setText(BoostUtils.formatStars(superstar, true));

      TextView credits = (TextView)max_button.findViewById(R.id.tvMaxButtonCredit);
      credits.setText(String.valueOf(superstar * 10));

      max_button.setVisibility(View.VISIBLE);
      max_button.setOnClickListener((maxListener == null) ? null : view ->
          boostAllStarsPopup(maxListener, entry, superstar, context, view)
      );
    }

    // Third Button: Boost one star
    View one_button = boostCard.findViewById(R.id.vOneButton);
    boolean bVisible = (superstar <= 0);
    View buy_credit = one_button.findViewById(R.id.tvOneButtonBuyCredit);
    buy_credit.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    // The popup one-star button always passes a null label, so with enough stars it boosts without
    // a dialog.
    one_button.setOnClickListener(view -> boostOneStarPopup(oneListener, entry, context, view));
    one_button.setOnLongClickListener(view -> startBoostPopup(context, view));
    one_button.setOnTouchListener(
      new BoostReleaseTouchListener(this, context, entry, oneListener));
  }

  private void boostTopStarPopup(final BoostListener listener, final BoostEntry entry,
      final int star, Context context, View view) {
    // prevent additional event after long press boost
    if (scheduler != null) return;

    listener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(entry.postId).withEnough(
        BoostUtils.hasEnoughStars(star)).withOption("top"));

    // Popup handlers always use the self wording, whatever entry.userId is.
    String msg = String.format(
        context.getString(R.string.boost_self_to_first), star * 10);

    checkCreditAndBoost(context, entry, star, msg, listener);
  }

  private void boostAllStarsPopup(BoostListener listener, final BoostEntry entry, int star,
      Context context, View view) {
    // prevent additional event after long press boost
    if (scheduler != null) return;

    listener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(entry.postId).withEnough(
      BoostUtils.hasEnoughStars(star)).withOption("all"));

    String msg = context.getString(R.string.boost_self_all_stars);

    checkCreditAndBoost(context, entry, star, msg, listener);
  }

  private void boostOneStarPopup(BoostListener listener, final BoostEntry entry, Context context,
      View view) {
    // prevent additional event after long press boost
    if (scheduler != null) return;

    listener.onStatusChanged(BoostStatus.onClick, new Property().withPostId(entry.postId).withEnough(
      BoostUtils.hasEnoughStars(1)).withOption("one"));

    this.checkCreditAndBoost(context, entry, 1, null, listener);
  }

  /**
   * Unlike startBoost, this posts no ToggleEvent before counting starts.
   */
  private boolean startBoostPopup(final Context context, View view) {
    startBoostTimer(context, view);
    return true;
  }

  /**
   * Any earlier counter is stopped first, so only one runs at a time. The task starts at once and
   * repeats with 50 ms between the end of one run and the start of the next. The "/ 2." makes the
   * division floating-point, so a page size of 25 passes 12.5, not 12.
   */
  private void startBoostTimer(Context context, final View sBar) {
    stopBoostTimer();

    starCount = 1;
    dismissToast();

    scheduler = Executors.newSingleThreadScheduledExecutor();
    scheduler.scheduleWithFixedDelay(
        new BoostCounterTask(this, SysApplication.getInstance().getFanFeedPageSize() / 2.,
            sBar, context),
        0,
        50,
        TimeUnit.MILLISECONDS);
  }

  final void dismissToast() {
    if (toast != null) {
      toast.cancel();
      toast = null;
    }
  }

  /**
   * shutdownNow interrupts a running task and drops pending ones; nulling the field is what lets
   * the click handlers act again.
   */
  private static void stopBoostTimer() {
    if (scheduler != null) {
      scheduler.shutdownNow();
      scheduler = null;
    }
  }

  // long press released: stop counting and ask to confirm the collected stars
  void confirmLongPressBoost(Context context, BoostEntry entry, BoostListener listener) {
    // When no counter is running, the call does nothing and no dialog appears.
    if (scheduler != null) {
      scheduler.shutdownNow();
      scheduler = null;

      String msg;
      // Both texts show starCount and the currency name, so a count of 4 reads as 4 of that
      // currency; the friend text also names the entry's display name.
      if (entry.userId == SysApplication.userId) {
        msg = String.format(context.getString(R.string.BoostConfirmDBText), starCount,
            context.getString(R.string.CurrencySuperstar));
      } else {
        msg = String.format(context.getString(R.string.BoostFriendConfirmDBText), starCount,
            context.getString(R.string.CurrencySuperstar), entry.displayName);
      }
      DialogUtil.showConfirmDialog(context, null, msg, context.getString(R.string.boost),
          new BoostConfirmAction(this, listener, entry, context));
    }
  }

  /**
   * Follows the same purchase path as boostViaService (boostStar * 10 hearts) but with
   * IapBoostCallback, which keeps the label. Nothing happens when IAPManager.getInstance() returns
   * null.
   */
  void buyStarsForLongPress(Context context, BoostEntry entry, int boostStar,
      BoostListener listener, String label) {
    final IapBoostCallback callback = new IapBoostCallback(
        this, listener, boostStar, entry, context, label);

    IAPManager iapManager = IAPManager.getInstance();
    if (iapManager != null) {
      iapManager.purchaseHearts(
          boostStar * 10, callback);
    }
  }
}
