package com.naver.android.guanjie.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.naver.android.guanjie.receiver.ScreenStateReceiver;

/**
 * Started on boot. Screen-off and user-present reach only receivers registered by a running
 * component, so this service keeps a ScreenStateReceiver registered for them.
 */
public class ScreenOnOffService extends Service {

	ScreenStateReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new ScreenStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
