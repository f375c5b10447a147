/*
 * Handles the negative button of the optional update dialog. It logs the "Optional"/"Later"
 * analytics pair and sends the upgrade reminder event. It then calls ReminderUtil.scheduleLater,
 * which posts a SignalEvent so a registered SplashActivity can continue its start-up.
 */
package mobi.quarador.music.standard.util.reminder;

import android.content.DialogInterface;

import mobi.quarador.music.standard.util.amplitude.events.UpgradeVersionReminderEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class DismissClickListener
    implements DialogInterface.OnClickListener
{

    DismissClickListener(ReminderUtil reminderUtil1)
    {
        reminderUtil = reminderUtil1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Optional", "Later");
        UpgradeVersionReminderEvent.getInstance().send();
        // Despite its name, this schedules no alarm; it only posts the SignalEvent.
        ReminderUtil.scheduleLater();
    }

    final ReminderUtil reminderUtil;
}
