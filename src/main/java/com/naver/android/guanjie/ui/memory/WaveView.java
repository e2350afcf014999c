/*
 * Draws a panel whose filled part rises with the share of memory in use, as two phase-shifted sine
 * waves with the percent and a label at the centre. A static WaveThread, tied to one view,
 * advances the wave phase every 50 ms, re-reads the percent about once a second and requests a
 * redraw from its own thread. The view and thread share usedPercent and phase as volatile fields.
 * Attaching starts a fresh thread for this view when needed, detaching the owner stops it, and a
 * tap kills background processes and shows a toast with the amount freed.
 */
package com.naver.android.guanjie.ui.memory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.Toast;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.MemoryUtils;

/**
 * The memory page: the share of the device's memory in use drawn as the level of a moving wave,
 * with its percent. A tap kills the background processes and shows how much they held.
 */
public class WaveView extends View {

	/** The drawing thread; only one runs at a time (MemoryFragment stops the last one). */
	public static WaveThread mThread;

	/**
	 * At about 20 frames a second, with the phase stepping 0.15 rad per frame, a full 2π cycle
	 * takes about 42 frames, roughly 2.1 s.
	 */
	static final long FRAME_MS = 50;
	static final long MEMORY_REFRESH_MS = 1000;

	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	volatile int usedPercent;
	volatile float phase;

	public WaveView(Context context) {
		super(context);
		bgPaint.setColor(NCleaner.res.getColor(R.color.memory_wave_bg));
		wavePaint.setColor(NCleaner.res.getColor(R.color.memory_wave_front));
		backWavePaint.setColor(NCleaner.res.getColor(R.color.memory_wave_back));
		percentPaint.setColor(NCleaner.res.getColor(R.color.memory_wave_text));
		percentPaint.setTextAlign(Paint.Align.CENTER);
		percentPaint.setTypeface(NCleaner.fontRobotoThin);
		labelPaint.setColor(NCleaner.res.getColor(R.color.memory_wave_text));
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTypeface(NCleaner.fontRobotoRegular);
		usedPercent = MemoryUtils.getUsedMemoryPercent();
		setClickable(true);
		// MemoryFragment.onDestroy stops mThread without a null check: keep one ready.
		if (mThread == null) {
			mThread = new WaveThread(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A thread left from another view, or one that is not alive, is stopped and replaced by a
		// new thread tied to this view, because a Thread can't be started twice.
		if (mThread.view != this || !mThread.isAlive()) {
			mThread.setRunning(false);
			mThread = new WaveThread(this);
			mThread.setRunning(true);
			mThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the owning view stops the thread, so detaching an older view can't halt the thread
		// that a newer view started.
		if (mThread.view == this) {
			mThread.setRunning(false);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean performClick() {
		// super.performClick runs any OnClickListener and the accessibility event, and returning
		// true marks the click as handled.
		super.performClick();
		clean();
		return true;
	}

	/**
	 * Kills the background processes and shows what they held.
	 */
	void clean() {
		long freed = MemoryUtils.killAllBackgroundProcess(false);
		String msg = String.format(NCleaner.res.getString(R.string.memory_clean_result),
				FileUtils.toReadableFileSize(freed, 0, true));
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0, and drawWave divides by w.
		if (w == 0 || h == 0) {
			return;
		}
		canvas.drawRect(0, 0, w, h, bgPaint);

		// level is the y of the surface, measured from the top: h = 400 with 30% used gives 400 -
		// 120 = 280.
		float level = h - h * usedPercent / 100f;
		// With h = 400 the amplitude is 10 px, so in that example the surface swings between 270
		// and 290.
		float amplitude = h / 40f;
		// The back wave is offset by π so its crests sit under the front wave's troughs. It is
		// drawn first, so the front wave paints over it.
		drawWave(canvas, w, h, level, amplitude, phase + (float) Math.PI, backWavePaint);
		drawWave(canvas, w, h, level, amplitude, phase, wavePaint);

		// Text sizes scale with the smaller side: a 400 x 600 view gets a 100 px percent and a
		// label of about 22 px, placed 1.6 label heights below the centre.
		percentPaint.setTextSize(Math.min(w, h) / 4f);
		canvas.drawText(usedPercent + "%", w / 2f, h / 2f, percentPaint);
		labelPaint.setTextSize(Math.min(w, h) / 18f);
		canvas.drawText(NCleaner.res.getString(R.string.memory_used_label), w / 2f,
				h / 2f + labelPaint.getTextSize() * 1.6f, labelPaint);
	}

	private void drawWave(Canvas canvas, int w, int h, float level, float amplitude, float shift, Paint paint) {
		path.reset();
		// The path starts at the bottom-left, follows one full sine period across the width in 4
		// px steps, then drops down the right edge, so closing it fills everything below the wave.
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			float y = level + amplitude * (float) Math.sin(2 * Math.PI * x / w + shift);
			path.lineTo(x, y);
		}
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * Moves the wave every frame and reads the memory share about once a second, until
	 * setRunning(false).
	 */
	public static class WaveThread extends Thread {
		final WaveView view;
		private volatile boolean running;

		WaveThread(WaveView view) {
			super("WaveView");
			this.view = view;
			// As a daemon, this thread alone doesn't keep the VM running.
			setDaemon(true);
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			long lastRead = 0;
			while (running) {
				long now = System.currentTimeMillis();
				// lastRead starts at 0, so the first pass always reads. Later reads come once 1000
				// ms have passed, about every 20th frame.
				if (now - lastRead >= MEMORY_REFRESH_MS) {
					view.usedPercent = MemoryUtils.getUsedMemoryPercent();
					lastRead = now;
				}
				// Wrapping the phase to [0, 2π) keeps the float from growing without bound, and
				// sin gives the same values either way.
				view.phase = (view.phase + 0.15f) % (float) (2 * Math.PI);
				// postInvalidate may be called off the UI thread, and onDraw then runs on the main
				// thread.
				view.postInvalidate();
				try {
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException e) {
					// An interrupt ends the loop just as setRunning(false) does.
					return;
				}
			}
		}
	}
}
