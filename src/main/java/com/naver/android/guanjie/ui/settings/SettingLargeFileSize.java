/*
 * Lets the user choose a large-file size threshold with a 0–100 seek bar that maps linearly onto 0
 * to 1 GiB, shows the size as text, and returns it as a result. The starting size comes from the
 * "size" extra. The seek listener rewrites capacitySize on every move, and both the close button
 * and the back key finish with it under "returnSize".
 */
package com.naver.android.guanjie.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.FileUtils;

public class SettingLargeFileSize extends NCleanerActivity {
	long capacitySize;
	SeekBar seekBar;
	TextView capacityTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_large_file);
		
		super.setActionBar("테스트", "");
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.closeBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent reIntent = new Intent();
				reIntent.putExtra("returnSize", capacitySize);
				setResult(RESULT_OK, reIntent);
				onBackPressed();
			}
		});

		// The default 10*1024*1024 is 10 MiB.
		capacitySize = getIntent().getLongExtra("size", 10*1024*1024);
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(100);
		capacityTextView = (TextView) findViewById(R.id.capacityText);
		capacityTextView.setText(FileUtils.getFileSizeStringWithUnit(capacitySize));
		// Inverse of the listener's mapping. For example, the default 10485760 * 100 / 1073741824
		// truncates to 0, so the bar starts at its left end while capacitySize keeps the exact
		// value.
		int progress = (int) (capacitySize * 100 / (1024*1024*1024));
		seekBar.setProgress(progress);
		// The listener is attached only after setProgress, so the initial position does not
		// overwrite the size passed in.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener () {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each step is one hundredth of 1 GiB, 10737418 bytes after truncation, and
				// progress 100 gives 1073741824. The L suffixes keep the product in long, since
				// 100 * 1024^3 would overflow int.
				capacitySize = progress * 1024L * 1024L * 1024L / 100L;
				capacityTextView.setText(FileUtils.getFileSizeStringWithUnit(capacitySize));
			}
		});
	}

	/**
	 * Sets the "returnSize" result and finishes, for the back key as for the close button.
	 */
	@Override
	public void onBackPressed() {
		Intent reIntent = new Intent();
		reIntent.putExtra("returnSize", capacitySize);
		setResult(RESULT_OK, reIntent);
		finish();
	}
}
