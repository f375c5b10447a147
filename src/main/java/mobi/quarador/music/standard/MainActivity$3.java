package mobi.quarador.music.standard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.ImageFragment;

/**
 * Handles close and lyrics-change broadcasts. The first two actions are prefixed with the running
 * package name, so only this package's broadcasts match them.
 */
final class MainActivity$3 extends BroadcastReceiver {
    final MainActivity activity;

    MainActivity$3(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String tag = MainActivity.TAG;
        new StringBuilder("onReceive==").append(intent.getAction());
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(activity.getPackageName() + ".CLOSEACTIVE")) {
            // Marks running, then releases services before finishing. The cross-package close
            // below uses the same order.
            SysApplication.getInstance().running = true;
            activity.releaseServices();
            activity.finish();
            return;
        }
        if (action.equals(activity.getPackageName() + ".LYRICSCHANGE")) {
            // Applies only when the fragment at imagePosition is an ImageFragment that already has
            // lyrics text. Otherwise the broadcast is ignored.
            final Fragment fragment = MainActivity.getFragment(MainActivity.imagePosition);
            if (fragment != null && fragment instanceof ImageFragment) {
                final ImageFragment imageFragment = (ImageFragment) fragment;
                if (imageFragment.lyricsText != null) {
                    final String playingSongPhoto = Playlist.peekInstance().getPlayingSongPhoto();
                    if (!TextUtils.isEmpty(playingSongPhoto)) {
                        imageFragment.imageView.setImageURI(Uri.parse(playingSongPhoto));
                    }
                    imageFragment.showLyrics();
                    // Scrolls back to index once the view has passed 78% of it; for example, with
                    // index 1000 the reset happens when scrollY exceeds 780.
                    if (imageFragment.scrollView.getScrollY() > (int) (0.78 * imageFragment.index)) {
                        imageFragment.scrollView.scrollToOffset(imageFragment.index);
                        return;
                    }
                }
                return;
            }
            return;
        } else {
            // Close request on the fixed action name. The extra names the sending package, and the
            // screen closes only when that name differs from this package.
            if (action.equals("mobi.quarador.music.standard.CLOSEACTIVE") && intent.hasExtra("mobi.quarador.music.standard.CLOSEACTIVE")) {
                final String stringExtra = intent.getStringExtra("mobi.quarador.music.standard.CLOSEACTIVE");
                if (!stringExtra.equals(activity.getPackageName())) {
                    new StringBuilder("== CLOSE APPLICATION == trigger by others - package: ").append(activity.getPackageName());
                    SysApplication.getInstance().running = true;
                    activity.releaseServices();
                    activity.finish();
                    return;
                }
            }
        }
    }
}
