/*
 * Gathers usage data between sends and hands it to the event classes. Screens call logEvent to
 * bump a counter or store a value in SysApplication.sharedStringMap, under keys the event classes
 * read back through AmplitudeEventBase. flush then walks a fixed list of event singletons and
 * calls send on each, and each send decides from the stored strings whether to log anything.
 * setUserProperty skips the map and goes straight to Amplitude's identify. The map is the only
 * state shared between tracker and events, so a key written here reaches Amplitude only if some
 * listed event reads it during a flush.
 */
package mobi.quarador.music.standard.util.amplitude.utilities;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.events.ActivityEvent;
import mobi.quarador.music.standard.util.amplitude.events.ActivitySwipeEvent;
import mobi.quarador.music.standard.util.amplitude.events.AdClickEvent;
import mobi.quarador.music.standard.util.amplitude.events.AdImpressionEvent;
import mobi.quarador.music.standard.util.amplitude.events.AddedStreamingSongsEvent;
import mobi.quarador.music.standard.util.amplitude.events.ArticonComeFromEvent;
import mobi.quarador.music.standard.util.amplitude.events.ArticonShareEvent;
import mobi.quarador.music.standard.util.amplitude.events.ArticonSwitchEvent;
import mobi.quarador.music.standard.util.amplitude.events.ArtistPhotoPageEvent;
import mobi.quarador.music.standard.util.amplitude.events.AutoPlayVideoSwitchEvent;
import mobi.quarador.music.standard.util.amplitude.events.BroadcastEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselActivityEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselBrowserEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselExclusiveVideoEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselFbEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselIgEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselNotzzEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselTwitterEvent;
import mobi.quarador.music.standard.util.amplitude.events.CarouselYoutubeEvent;
import mobi.quarador.music.standard.util.amplitude.events.ClickedLockedPostEvent;
import mobi.quarador.music.standard.util.amplitude.events.ClicksNotzzPagePlayerEvent;
import mobi.quarador.music.standard.util.amplitude.events.ClicksOnHeartsEvent;
import mobi.quarador.music.standard.util.amplitude.events.ClicksOnRewardsPageEvent;
import mobi.quarador.music.standard.util.amplitude.events.ClicksPlayerEvent;
import mobi.quarador.music.standard.util.amplitude.events.ContactsPermissionEvent;
import mobi.quarador.music.standard.util.amplitude.events.CrossAppButtonEvent;
import mobi.quarador.music.standard.util.amplitude.events.DeepLinkEvent;
import mobi.quarador.music.standard.util.amplitude.events.EmojiWidgetEvent;
import mobi.quarador.music.standard.util.amplitude.events.ExclusiveVideoRefreshEvent;
import mobi.quarador.music.standard.util.amplitude.events.ExclusiveVideoSwipeEvent;
import mobi.quarador.music.standard.util.amplitude.events.FeedGoEvent;
import mobi.quarador.music.standard.util.amplitude.events.FeedHomeRefreshEvent;
import mobi.quarador.music.standard.util.amplitude.events.FeedHomeSwipeEvent;
import mobi.quarador.music.standard.util.amplitude.events.GalleryClickEvent;
import mobi.quarador.music.standard.util.amplitude.events.HomeEvent;
import mobi.quarador.music.standard.util.amplitude.events.PhotoMediaPermissionEvent;
import mobi.quarador.music.standard.util.amplitude.events.PlayMusicOnStartEvent;
import mobi.quarador.music.standard.util.amplitude.events.PlaylistMusicTimeEvent;
import mobi.quarador.music.standard.util.amplitude.events.RadioBackgroundEvent;
import mobi.quarador.music.standard.util.amplitude.events.RadioForegroundEvent;
import mobi.quarador.music.standard.util.amplitude.events.RadioInPlaylistEvent;
import mobi.quarador.music.standard.util.amplitude.events.RedeemedRewardEvent;
import mobi.quarador.music.standard.util.amplitude.events.SeeMoreTopFanEvent;
import mobi.quarador.music.standard.util.amplitude.events.SettingSwitchEvent;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyBoxShownEvent;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyBoxTapEvent;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyDurationEvent;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyEvent2;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyTrackEvent;
import mobi.quarador.music.standard.util.amplitude.events.SubscribePageViewEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarAllActivityEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarAllEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarListAllEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarListNo1Event;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarListOneEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarNo1ActivityEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarNo1Event;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarOneActivityEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarOneEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperStarSearchEvent;
import mobi.quarador.music.standard.util.amplitude.events.SuperstarBoardEvent;
import mobi.quarador.music.standard.util.amplitude.events.SwipeRightLeftEvent;
import mobi.quarador.music.standard.util.amplitude.events.UpgradeVersionReminderEvent;

/**
 * Collects usage counters and values in SysApplication.sharedStringMap for the usage events, and
 * has the events send what was collected. Every member is static; getInstance() only names the
 * tracker in a call chain.
 */
public final class AmplitudeTracker {

    /**
     * Eager instance that carries no state of its own; counters and values live in
     * SysApplication.sharedStringMap.
     */
    private static final AmplitudeTracker INSTANCE = new AmplitudeTracker();

    /**
     * The private constructor keeps INSTANCE the only instance; callers use getInstance or the
     * static methods directly.
     */
    private AmplitudeTracker() {
    }

