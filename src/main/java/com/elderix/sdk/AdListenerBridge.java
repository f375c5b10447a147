/*
 * Relays ad events to a __AdListener, catching and logging any Exception the listener throws so
 * that none reaches the code that raised the event. The three video callbacks run only while the
 * NativeAd2's hasVideoStartListener flag is true. Every other callback is forwarded
 * unconditionally.
 */
package com.elderix.sdk;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.__AdListener;

final class AdListenerBridge implements com.elderix.sdk.AdEventListener {
	/**
	 * Every callback dereferences this, so a null listener makes each call throw a
	 * NullPointerException that is caught and logged instead of propagating.
	 */
	final __AdListener listener;
	final NativeAd2 adImpl;

	AdListenerBridge(NativeAd2 adImpl, __AdListener listener) {
		this.adImpl = adImpl;
		this.listener = listener;
	}

	@Override
	public final void onError(AdError error) {
		try {
			this.listener.onError(error);
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdLoaded() {
		try {
			this.listener.onAdLoaded();
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdClicked() {
		try {
			this.listener.onAdClicked();
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdImpression() {
		try {
			this.listener.onAdImpression();
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdMute() {
		try {
			this.listener.onAdMute();
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdUnmute() {
		try {
			this.listener.onAdUnmute();
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onVideoStart() {
		// The flag is read on each call, so changing it after construction affects the next video
		// event; onVideoEnd and onVideoProgress check this same flag.
		if(!this.adImpl.hasVideoStartListener) {
			return;
		}

		try {
			this.listener.onVideoStart();
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onVideoEnd() {
		if(!this.adImpl.hasVideoStartListener) {
			return;
		}

		try {
			this.listener.onVideoEnd();
		}
		catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void onVideoProgress(int currMillis, int totalMillis) {
		if(!this.adImpl.hasVideoStartListener) {
			return;
		}

		try {
			this.listener.onVideoProgress(currMillis, totalMillis);
		}
		catch(Exception e) {
			Logger.logError(e);
		}
	}
}
