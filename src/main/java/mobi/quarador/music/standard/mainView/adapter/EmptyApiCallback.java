/*
 * Discards both outcomes of the delete-comment request sent by sendBlock; the adapter it holds is
 * never read.
 */
package mobi.quarador.music.standard.mainView.adapter;

import mobi.quarador.music.api.ApiCallback;

final class EmptyApiCallback implements ApiCallback {
    final CommentAdapter adapter;

    EmptyApiCallback(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess(Object result) {
    }

    @Override
    public final void onError(Object error) {
    }
}