    /**
     * Returns the same object every time; because every method is static, calls through it behave
     * exactly like calls on the class.
     */
    public static AmplitudeTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Counts one more occurrence of key.
     */
    public static void logEvent(String key) {
        // Locks the shared map so that two threads counting the same key cannot both read the old
        // value and write the same incremented result, which would lose a count.
        synchronized (SysApplication.sharedStringMap) {
            // When nothing is stored, or an empty string is stored, this comes back as "0", so the
            // first call for a key stores "1".
            String count = AmplitudeEventBase.getNumberValue(key);
            int value;
            try {
                // A stored "4" parses to 4 and is written back as "5".
                value = Integer.parseInt(count);
            } catch (NumberFormatException e) {
                // Text that is not an integer, such as "2.5" or a word stored through the
                // two-argument logEvent, restarts the count: it is taken as 0 and becomes "1".
                value = 0;
            }
            // The count is kept as a decimal string because the map holds strings. Past
            // Integer.MAX_VALUE the sum wraps to "-2147483648", which hasNumberValue reads as no
            // count.
            SysApplication.sharedStringMap.put(key, String.valueOf(value + 1));
        }
    }

    /**
     * Stores value under key for the next event that reads it.
     */
    public static void logEvent(String key, String value) {
        // Overwrites whatever the key held, including a counter kept by the one-argument logEvent.
        // An event reading it with hasValue or hasNumberValue sees the new value on the next
        // flush.
        SysApplication.sharedStringMap.put(key, value);
    }

    /**
     * Sets one Amplitude user property directly through identify, bypassing the shared map, so it
     * does not wait for flush and no event class has to read it.
     */
    public static void setUserProperty(String key, String value) {
        Amplitude.getInstance().identify(new Identify().set(key, value));
    }

    /**
     * Lets every usage event send what is stored for it, then reset it.
     */
    public static void flush() {
        // Each call builds a fresh array from the event classes' getInstance results and calls
        // send on each in the listed order. An event left out of events() is never sent, however
        // much is stored for it.
        for (AmplitudeEventBase event : events()) {
            // send is called on every event whatever is stored; whether anything goes to Amplitude
            // is up to each subclass's override.
            event.send();
        }
    }

    /**
     * The fixed roster of event classes that flush visits. A new event class needs its getInstance
     * call added here, or its stored values are never sent.
     */
    private static AmplitudeEventBase[] events() {
        // The order of this array is the order in which send runs during flush.
        return new AmplitudeEventBase[] {
            ActivityEvent.getInstance(),
            ActivitySwipeEvent.getInstance(),
            AdClickEvent.getInstance(),
            AdImpressionEvent.getInstance(),
            AddedStreamingSongsEvent.getInstance(),
            ArticonComeFromEvent.getInstance(),
            ArticonShareEvent.getInstance(),
            ArticonSwitchEvent.getInstance(),
            ArtistPhotoPageEvent.getInstance(),
            AutoPlayVideoSwitchEvent.getInstance(),
            BroadcastEvent.getInstance(),
            CarouselActivityEvent.getInstance(),
            CarouselBrowserEvent.getInstance(),
            CarouselExclusiveVideoEvent.getInstance(),
            CarouselFbEvent.getInstance(),
            CarouselIgEvent.getInstance(),
            CarouselNotzzEvent.getInstance(),
            CarouselTwitterEvent.getInstance(),
            CarouselYoutubeEvent.getInstance(),
            ClickedLockedPostEvent.getInstance(),
            ClicksNotzzPagePlayerEvent.getInstance(),
            ClicksOnHeartsEvent.getInstance(),
            ClicksOnRewardsPageEvent.getInstance(),
            ClicksPlayerEvent.getInstance(),
            ContactsPermissionEvent.getInstance(),
            CrossAppButtonEvent.getInstance(),
            DeepLinkEvent.getInstance(),
            EmojiWidgetEvent.getInstance(),
            ExclusiveVideoRefreshEvent.getInstance(),
            ExclusiveVideoSwipeEvent.getInstance(),
            FeedGoEvent.getInstance(),
            FeedHomeRefreshEvent.getInstance(),
            FeedHomeSwipeEvent.getInstance(),
            GalleryClickEvent.getInstance(),
            HomeEvent.getInstance(),
            PhotoMediaPermissionEvent.getInstance(),
            PlayMusicOnStartEvent.getInstance(),
            PlaylistMusicTimeEvent.getInstance(),
            RadioBackgroundEvent.getInstance(),
            RadioForegroundEvent.getInstance(),
            RadioInPlaylistEvent.getInstance(),
            RedeemedRewardEvent.getInstance(),
            SeeMoreTopFanEvent.getInstance(),
            SettingSwitchEvent.getInstance(),
            SpotifyBoxShownEvent.getInstance(),
            SpotifyBoxTapEvent.getInstance(),
            SpotifyDurationEvent.getInstance(),
            SpotifyEvent2.getInstance(),
            SpotifyTrackEvent.getInstance(),
            SubscribePageViewEvent.getInstance(),
            SuperStarAllActivityEvent.getInstance(),
            SuperStarAllEvent.getInstance(),
            SuperStarListAllEvent.getInstance(),
            SuperStarListNo1Event.getInstance(),
            SuperStarListOneEvent.getInstance(),
            SuperStarNo1ActivityEvent.getInstance(),
            SuperStarNo1Event.getInstance(),
            SuperStarOneActivityEvent.getInstance(),
            SuperStarOneEvent.getInstance(),
            SuperStarSearchEvent.getInstance(),
            SuperstarBoardEvent.getInstance(),
            SwipeRightLeftEvent.getInstance(),
            UpgradeVersionReminderEvent.getInstance()
        };
    }
}
