package mobi.quarador.music.standard;

import android.content.Intent;

import io.swagger.client.membership.model.MemberAppProfilePreference;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.NotzzFragment;

/**
 * Callback for the preferences request. On both success and error, the payment profile is
 * requested and loading is cancelled first.
 */
final class MainActivity$8 implements ApiCallback {
    final MainActivity activity;

    MainActivity$8(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Object o) {
        String tag = MainActivity.TAG;
        new StringBuilder("getPreferences - onSuccess, o = ").append(o);

        activity.requestPaymentProfile();
        activity.cancelLoading();
        if (o instanceof MemberAppProfilePreference) {
            final MemberAppProfilePreference memberAppProfilePreference = (MemberAppProfilePreference) o;
            // The tutorial opens only when the key is FEED_TUTORIAL_COUNT and its value is 0. Any
            // other preference disables notifications.
            if (memberAppProfilePreference.getPreferenceKey() != null && memberAppProfilePreference.getPreferenceKey().equals("FEED_TUTORIAL_COUNT") && (double) memberAppProfilePreference.getPreferenceValue() == 0.0) {
                SysApplication.getInstance().setNotificationEnabled(true);
                ((NotzzFragment) MainActivity.fragments.get(MainActivity.notzzPosition)).refreshAdapter();
                // postId stays 0 when the feed is empty. Otherwise it is the first post's id.
                Long postId = Long.valueOf(0);
                if (SysApplication.getInstance().feedPostsViewModel.posts.getValue().size() > 0) {
                    postId = SysApplication.getInstance().feedPostsViewModel.posts.getValue().get(0).getPostId().longValue();
                }
                SysApplication.getInstance().feedPostsViewModel.selectPost(postId.longValue());
                final Intent intent = new Intent(activity, TutorialActivity.class);
                intent.putExtra("postId", postId);
                activity.startActivity(intent);
                return;
            }
            // A result that is not a MemberAppProfilePreference leaves the notification setting
            // unchanged.
            SysApplication.getInstance().setNotificationEnabled(false);
        }
    }

    @Override
    public void onError(final Object o) {
        activity.requestPaymentProfile();
        activity.cancelLoading();
        SysApplication.getInstance().setNotificationEnabled(false);
        String tag = MainActivity.TAG;
        new StringBuilder("getPreferences - onError, o = ").append(o);
    }
}
