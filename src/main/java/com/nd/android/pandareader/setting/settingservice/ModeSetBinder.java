/*
 * Service-side binder that turns remote calls into writes on the owning ModeSetService:
 * stopMonitoring clears its running flag and registerClient replaces its stored client.
 */
package com.nd.android.pandareader.setting.settingservice;

final class ModeSetBinder extends SettingServiceStub {

	final ModeSetService service;

	ModeSetBinder(ModeSetService svc) {
		service = svc;
	}

	@Override
	public final void stopMonitoring() {
		service.running = false;
	}

	@Override
	public final void registerClient(ModeSetListener client) {
		service.modeClient = client;
	}
}
