/*
 * Detects foreground and background transitions by polling ForegroundMonitor and acts only when
 * the state differs from the last one seen. On a change to foreground with a positive user id it
 * enqueues a foreground request to the activity service URL built from the server environment. It
 * then moves time between the stopwatches in SessionCounter, toggles the event flush timer's
 * active flag when sendEvents is set, logs AppInForeground or AppInBackground to Amplitude,
 * records it as the ListeningStatus user property and flushes the tracker.
 */
package mobi.quarador.music.standard.session;

import com.amplitude.api.Amplitude;

import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.ForegroundCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.eventQueue.EventFlushTimer;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class SessionTracker {
    private SessionCounter counter = new SessionCounter();
    private boolean foreground;
    /**
     * Null until the first call, so that call always counts as a change.
     */
    private Boolean lastForeground;

    public final void updateSessionState() {
        this.foreground = ForegroundMonitor.instance.refreshForeground();
        if (this.lastForeground == null || this.foreground != this.lastForeground.booleanValue()) {
            new StringBuilder("sessionCheckMode - isForeground: ").append(this.foreground);
            if (this.foreground) {
                long userId = SysApplication.userId;
                // The URL joins the API base, the environment name and the user id.
                if (userId > 0) {
                    EscapexApi.getClient().activityForeground(ServerEnvironment.getApiUrl() + "/activity_" + ServerEnvironment.getEnvName() + "/activity/v1/memberAppProfiles/" + userId + "/foreground").enqueue(new ForegroundCallback());
                }
            }
            SessionCounter counter = this.counter;
            if (this.foreground) {
                // On entering the foreground, a running foreground watch is stopped with its time
                // added to foregroundTime and the background watch starts; with sendEvents set the
                // flush timer is marked active.
                if (counter.foregroundWatch.running) {
                    counter.foregroundTime += counter.foregroundWatch.stop();
                    counter.backgroundWatch.start();
                    if (counter.sendEvents) {
                        EventFlushTimer flushTimer = EventFlushTimer.getInstance();
                        if (!flushTimer.active) {
                            flushTimer.active = true;
                        }
                    }
                }
            } else if (counter.backgroundWatch.running) {
                // On entering the background the mirror steps run: background time is added, the
                // flush timer is marked inactive when sendEvents is set, and the foreground watch
                // starts.
                counter.backgroundTime += counter.backgroundWatch.stop();
                if (counter.sendEvents) {
                    EventFlushTimer flushTimer2 = EventFlushTimer.getInstance();
                    if (flushTimer2.active) {
                        flushTimer2.active = false;
                    }
                }
                counter.foregroundWatch.start();
            }
            this.lastForeground = Boolean.valueOf(this.foreground);
            String name = this.foreground ? "AppInForeground" : "AppInBackground";
            Amplitude.getInstance().logEvent(name, null, false);
            AmplitudeTracker.getInstance();
            AmplitudeTracker.setUserProperty("ListeningStatus", name);
            // The name is always one of the two, so the tracker is flushed on every change.
            if (name.equals("AppInBackground")) {
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            } else if (name.equals("AppInForeground")) {
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
        }
    }
}
