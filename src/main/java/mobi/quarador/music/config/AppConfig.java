/*
 * Gson model for the app-wide config tree: each field maps one snake_case JSON key to its own
 * config type, and the getters return the fields directly. A key missing from the JSON leaves its
 * field null, so callers must check each getter's result.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig {

	@Expose
	@SerializedName("promotion")
	public PromotionConfig    promotion;
	/**
	 * feed and heart have no getters and are read through their public fields.
	 */
	@Expose
	@SerializedName("feed")
	public AdsConfig          feed;
	@Expose
	@SerializedName("translation")
	public FeedConfig         translation;
	@Expose
	@SerializedName("subscription")
	public SubscriptionConfig subscription;
	@Expose
	@SerializedName("post_interval")
	public ContentLimitConfig postInterval;
	@Expose
	@SerializedName("store")
	public StoreConfig        store;
	@Expose
	@SerializedName("emoji")
	public WidgetConfig       emoji;
	@Expose
	@SerializedName("heart")
	public EventQueueConfig   heart;
	@Expose
	@SerializedName("comment_interval")
	public CommentIntervalConfig commentInterval;
	@Expose
	@SerializedName("misc")
	public AppFeatureConfig   misc;
	@Expose
	@SerializedName("notification")
	public PubNubConfig       notification;
	@Expose
	@SerializedName("fanfeed")
	public VideoConfig        fanfeed;
	@Expose
	@SerializedName("check_version")
	public PlatformConfig     checkVersion;
	@Expose
	@SerializedName("login")
	public LoginConfig        login;

	public final ContentLimitConfig getPostInterval()
	{
		return this.postInterval;
	}

	public final PromotionConfig getPromotion()
	{
		return this.promotion;
	}

	public final CommentIntervalConfig getCommentInterval()
	{
		return this.commentInterval;
	}

	public final PlatformConfig getCheckVersion()
	{
		return this.checkVersion;
	}

	public final AppFeatureConfig getMisc()
	{
		return this.misc;
	}

	public final PubNubConfig getNotification()
	{
		return this.notification;
	}

	public final WidgetConfig getEmoji()
	{
		return this.emoji;
	}

	public final SubscriptionConfig getSubscription()
	{
		return this.subscription;
	}

	public final LoginConfig getLogin()
	{
		return this.login;
	}

	public final VideoConfig getFanfeed()
	{
		return this.fanfeed;
	}

	public final StoreConfig getStore()
	{
		return this.store;
	}

	public final FeedConfig getTranslation()
	{
		return this.translation;
	}

}
