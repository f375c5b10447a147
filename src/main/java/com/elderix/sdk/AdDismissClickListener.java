/*
 * Dismisses the owning ad's shown ad, when both a view and an ad exist, and then reports
 * onAdDismiss to the owner's listener.
 */
package com.elderix.sdk;

import android.view.View;

final class AdDismissClickListener implements View.OnClickListener {
	final InStreamAd owner;

	AdDismissClickListener(final InStreamAd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		if (this.owner.view != null && this.owner.view.ad != null) {
			this.owner.view.ad.dismiss();
		}
		if (this.owner.adListener != null) {
			this.owner.adListener.onAdDismiss();
		}
	}
}
