/*
 * Second stage of AdConfigManager's two-step fetch. When handed the general stage's result, which
 * it ignores, it requests the per-app config only if the network is connected, and passes that
 * outcome to the wrapped listener. Without a connection no request is made and listener is never
 * called.
 */
package mobi.quarador.music.config;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

public final class ConfigLoadWrapper
		implements ContentCallback
{
	final AdConfigManager		manager;

	final ContentCallback	listener;

	public ConfigLoadWrapper(
			AdConfigManager manager,
			ContentCallback configloadlistener)
	{
		this.manager = manager;
		listener = configloadlistener;
	}

	@Override
	public final void onContent(String s)
	{
		AdConfigManager adconfigmanager = manager;
		// The per-app outcome, or null on failure, is handed on to listener when one was given.
		ContentCallback callback = content -> {
			if(listener != null)
				listener.onContent(content);
		};
		if(SysApplication.getInstance().isNetworkConnected())
		{
			String s1 = ServerEnvironment.getAdConfigUrl(true);
			adconfigmanager.fetchConfig(s1, new AdPerAppConfigCallback(adconfigmanager, s1, callback));
		}
	}
}
