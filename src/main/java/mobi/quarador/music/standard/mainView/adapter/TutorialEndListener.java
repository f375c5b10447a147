/*
 * Handles the button of the tutorial-complete dialog. It logs a tap event, starts MainActivity
 * from the tutorial activity held by its TutorialBoostListener's adapter, and finishes that
 * activity. Cancelling the dialog does nothing.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.content.Intent;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.ButtonClickListener;

final class TutorialEndListener implements ButtonClickListener {
    final TutorialBoostListener owner;

    TutorialEndListener(TutorialBoostListener adapter) {
        this.owner = adapter;
    }

    @Override
    public final void onButtonClick() {
        SysApplication.getInstance().analyticsClient.trackEvent( "TutorialEndTap" );
        owner.owner.activity.startActivity(
                new Intent( owner.owner.activity, MainActivity.class ) );
        // Finishing after startActivity closes the tutorial screen, so leaving MainActivity does
        // not return to it.
        owner.owner.activity.finish();
    }

    public final void onCancel() {

    }
}
