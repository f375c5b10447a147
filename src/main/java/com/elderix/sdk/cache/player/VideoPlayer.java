/*
 * Sessions are kept in a map by view id, and one active session holds the single MediaPlayer.
 * prepare only records a session; play creates the MediaPlayer through open, prepares it
 * asynchronously, and onReady starts it. Every MediaPlayer callback carries the player it was made
 * for, and each handler ignores callbacks from a player that is no longer current. Methods lock
 * the instance. Listeners are called with the lock held from play and open, and after it is
 * released from stop, onReady, onCompleted and onPlayerError.
 */
package com.elderix.sdk.cache.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elderix.sdk.Logger;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.cache.AdEvent;
import com.elderix.sdk.cache.MediaEventListener;
import com.elderix.sdk.cache.MediaProgressListener;
import com.elderix.sdk.cache.MediaStateListener;
import com.elderix.sdk.cache.VideoPositionListener;
import com.elderix.sdk.ui.player.PlayerState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The one video player the ad views share, built on android.media.MediaPlayer. Each view prepares
 * a session under its own id; only one session holds the MediaPlayer at a time. Playing another
 * session takes the player over: the current one stops, its controls hear reload, and it reopens
 * from its last position when it plays again.
 */
public final class VideoPlayer {
   /**
    * Created lazily in getInstance under the class lock.
    */
   private static VideoPlayer instance = null;

   /**
    * Keyed by the id the view prepared with. A new prepare under the same id replaces the old
    * session.
    */
   private final Map<String, Session> sessions = new HashMap<String, Session>();
   /**
    * The session that owns mediaPlayer. It is null after release of that session or after a player
    * error.
    */
   private Session active = null;
   private MediaPlayer mediaPlayer = null;
   /** The MediaPlayer finished preparing the active session's video. */
   private boolean ready = false;

   public static synchronized VideoPlayer getInstance() {
      if (instance == null) {
         instance = new VideoPlayer();
      }
      return instance;
   }

   /**
    * TextureView output unless the SDK is set to draw into a SurfaceView.
    */
   public final boolean usesTexture() {
      return !SdkConfig.useSurfaceView;
   }

   public final synchronized void prepare(PlayerState controls, String id, Surface surface, float volume, String url,
         boolean loop, int position, MediaEventListener eventListener, MediaStateListener stateListener,
         MediaProgressListener progressListener, VideoPositionListener positionListener) {
      // Both prepare variants share newSession and differ only in the output they store. open
      // prefers a holder over a surface.
      Session session = this.newSession(controls, id, volume, url, loop, position, eventListener, stateListener, progressListener, positionListener);
      session.surface = surface;
   }

   public final synchronized void prepare(PlayerState controls, String id, SurfaceHolder holder, float volume, String url,
         boolean loop, int position, MediaEventListener eventListener, MediaStateListener stateListener,
         MediaProgressListener progressListener, VideoPositionListener positionListener) {
      Session session = this.newSession(controls, id, volume, url, loop, position, eventListener, stateListener, progressListener, positionListener);
      session.holder = holder;
   }

   private Session newSession(PlayerState controls, String id, float volume, String url, boolean loop, int position,
         MediaEventListener eventListener, MediaStateListener stateListener, MediaProgressListener progressListener,
         VideoPositionListener positionListener) {
      // Releasing first closes the MediaPlayer if this id held it, so a replaced session never
      // keeps the player.
      this.release(id);
      Session session = new Session(id);
      session.controls = controls;
      session.url = url;
      session.looping = loop;
      // Any volume at or below 0 mutes. Every positive volume plays at 1.0, e.g. 0.3 plays at full
      // volume.
      session.muted = volume <= 0.0f;
      // Start position in ms. onReady seeks there only when it is above 0.
      session.position = position;
      session.eventListener = eventListener;
      session.stateListener = stateListener;
      session.progressListener = progressListener;
      session.positionListener = positionListener;
      this.sessions.put(id, session);
      return session;
   }

   public final synchronized boolean isPrepared(String id) {
      // True from prepare until release, whether or not the video ever played.
      return id != null && this.sessions.containsKey(id);
   }

   /**
    * True once the session's video has started playing, until it is released.
    */
   public final synchronized boolean isStarted(String id) {
      Session session = id != null ? this.sessions.get(id) : null;
      return session != null && session.started;
   }

   /**
    * True while the session's video is playing.
    */
   public final synchronized boolean isActive(String id) {
      Session session = id != null ? this.sessions.get(id) : null;
      // All four conditions must hold. A session that is playing but still preparing reports false
      // until onReady sets ready.
      return session != null && session == this.active && session.playing && this.ready;
   }

