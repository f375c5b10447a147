/*
 * Positive-button handler for the optional update dialog that ReminderUtil.optionalDialog builds.
 * It logs "Optional"/"Update" and sends the upgrade reminder event. It then opens the store page
 * and finishes the given activity through ReminderUtil.openStoreLink, posting no SignalEvent.
 */
package mobi.quarador.music.standard.util.reminder;

import android.app.Activity;
import android.content.DialogInterface;

import mobi.quarador.music.standard.util.amplitude.events.UpgradeVersionReminderEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class StoreLinkClickListener
    implements DialogInterface.OnClickListener
{

    StoreLinkClickListener(ReminderUtil reminderUtil1, Activity activity1)
    {
        reminderUtil = reminderUtil1;
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Optional", "Update");
        UpgradeVersionReminderEvent.getInstance().send();
        ReminderUtil.openStoreLink(activity);
    }

    final ReminderUtil reminderUtil;
    final Activity activity;
}
