/*
 * Adapts a SubsCallback to the PlaybackListener a profile request expects. Only onPosition,
 * reached on a successful lookup, forwards to the owner's listener; onStart and onStop do nothing.
 */
package mobi.quarador.music.escapexAPI;

import mobi.quarador.music.escapexAPI.listener.PlaybackListener;

final class SubsCallbackAdapter implements PlaybackListener {
    final SubsCallback owner;

    SubsCallbackAdapter(SubsCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onPosition(long position) {
        if (owner.callback != null) {
            owner.callback.onCallback();
        }
    }

    @Override
    public final void onStop() {
    }
}