   public final synchronized void play(String id) {
      Session session = id != null ? this.sessions.get(id) : null;
      if (session == null) {
         return;
      }
      // Marked playing first, so that onReady starts it when preparation finishes.
      session.playing = true;
      // A session that does not own the player takes it over. Playback then starts in onReady, not
      // here.
      if (session != this.active) {
         this.open(session);
         return;
      }
      // If the active session is still preparing, nothing more happens now; onReady starts it
      // because playing is set.
      if (this.ready) {
         try {
            this.mediaPlayer.start();
         } catch (Throwable t) {
            Logger.logError(t);
         }
         // Reached even if start threw. Listeners hear a start on every resume, not just the
         // first, with the lock held.
         this.notifyStarted(session);
      }
   }

   /**
    * Pauses the session; it stays prepared, so play resumes at the same position.
    */
   public final void stop(String id) {
      Session session;
      // The session is captured under the lock, and its listener is called after the lock is
      // released.
      synchronized (this) {
         session = id != null ? this.sessions.get(id) : null;
         if (session == null) {
            return;
         }
         // Only an active, prepared, playing session has a MediaPlayer position worth saving.
         // Otherwise the stored position is kept.
         if (session == this.active && this.ready && session.playing) {
            try {
               this.mediaPlayer.pause();
               session.position = this.mediaPlayer.getCurrentPosition();
            } catch (Throwable t) {
               Logger.logError(t);
            }
         }
         // Cleared even when the session is not active, so a pending onReady will not start it.
         session.playing = false;
      }
      if (session.stateListener != null) {
         // onStop fires for every known id, even when the session was not playing.
         session.stateListener.onStop(new AdEvent(AdEvent.STOP, id));
      }
   }

   public final synchronized void release(String id) {
      // Removing a non-active session leaves the current player untouched. Removing the active one
      // closes the player and leaves no active session.
      Session session = id != null ? this.sessions.remove(id) : null;
      if (session != null && session == this.active) {
         this.closePlayer();
         this.active = null;
      }
   }

   public final synchronized void setMuted(boolean muted) {
      // Only the active session's flag changes. Other sessions keep their own muted flag for when
      // they next open.
      if (this.active != null) {
         this.active.muted = muted;
      }
      if (this.mediaPlayer != null) {
         // Same 0 or 1 mapping as open, so unmuting always restores full volume.
         float volume = muted ? 0.0f : 1.0f;
         this.mediaPlayer.setVolume(volume, volume);
      }
   }

   public final synchronized boolean isAudioEnabled() {
      // False when no session is active, whatever the last session's flag was.
      return this.active != null && !this.active.muted;
   }

   /**
    * New output for the playing session, e.g. when the view moves to another TextureView.
    */
   public final synchronized void setSurface(Surface surface) {
      // Also stored on the session, so a reopen after takeover uses the new output. open still
      // prefers the session's SurfaceHolder if it has one.
      if (this.active != null) {
         this.active.surface = surface;
      }
      if (this.mediaPlayer != null) {
         try {
            this.mediaPlayer.setSurface(surface);
         } catch (Throwable t) {
            Logger.logError(t);
         }
      }
   }

   public final synchronized int getDuration() {
      // -1 means unknown: there is no player, it is still preparing, or the call failed.
      if (this.mediaPlayer == null || !this.ready) {
         return -1;
      }
      try {
         return this.mediaPlayer.getDuration();
      } catch (Throwable t) {
         return -1;
      }
   }

   public final synchronized int getPosition() {
      // Returns 0 in the same cases, so callers cannot tell "no position" from the start of the
      // video.
      if (this.mediaPlayer == null || !this.ready) {
         return 0;
      }
      try {
         return this.mediaPlayer.getCurrentPosition();
      } catch (Throwable t) {
         return 0;
      }
   }

