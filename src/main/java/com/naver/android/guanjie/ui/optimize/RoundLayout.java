/*
 * Draws a rounded translucent panel behind the layout's children. dispatchDraw first fills a
 * rounded rectangle with the background alpha, then strokes an outline with the line alpha, and
 * only then lets LinearLayout draw the children on top. The colour and both alphas are fields, and
 * the two setters redraw the view after changing them.
 */
package com.naver.android.guanjie.ui.optimize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;

/**
 * 모서리가 둥근 배경과 외곽선을 그리는 레이아웃에 대한 클래스
 */
public class RoundLayout extends LinearLayout {

    int mColor = Color.WHITE;
    int mBackGroundAlpha = 100;
    int mLineAlpha = 125;

    public RoundLayout(Context context) {
        super(context);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();
        RectF mRect = new RectF(0, 0, width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        paint.setAlpha(mBackGroundAlpha);
        paint.setStyle(Paint.Style.FILL);
        // The same corner radius is used for the fill and the outline, so the two shapes follow
        // the same curve.
        int testRadius = SizeUtils.getAdjustedPxSize(R.dimen.game_view_box_corner);
        canvas.drawRoundRect(mRect, testRadius, testRadius, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        paint.setAlpha(mLineAlpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true); // set the dither to true
        int strokeWidth = SizeUtils.getAdjustedPxSize(R.dimen.btn_thickness);
        paint.setStrokeWidth(strokeWidth);
        // Insetting by half the stroke width keeps the whole outline inside the view, since a
        // stroke straddles its path. Integer division means a 4 px stroke insets 2 px, and a 3 px
        // stroke insets 1 px.
        mRect.left += (strokeWidth / 2);
        mRect.right -= (strokeWidth / 2);
        mRect.top += (strokeWidth / 2);
        mRect.bottom -= (strokeWidth / 2);
        canvas.drawRoundRect(mRect, testRadius, testRadius, paint);
        
        super.dispatchDraw(canvas);
    }

    public void setColor() {
        // This only ever switches to cyan; there is no setter that takes a colour value.
        mColor = Color.CYAN;

        invalidate();
    }

    /**
     * 외곽선과 배경의 투명도를 조절하기 위해 사용됨
     */
    public void setLayoutAlpha(int backGroundAlpha, int lineAlpha) {
        // The values go to Paint.setAlpha, where 0 is invisible and 255 is opaque. The defaults of
        // 100 and 125 make the outline slightly stronger than the fill.
        mBackGroundAlpha = backGroundAlpha;
        mLineAlpha = lineAlpha;

        invalidate();
    }
}
