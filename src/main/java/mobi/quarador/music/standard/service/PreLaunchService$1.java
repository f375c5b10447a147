package mobi.quarador.music.standard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stops the owning service when a stop broadcast arrives from a different package.
 */
final class PreLaunchService$1 extends BroadcastReceiver {
	final PreLaunchService service;

	PreLaunchService$1(PreLaunchService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if("mobi.quarador.music.standard.STOPSTICKERSERVICE".equals(intent.getAction())) {
			String senderPackageName = intent.getStringExtra("packageName");
			// A missing sender package, or this app's own package, leaves the service running.
			if(!TextUtils.isEmpty(senderPackageName) && !senderPackageName.equals(this.service.getPackageName())) {
				this.service.stopSelf();
			}
		}

	}
}
