/*
 * Logs the same "Optional"/"Later" analytics pair and reminder event as DismissClickListener, but
 * its only other step is closing the dialog. It posts no SignalEvent.
 */
package mobi.quarador.music.standard.util.reminder;

import android.content.DialogInterface;

import mobi.quarador.music.standard.util.amplitude.events.UpgradeVersionReminderEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class LaterClickListener
    implements DialogInterface.OnClickListener
{

    public LaterClickListener(ReminderUtil reminderUtil1)
    {
        reminderUtil = reminderUtil1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Optional", "Later");
        UpgradeVersionReminderEvent.getInstance().send();
        dialoginterface.dismiss();
    }

    final ReminderUtil reminderUtil;
}
