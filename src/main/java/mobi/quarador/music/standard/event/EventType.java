/*
 * Kinds of event for ActionEvent, FanFeedEvent, ScreenEvent and TypedEvent; each defaults to none
 * until its constructor sets one.
 */
package mobi.quarador.music.standard.event;

/**
 * Event's types
 *
 */
public enum EventType {


    none, refresh, notifyDataSetChanged, notifyItemChanged, scrollToTop, createPostSuccess, popupBoostWindow, nativeAdMute, onAdsLoaded, forcePlayVideo, playlistDrawerOpen, showMusicSyncDot, askWriteExternalStorage, resetHeaderBadge
}
