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

/**
 * The one video player the ad views share, built on android.media.MediaPlayer. A view prepares a
 * session under its own id; preparing another session ends the current one, whose controls hear
 * onReload so that the view starts over next time.
 */
public final class VideoPlayer {
   private static VideoPlayer instance = null;

   private MediaPlayer mediaPlayer = null;
   private String sessionId = null;
   /** The MediaPlayer finished preparing the session's video. */
   private boolean ready = false;
   private boolean playing = false;
   private boolean muted = false;
   private boolean looping = false;
   private int startPosition = 0;
   private PlayerState controls = null;
   private MediaEventListener eventListener = null;
   private MediaStateListener stateListener = null;
   private MediaProgressListener progressListener = null;
   private VideoPositionListener positionListener = null;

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
      this.open(controls, id, volume, url, loop, position, eventListener, stateListener, progressListener, positionListener);
      if (this.mediaPlayer != null && surface != null) {
         this.mediaPlayer.setSurface(surface);
      }
   }

   public final synchronized void prepare(PlayerState controls, String id, SurfaceHolder holder, float volume, String url,
         boolean loop, int position, MediaEventListener eventListener, MediaStateListener stateListener,
         MediaProgressListener progressListener, VideoPositionListener positionListener) {
      this.open(controls, id, volume, url, loop, position, eventListener, stateListener, progressListener, positionListener);
      if (this.mediaPlayer != null && holder != null) {
         this.mediaPlayer.setDisplay(holder);
      }
   }

   private void open(PlayerState controls, final String id, float volume, String url, boolean loop, int position,
         MediaEventListener eventListener, MediaStateListener stateListener, MediaProgressListener progressListener,
         VideoPositionListener positionListener) {
      if (this.sessionId != null && !this.sessionId.equals(id)) {
         this.endSession();
      }
      this.closePlayer();
      this.sessionId = id;
      this.controls = controls;
      this.eventListener = eventListener;
      this.stateListener = stateListener;
      this.progressListener = progressListener;
      this.positionListener = positionListener;
      this.looping = loop;
      this.muted = volume <= 0.0f;
      this.startPosition = position;
      this.ready = false;
      this.playing = false;
      try {
         final MediaPlayer player = new MediaPlayer();
         this.mediaPlayer = player;
         player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
               synchronized (VideoPlayer.this) {
                  if (mediaPlayer != mp) {
                     return;
                  }
                  ready = true;
                  if (startPosition > 0) {
                     mp.seekTo(startPosition);
                  }
                  if (playing) {
                     mp.start();
                  }
               }
               notifyStarted(id);
            }
         });
         player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
               onCompleted(mp, id);
            }
         });
         player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
               return onPlayerError(mp, id, what, extra);
            }
         });
         player.setVolume(volume, volume);
         player.setLooping(false);
         player.setDataSource(url);
         player.prepareAsync();
      } catch (Throwable t) {
         Logger.logError(t);
         this.ready = false;
      }
   }

   private void notifyStarted(String id) {
      MediaEventListener eventListener;
      MediaStateListener stateListener;
      synchronized (this) {
         if (!this.playing || !id.equals(this.sessionId)) {
            return;
         }
         eventListener = this.eventListener;
         stateListener = this.stateListener;
      }
      AdEvent event = new AdEvent(AdEvent.START, id);
      if (eventListener != null) {
         eventListener.onStart(event);
      }
      if (stateListener != null) {
         stateListener.onStarted();
      }
   }

   final void onCompleted(MediaPlayer mp, String id) {
      MediaEventListener eventListener;
      VideoPositionListener positionListener;
      int position;
      synchronized (this) {
         if (this.mediaPlayer != mp) {
            return;
         }
         eventListener = this.eventListener;
         positionListener = this.positionListener;
         position = this.safePosition();
         if (this.looping) {
            mp.seekTo(0);
            mp.start();
         } else {
            this.playing = false;
         }
      }
      if (positionListener != null) {
         positionListener.onPosition(position);
      }
      if (eventListener != null) {
         eventListener.onCompleted();
      }
   }

   final boolean onPlayerError(MediaPlayer mp, String id, int what, int extra) {
      MediaEventListener eventListener;
      MediaProgressListener progressListener;
      synchronized (this) {
         if (this.mediaPlayer != mp) {
            return true;
         }
         eventListener = this.eventListener;
         progressListener = this.progressListener;
         this.playing = false;
         this.ready = false;
      }
      JSONObject data = new JSONObject();
      try {
         data.put("what", what);
         data.put("extra", extra);
      } catch (JSONException ignored) {
      }
      boolean handled = false;
      if (progressListener != null) {
         handled = progressListener.onError(new AdEvent(AdEvent.ERROR, id), data);
      }
      if (eventListener != null) {
         handled = eventListener.onError(this, data) || handled;
      }
      return handled;
   }

   public final synchronized boolean isPrepared(String id) {
      return id != null && id.equals(this.sessionId) && this.mediaPlayer != null;
   }

   /**
    * True while the session's video is playing.
    */
   public final synchronized boolean isActive(String id) {
      return this.isPrepared(id) && this.playing && this.ready;
   }

   public final synchronized void play(String id) {
      if (!this.isPrepared(id)) {
         return;
      }
      this.playing = true;
      if (this.ready) {
         try {
            this.mediaPlayer.start();
         } catch (Throwable t) {
            Logger.logError(t);
         }
         if (this.progressListener != null) {
            this.progressListener.onProgress();
         }
      }
   }

   /**
    * Pauses the session; it stays prepared, so play resumes at the same position.
    */
   public final void stop(String id) {
      MediaStateListener stateListener;
      synchronized (this) {
         if (!this.isPrepared(id)) {
            return;
         }
         if (this.ready && this.playing) {
            try {
               this.mediaPlayer.pause();
            } catch (Throwable t) {
               Logger.logError(t);
            }
         }
         this.playing = false;
         stateListener = this.stateListener;
      }
      if (stateListener != null) {
         stateListener.onStop(new AdEvent(AdEvent.STOP, id));
      }
   }

   public final synchronized void release(String id) {
      if (id == null || !id.equals(this.sessionId)) {
         return;
      }
      this.closePlayer();
      this.sessionId = null;
      this.controls = null;
      this.eventListener = null;
      this.stateListener = null;
      this.progressListener = null;
      this.positionListener = null;
   }

   public final synchronized void setMuted(boolean muted) {
      this.muted = muted;
      if (this.mediaPlayer != null) {
         float volume = muted ? 0.0f : 1.0f;
         this.mediaPlayer.setVolume(volume, volume);
      }
   }

   public final synchronized boolean isAudioEnabled() {
      return !this.muted;
   }

   public final synchronized void setSurface(Surface surface) {
      if (this.mediaPlayer != null) {
         try {
            this.mediaPlayer.setSurface(surface);
         } catch (Throwable t) {
            Logger.logError(t);
         }
      }
   }

   public final synchronized int getDuration() {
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
      return this.safePosition();
   }

   private int safePosition() {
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
    * The current session loses the player to another one; its controls are told to start over.
    */
   private void endSession() {
      PlayerState controls = this.controls;
      MediaStateListener stateListener = this.stateListener;
      String id = this.sessionId;
      boolean wasPlaying = this.playing;
      this.playing = false;
      if (wasPlaying && stateListener != null) {
         stateListener.onStop(new AdEvent(AdEvent.STOP, id));
      }
      if (controls != null) {
         controls.reload();
      }
   }

   private void closePlayer() {
      if (this.mediaPlayer != null) {
         try {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
         } catch (Throwable t) {
            Logger.logError(t);
         }
         this.mediaPlayer = null;
      }
      this.ready = false;
      this.playing = false;
   }
}
