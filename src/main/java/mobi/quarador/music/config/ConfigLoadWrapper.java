package mobi.quarador.music.config;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

public final class ConfigLoadWrapper
		implements ConfigLoadListener
{
	final AdConfigManager		manager;

	final ConfigLoadListener	listener;

	public ConfigLoadWrapper(
			AdConfigManager manager,
			ConfigLoadListener configloadlistener)
	{
		this.manager = manager;
		listener = configloadlistener;
	}

	/**
	 * The argument s is not used. When the network is not connected, no fetch is started.
	 */
	@Override
	public final void onLoaded(String s)
	{
		AdConfigManager adconfigmanager = manager;
		ConfigLoadCallback callback = new ConfigLoadCallback(this);
		if(SysApplication.getInstance().isNetworkConnected())
		{
			String s1 = ServerEnvironment.getAdConfigUrl(true);
			adconfigmanager.fetchConfig(s1, new PerAppConfigCallback(adconfigmanager, s1, callback));
		}
	}
}
