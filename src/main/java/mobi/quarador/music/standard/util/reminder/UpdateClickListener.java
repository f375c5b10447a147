/*
 * Logs the "Optional"/"Update" choice and sends the upgrade reminder event, then opens the store
 * page itself instead of calling ReminderUtil.openStoreLink. It builds the same VIEW intent, from
 * the store_link string followed by this app's package name, and then finishes the activity passed
 * in.
 */
package mobi.quarador.music.standard.util.reminder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.amplitude.events.UpgradeVersionReminderEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class UpdateClickListener
    implements DialogInterface.OnClickListener
{

    public UpdateClickListener(ReminderUtil reminderUtil1, Activity activity1)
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
        new StringBuilder("google play link = ").append(activity.getString(R.string.store_link)).append(activity.getPackageName()).toString();
        // NEW_TASK lets the store open in its own task, separate from this app's activities.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.store_link) + activity.getPackageName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Only the given activity is closed; the dialog's own dismissal is left to the AlertDialog
        // button handling.
        activity.finish();
    }

    final ReminderUtil reminderUtil;
    final Activity activity;
}
