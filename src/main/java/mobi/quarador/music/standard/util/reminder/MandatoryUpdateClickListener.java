/*
 * Positive-button handler for the mandatory update dialog that SplashActivity.onResume builds. It
 * logs "Mandatory"/"Y" and sends the upgrade reminder event. It then opens the store page for this
 * package and finishes the activity it was given. No SignalEvent is posted on this path.
 */
package mobi.quarador.music.standard.util.reminder;

import android.app.Activity;
import android.content.DialogInterface;

import mobi.quarador.music.standard.util.amplitude.events.UpgradeVersionReminderEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class MandatoryUpdateClickListener
    implements DialogInterface.OnClickListener
{

    MandatoryUpdateClickListener(ReminderUtil reminderUtil1, Activity activity1)
    {
        reminderUtil = reminderUtil1;
        // This activity both launches the store intent and is finished by openStoreLink.
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Mandatory", "Y");
        UpgradeVersionReminderEvent.getInstance().send();
        ReminderUtil.openStoreLink(activity);
    }

    final ReminderUtil reminderUtil;
    final Activity activity;
}
