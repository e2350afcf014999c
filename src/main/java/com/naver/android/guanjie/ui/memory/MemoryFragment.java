package com.naver.android.guanjie.ui.memory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;

public class MemoryFragment extends Fragment {

	ViewGroup viewGroup;
	WaveView waveView;

	public MemoryFragment() {
	}

	public static MemoryFragment newInstance() {
		MemoryFragment fragmentMain = new MemoryFragment();
		Bundle args = new Bundle();
		fragmentMain.setArguments(args);
		return fragmentMain;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waveView = new WaveView(NCleaner.context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		viewGroup = (ViewGroup)inflater.inflate(R.layout.activity_wave, container, false);
		
		// viewGroup.addView(waveView)이 두번 실행되면 exception 발생 --> onResume 쪽도 처리해줌
		viewGroup.addView(waveView);

		
		return viewGroup;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		
		// Stops the drawing thread left running from the last visit and waits for it to end, so
		// only one thread ever draws into waveView; an interrupt just skips the wait.
		try {
			// pause에서 flag을 false로 하고 죽일 방법이 없어서 다시 Activity로 오면 uithread의 스레드들에 join시켜
			// 다 종료되고 나서 uithread를 종료하자.
			if (WaveView.mThread != null && WaveView.mThread.isAlive()) {
				WaveView.mThread.setRunning(false);
				WaveView.mThread.join();
			}
		} catch (InterruptedException e) {
		}

		// A view can have only one parent, and onCreateView already added waveView, so the group
		// is cleared before adding it again.
		viewGroup.removeAllViews();
		viewGroup.addView(waveView);
		
		super.onResume();
	}

	@Override
	public void onDestroy() {

		// 여기 WaveView 기다려서 스레드 모두 종료될때까지 대기하자 --> 결국 다음번에 해줌
		WaveView.mThread.setRunning(false);
		super.onDestroy();
	}
}