   /**
    * Gives the MediaPlayer to the session; the session that had it stops and starts over later.
    */
   private void open(final Session session) {
      Session previous = this.active;
      if (previous != null && previous != session) {
         // Position is read only from a prepared player that was playing. A paused session already
         // saved its position in stop.
         if (this.ready && previous.playing) {
            try {
               previous.position = this.mediaPlayer.getCurrentPosition();
            } catch (Throwable ignored) {
            }
         }
         previous.playing = false;
         if (previous.stateListener != null) {
            previous.stateListener.onStop(new AdEvent(AdEvent.STOP, previous.id));
         }
         if (previous.controls != null) {
            // Called with the lock held, as is onStop above.
            previous.controls.reload();
         }
      }
      // Closing also clears ready, so the new, unprepared player is never treated as ready.
      this.closePlayer();
      // active switches before the player exists, so the error path below can clear it if setup
      // fails.
      this.active = session;
      try {
         final MediaPlayer player = new MediaPlayer();
         this.mediaPlayer = player;
         // Each callback is bound to this session and passes on the MediaPlayer it came from. The
         // handlers use that to drop events from a player that has since been closed.
         player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
               onReady(mp, session);
            }
         });
         player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
               onCompleted(mp, session);
            }
         });
         player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
               return onPlayerError(mp, session, what, extra);
            }
         });
         float volume = session.muted ? 0.0f : 1.0f;
         player.setVolume(volume, volume);
         // A SurfaceHolder takes priority over a Surface. With neither, no display is set.
         if (session.holder != null) {
            player.setDisplay(session.holder);
         } else if (session.surface != null) {
            player.setSurface(session.surface);
         }
         player.setDataSource(session.url);
         // Preparation is asynchronous; onReady runs later through the OnPreparedListener.
         player.prepareAsync();
      } catch (Throwable t) {
         Logger.logError(t);
         // A setup failure is reported like a player error: the player closes, active clears and
         // the listeners hear it, here with the lock still held from play.
         this.onPlayerError(this.mediaPlayer, session, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      }
   }

   final void onReady(MediaPlayer mp, Session session) {
      synchronized (this) {
         // Ignores a preparation finished by a player that has since been closed or replaced.
         if (this.mediaPlayer != mp) {
            return;
         }
         this.ready = true;
         // Resumes from the saved position, e.g. 12000 after a takeover at 12 s. Position 0 starts
         // at the beginning without a seek.
         if (session.position > 0) {
            mp.seekTo(session.position);
         }
         // Prepared but not wanted: the player stays ready, and a later play starts it directly.
         if (!session.playing) {
            return;
         }
         mp.start();
      }
      // Listeners are called outside the lock.
      this.notifyStarted(session);
   }

   private void notifyStarted(Session session) {
      // started stays true for the session's life. Later starts only set it again.
      session.started = true;
      // The order is event listener, state listener, then progress listener.
      AdEvent event = new AdEvent(AdEvent.START, session.id);
      if (session.eventListener != null) {
         session.eventListener.onStart(event);
      }
      if (session.stateListener != null) {
         session.stateListener.onStarted();
      }
      if (session.progressListener != null) {
         session.progressListener.onProgress();
      }
   }

   final void onCompleted(MediaPlayer mp, Session session) {
      int position;
      synchronized (this) {
         if (this.mediaPlayer != mp) {
            return;
         }
         // Read before the reset, so the position listener gets the end position, e.g. 30000 for a
         // 30 s video.
         position = mp.getCurrentPosition();
         // The next play of a finished session starts from 0.
         session.position = 0;
         // A looping session restarts at once and stays playing. Otherwise it is marked stopped
         // while the player stays prepared.
         if (session.looping) {
            mp.seekTo(0);
            mp.start();
         } else {
            session.playing = false;
         }
      }
      // On a loop both listeners run once per pass, outside the lock.
      if (session.positionListener != null) {
         session.positionListener.onPosition(position);
      }
      if (session.eventListener != null) {
         session.eventListener.onCompleted();
      }
   }

   final boolean onPlayerError(MediaPlayer mp, Session session, int what, int extra) {
      synchronized (this) {
         if (this.mediaPlayer != mp) {
            // Errors from an old player are reported as handled, which keeps MediaPlayer from
            // following them with a completion callback.
            return true;
         }
         session.playing = false;
         // Any error closes the player and leaves no active session. The session stays in the map,
         // so play reopens it from its saved position.
         this.closePlayer();
         this.active = null;
      }
      JSONObject data = new JSONObject();
      try {
         data.put("what", what);
         data.put("extra", extra);
      } catch (JSONException ignored) {
      }
      boolean handled = false;
      if (session.progressListener != null) {
         // Both listeners are always asked, the progress listener first. The result is true if
         // either returns true.
         handled = session.progressListener.onError(new AdEvent(AdEvent.ERROR, session.id), data);
      }
      if (session.eventListener != null) {
         handled = session.eventListener.onError(this, data) || handled;
      }
      // When this returns false, MediaPlayer may follow with completion. By then mediaPlayer no
      // longer matches, so onCompleted ignores it.
      return handled;
   }

   private void closePlayer() {
      if (this.mediaPlayer != null) {
         try {
            // reset comes before release. Failures are logged, and the reference is cleared
            // regardless.
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
         } catch (Throwable t) {
            Logger.logError(t);
         }
         this.mediaPlayer = null;
      }
      // ready is cleared even when there was no player.
      this.ready = false;
   }

   /**
    * What a view prepared: its video, output, volume, start position and listeners.
    */
   static final class Session {
      /**
       * Matches the session's key in sessions.
       */
      final String id;
      PlayerState controls = null;
      String url = null;
      Surface surface = null;
      SurfaceHolder holder = null;
      boolean looping = false;
      boolean muted = false;
      /**
       * Means the session wants to play. It can be true while the player is still preparing.
       */
      boolean playing = false;
      boolean started = false;
      /**
       * Last known position in ms. It is saved on stop and takeover and reset to 0 on completion.
       */
      int position = 0;
      MediaEventListener eventListener = null;
      MediaStateListener stateListener = null;
      MediaProgressListener progressListener = null;
      VideoPositionListener positionListener = null;

      Session(String id) {
         this.id = id;
      }
   }
}
