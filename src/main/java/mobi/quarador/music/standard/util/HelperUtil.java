package mobi.quarador.music.standard.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.listener.CreditCallback;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.SysApplication;

/**
 * The Helper utility for doing main business logics.
 */
public final class HelperUtil {
    /**
     * Singleton instance.
     */
    public static HelperUtil instance;
    /**
     * Used for the permission check, the AccountManager and the default preferences, so it must be
     * set before any account lookup.
     */
    public Context context;
    /**
     * Cache the userAccount.
     */
    private String userAccount;

    /**
     * A getter to get {@link #instance}.
     *
     * @return the utility of this class.
     */
    public static HelperUtil getInstance() {
        return instance;
    }

    /**
     * Creates the instance; SysApplication calls this first thing.
     */
    public static void init(Context context) {
        instance = new HelperUtil();
        instance.context = context.getApplicationContext();
    }

    /**
     * Checks the user's account with the backend's user profile. The callback hears success once
     * the subscriptions are requested for it (and the app id synced), or an error.
     */
    public final void getUserAccountAsync(AccountCallback callback) {
        EscapexApi.requestUserProfile(new AppIdPlaybackListener(this, callback));
    }

    /**
     * To grab the first Google account of current user.
     *
     * @return found user account, or empty string
     */
    private String getGoogleAccount() {
        // Stays empty when GET_ACCOUNTS is not granted, no Google account exists, or a
        // SecurityException is thrown; the caller then falls back to the app id.
        String account = "";
        try {
            if (PermissionHelper.hasPermissions(context, new String[]{Manifest.permission.GET_ACCOUNTS})) {
                AccountManager manager = AccountManager.get(context);
                // Only the first account of type com.google is used, in the order AccountManager
                // returns them.
                Account[] accounts = manager.getAccountsByType("com.google");
                if (accounts.length > 0) {
                    account = accounts[0].name;
                }
            }
        } catch (SecurityException e) {
            Log.e("HelperUtil", "getGoogleAccount - SecurityException - ex: " + e);
        }
        return account;
    }

    /**
     * Do identify of current user. If no account is stored yet and one gets resolved,
     * {@link #userAccount} and default shared preference are modified.
     *
     * @return the stored or newly resolved user account; empty string if none found.
     */
    private String resolveUserAccount() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value wins. Otherwise the Google account is tried, then the app id, and the
        // first non-empty one is persisted with a synchronous commit.
        String thisAccount = preference.getString("userAccount", "");
        if (TextUtils.isEmpty(thisAccount)) {
            thisAccount = getGoogleAccount();
            if (TextUtils.isEmpty(thisAccount)) {
                thisAccount = SysApplication.getInstance().getAppId();
            }
            if (!TextUtils.isEmpty(thisAccount)) {
                userAccount = thisAccount;
                preference.edit().putString("userAccount", thisAccount).commit();
            }
        }
        return thisAccount;
    }

    /**
     * Provide a memberAccount, or userAccount if memberAccount empty.
     *
     * @return user account to be handout
     */
    public final String getUserAccount() {
        // The account is resolved once and cached. A non-empty client ticket is returned instead
        // of the cached account on every call, without replacing the cache.
        if (TextUtils.isEmpty(userAccount)) {
            userAccount = resolveUserAccount();
        }
        String memberAccount = ApiCenter.getInstance().getClientTicket();
        if (!TextUtils.isEmpty(memberAccount)) {
            return memberAccount;
        }
        new StringBuilder("getUserAccount - memberAccount: ").append(memberAccount).append(", userAccount: ").append(userAccount);
        return userAccount;
    }

    /**
     * To get the credit from Server.
     *
     * @param callback callback to notify when the callback made, it is success / fail.
     *                 It accepts null.
     */
    public static void fetchCredit(CreditCallback callback) {
        // Returns without calling the callback when there is no account or the user is not logged
        // in, so the caller gets no success or failure.
        if (TextUtils.isEmpty(instance.getUserAccount()) || !SysApplication.loggedIn) {
            return;
        }
        ApiCenter.getInstance().fetchBillingCredit(new CreditFetchCallback(callback));
    }
}
