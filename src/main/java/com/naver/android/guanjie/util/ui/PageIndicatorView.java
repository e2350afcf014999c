/*
 * Draws a one-row page indicator with a left label, a row of circles and a right label, and shades
 * the current position by recoloring one or two of those items. onMeasure computes and caches the
 * label bounds, and onDraw reads them, so a measure pass must run before any draw. setPageNum sets
 * how many items are laid out. notifyChangedWindow passes a fractional position and redraws; its
 * integer part picks the item to shade and its fraction blends the shade into the next item.
 */
package com.naver.android.guanjie.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;

public class PageIndicatorView extends View
{
	/**
	 * Number of indicator items: the first pageNum-1 are circles and the last is the right label.
	 */
	private int pageNum = -1;
	/**
	 * Fractional page position. Its initial -1 shades item 0 with a blend fraction of 0, which is
	 * the base color, so nothing shows as selected.
	 */
	private float left = -1.0f;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	String leftText = "";
	String rightText = "";

	Rect  leftTextBounds = null;
	Rect rightTextBounds = null;

	/**
	 * Scratch rect reused by drawText so no Rect is allocated per draw.
	 */
	Rect tempTextBounds = new Rect();

	private PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Get left_text
		this.leftText = attrs.getAttributeValue(null, "left_text");
		if(leftText == null) {
			leftText = "";
		} else if(leftText.startsWith("@string/")) {
			leftText = getStringResource(context, leftText);
		}

		this.rightText = attrs.getAttributeValue(null, "right_text");
		if(rightText == null) {
			rightText = "";
		} else if(rightText.startsWith("@string/")) {
			rightText = getStringResource(context, rightText);
		}
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}


	public static String getStringResource(Context context, String thingie){
		try {
			String[] split = thingie.split("/");
			String pack = split[0].replace("@", "");
			String name = split[1];
			int id = context.getResources().getIdentifier(name, pack, context.getPackageName());
			thingie = context.getResources().getString(id);
		} catch (Exception e) {

		}
		return thingie;
	}

	private void drawText(Canvas canvas, String text, Typeface typeface, int dimenResId, Paint.Align align, int xPos, int yPos, Paint paint, boolean isBaseLine) {
		Paint tempPaint = paint;
		tempPaint.setTypeface(typeface);
		tempPaint.setStyle(Paint.Style.FILL);
		tempPaint.setTextSize(SizeUtils.getAdjustedPxSize(dimenResId));
		tempPaint.setTextAlign(align);
		tempPaint.getTextBounds(text, 0, text.length(), tempTextBounds);

		// With bottom set to 0, height() becomes the text's extent above the baseline, so
		// descenders don't affect vertical centering.
		tempTextBounds.bottom = 0;

		int heightOffset = 0;
		if(!isBaseLine) {
			heightOffset= tempTextBounds.height() / 2;
		}

		// Subtracting bounds.left removes the glyph's left bearing, so the ink starts exactly at
		// xPos.
		canvas.drawText(text, xPos - tempTextBounds.left, yPos + heightOffset, tempPaint);
	}

	/**
	 * Blends the low byte of colorDarkGray toward 0xff by the fractional part of left, or by one
	 * minus it when inv is true, and repeats the result in all three RGB bytes as an opaque gray.
	 * For example, with a low byte of 0x40 and left 1.25, inv gives 64 + (int)(191*0.75) = 207
	 * (0xffcfcfcf), and non-inv gives 64 + 47 = 111 (0xff6f6f6f).
	 */
	private int getChangedColor(boolean inv) {
		int temp = (NCleaner.colorDarkGray & 0xff);

		int changed = 0;
		if (inv) {
			changed = temp + (int) ((0xff - temp) * (1f - (left - (int) left)));
		} else {
			changed = temp + (int) ((0xff - temp) * (left - (int) left));
		}

		int changedColor = 0xff000000;
		for(int j=0; j<3; ++j) {
			changedColor += (changed << (j*8));
		}

		return changedColor;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		/*********************** 원 부분 그리기 *************************/
		paint.setColor(NCleaner.colorDarkGray);

		final int circleRadius 		= SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_radius);
		final int paddingWide 		= SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_padding_wide);
		final int paddingNarrow 	= SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_padding_narrow);

		final int height = getMeasuredHeight();

		int xPos = 0;

		// leftText
		if(leftTextBounds.width() < rightTextBounds.width()) {
			xPos = rightTextBounds.width() - leftTextBounds.width();
		}
		drawText(canvas, leftText, NCleaner.fontRobotoRegular, R.dimen.game_folder_page_indicator_font,
				Paint.Align.LEFT, xPos, height/2, paint, false);
		xPos += leftTextBounds.width() + paddingWide;


		for(int i=0; i<pageNum; i++) {

			int windowSize = 0;

			if(i<pageNum-1) {
				canvas.drawCircle(xPos + circleRadius, height/2, circleRadius, paint);
				windowSize = (2 * circleRadius);
			} else if(i == pageNum-1){

				// Widens the gap before the right label from paddingNarrow to paddingWide.
				xPos += (paddingWide-paddingNarrow);

				drawText(canvas, rightText, NCleaner.fontRobotoRegular, R.dimen.game_folder_page_indicator_font,
						Paint.Align.LEFT, xPos, height/2, paint, false);
				windowSize = rightTextBounds.width() + 2;
			}


			// 선택된 원 그리기
			if(i == (int)left) {
				windowRect.left = xPos;
				windowRect.top  = 0;
				windowRect.right = xPos + windowSize;
				windowRect.bottom = height;

				paint.setColor(getChangedColor(true));
				paint.setXfermode(srcInMode);
				canvas.drawRect(windowRect, paint);
			}

			if(i == (int)(left + 1)){
				windowRect.left = xPos;
				windowRect.top  = 0;
				windowRect.right = xPos + windowSize;
				windowRect.bottom = height;

				paint.setColor(getChangedColor(false));
				paint.setXfermode(srcInMode);
				canvas.drawRect(windowRect, paint);
			}
			// Resets color and transfer mode on every iteration; otherwise the next circles would
			// also be drawn with SRC_IN and the shade color.
			paint.setColor(NCleaner.colorDarkGray);
			paint.setXfermode(null);
			xPos += (windowSize + paddingNarrow);
		}

		super.onDraw(canvas);
	}

	Rect windowRect = new Rect();
	public void notifyChangedWindow(float left)
	{
		this.left = left;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = 0;
		int height;

		// Calculate Text Width
		paint.setTypeface(NCleaner.fontRobotoRegular);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_font));
		paint.setTextAlign(Paint.Align.LEFT);

		// Bounds are measured only on the first pass and kept afterwards.
		if(leftTextBounds == null) {
			leftTextBounds = new Rect();
			paint.getTextBounds(leftText, 0, leftText.length(), leftTextBounds);
		}
		if(rightTextBounds == null) {
			rightTextBounds = new Rect();
			paint.getTextBounds(rightText, 0, rightText.length(), rightTextBounds);
		}

		// The width ignores the measure specs. For example, with pageNum 4, label width 50, radius
		// 5, padding 10 wide and 6 narrow, it is 100 + 30 + 20 + 12 = 162 px.
		width += (Math.max(leftTextBounds.width(), rightTextBounds.width() ) * 2);
		width += (pageNum-1) * 2 * SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_radius);
		width += SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_padding_wide) * 2;
		width += (pageNum-2) * SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_padding_narrow);

		height = SizeUtils.getAdjustedPxSize(R.dimen.game_folder_page_indicator_height);
		setMeasuredDimension(width, height);
	}
}
