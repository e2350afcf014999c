/*
 * Draws the storage screen: a background in the current color, total and used external storage
 * text, a rounded button, and a ring. Inside the ring it shows either a spinning marker, a size
 * number, a usage-percent arc with a dot, or a completion message. startDraw runs a thread that
 * spins the marker until setCapacity(capacity, true) sets bDrawSmallCircle. The thread then brings
 * the marker back to 270 degrees, sets mSweep to -1 and grows the arc to nPercent. setTaskFinish
 * runs a second thread that fades the size number, switches to the completion message and grows
 * the arc again. Both threads change fields that onDraw reads and ask for frames with
 * postInvalidate.
 */
package com.naver.android.guanjie.ui.storage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.SizeUtils;

import java.io.File;

class MyView extends View {

    /**
     * One Paint is shared by every drawing step. Each step sets its own style, color and alpha, so
     * the order of calls decides what carries over, and onDraw resets it every frame.
     */
    Paint paint;
    private String strTotalSpace = "";
    private String strUseSpace = "";
    /**
     * width and height stay zero until the first onDraw copies the view size, and mBigOval is
     * built at that moment.
     */
    private int width;
    private int height;
	private Context mContext = null;
	
    /**
     * Steps in degrees per 30 ms frame. SWEEP_INC grows the arc in startDraw; SWEEP_INC2 turns the
     * marker and grows the arc in setTaskFinish.
     */
    private static final float SWEEP_INC = 4;
    private static final float SWEEP_INC2 = 8;
    /**
     * Start angle of the 5-degree marker. A value of -1 means the spin has ended and the
     * percentage arc is drawn instead.
     */
    private float mSweep;
    /**
     * Sweep of the usage arc in degrees, starting from 270 (the top).
     */
    private float mSweepSmallCircle;
    private RectF mBigOval;
    /**
     * mCapacity is the size shown in the ring's middle. mDeletCapacity keeps the value for the
     * completion message while mCapacity is zeroed or shrunk.
     */
    private long mCapacity;
    private long mDeletCapacity;
    RectF roundRect;
    /**
     * Besides choosing the percentage view, this flag is what startDraw's spin loop waits for.
     */
    private boolean bDrawSmallCircle;
    private boolean mTaskFinish;
    /**
     * Whether the button is drawn at full alpha, as reported by getTouchStatus. drawButton clears
     * it whenever mCapacity is 0.
     */
    private boolean bButtonStatus;
    private int mAlpha;
    private int mCapacityTextAlpha;
    /**
     * Used space as a whole percent, rounded up, and 0 when total space is 0.
     */
    private int nPercent = 0;
    /**
     * Fills the background and colors the percent text drawn on the white dot.
     */
    private int colorValue =  getResources().getColor(R.color.red);
	Rect tempTextBounds = new Rect();
	/**
	 * Indexed by how many times drawArcs can divide the size by 1024.
	 */
	final String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
	
    public MyView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        
        mContext = context;
        init();
    }

    public MyView(Context context, AttributeSet attr) {
        super(context, attr);
        
        mContext = context;
        init();
    }
    public MyView(Context context) {
        super(context);
        
        mContext = context;
        init();
    }
    
    /**
     * Used space is total minus usable bytes of the external storage directory. For example, a 16
     * GB total with 10 GB usable gives 6 GB used, 37.5%, rounded up to 38. strUseSpace is
     * formatted before the zero-total reset, so that reset only affects the arc.
     */
    private void calTotalSDMemory() {
		File path = Environment.getExternalStorageDirectory();
	    long totalBytes, avBLock, useBLock;

    	avBLock = path.getUsableSpace();
		totalBytes = path.getTotalSpace();
		useBLock = totalBytes-avBLock;
		
		double tempValue =  ((double) useBLock * 100) / totalBytes;
		/* 퍼센트 올림 처리 */
		nPercent = (int) Math.ceil(tempValue);
		strTotalSpace = String.format ( mContext.getString(R.string.capacity_all_storage),  FileUtils.getFileSizeStringWithUnit (totalBytes) );
		strUseSpace = String.format ( mContext.getString(R.string.capacity_use_storage), FileUtils.getFileSizeStringWithUnit(useBLock), nPercent );
		if(totalBytes == 0 ) 
			nPercent = 0;
    }
    
    /**
     * calTotalSDMemory reads mContext, so each constructor sets mContext before calling this.
     */
    private void init() {
        paint = new Paint();
        mCapacity = 0;
        mDeletCapacity = 0;
        bDrawSmallCircle = false;
        
        calTotalSDMemory();
        
        mSweep = 270;
        mSweepSmallCircle = 0;
        mTaskFinish = false;
        bButtonStatus = false;
        
        /* for complete animation */
        mAlpha = 255;
        mCapacityTextAlpha = 255;
    }
    
    /**
     * size is a dimension resource id resolved through SizeUtils. tempPaint is the caller's Paint,
     * so these settings stay after the call. When isBaseLine is false, yPos is taken as the text's
     * vertical middle.
     */
    private void drawText ( Canvas canvas, String str, Typeface typeface, int size, 
    											Paint.Align align, int xPos, int yPos, Paint paint, boolean isBaseLine) {
		Paint tempPaint = paint;
		
		tempPaint.setTypeface(typeface);
		tempPaint.setStyle(Paint.Style.FILL);
		tempPaint.setTextSize(SizeUtils.getAdjustedPxSize(size));
		tempPaint.setTextAlign(align);
		
		paint.getTextBounds(str, 0, str.length(), tempTextBounds);
		// Zeroing the bottom measures only the part above the baseline, so descenders do not move
		// the centering.
		tempTextBounds.bottom = 0;
		int height = 0;
		
		if(!isBaseLine) height = tempTextBounds.height()/2;
			
		canvas.drawText(str, xPos, yPos+height, tempPaint);
    }

    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, boolean drawSmallCircle) {
    	paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth( SizeUtils.getAdjustedPxSize(R.dimen.capacity_circle_thickness));
    	paint.setColor(Color.WHITE);
    	
        paint.setStyle(Paint.Style.STROKE);
        
        /* Top Line Drawing */
        int temp = SizeUtils.getAdjustedPxSize(R.dimen.capacity_circle_thickness);
        // A short tick from just inside the ring's top edge up to one thirtieth of the ring height
        // above it.
        canvas.drawLine(oval.centerX(), oval.top + temp/2 , oval.centerX(), oval.top - oval.height()/30, paint);
        
        paint.setAlpha (90);
        
        /*  Draw All Transparent Arc */
        canvas.drawArc(oval, 270, 360, useCenter, paint);
        paint.setAlpha (255);
        
        // The percentage view appears only after startDraw has set mSweep to -1; before that a
        // 5-degree marker is drawn at mSweep.
        if (drawSmallCircle && mSweep == -1)  {
            //Draw arc which shows percent oval

            canvas.drawArc(oval, 270, mSweepSmallCircle, useCenter, paint);
            paint.setStyle(Paint.Style.FILL);
            float radius = oval.width()/2;//radius for circle
            //calculate co-ordinates
            float percentX = radius*(float)Math.cos((270+mSweepSmallCircle)*Math.PI/180);
            float percentY = radius*(float)Math.sin((270+mSweepSmallCircle)*Math.PI/180);

            percentX = percentX + width/2; //center x co-ordinate
            // 0.2 * height + radius equals the ring center onDraw computes, since radius equals
            // sealSize; the 3 pixels nudge it up.
            percentY = 0.2f*height + percentY+radius-3; //center y co-ordinate
            canvas.drawCircle(percentX, percentY, (float)(0.08 * oval.width()), paint);

			paint.setStrokeWidth(SizeUtils.getAdjustedPxSize(R.dimen.capacity_circle_thickness));
			paint.setColor(colorValue);
            //Write text
            String text = Math.round((mSweepSmallCircle/360f)*100) + "%";

        	paint.setTypeface ( NCleaner.fontRobotoRegular );
            paint.setTextSize((int)(0.065 * oval.height()));
            paint.getTextBounds(text, 0, text.length(), tempTextBounds);
            canvas.drawText(text, percentX, percentY + tempTextBounds.height()/2, paint);
        } else {
            canvas.drawArc(oval, mSweep, 5, useCenter, paint);
        }
        //Color of text
        paint.setColor(Color.WHITE);
        //Style for the text
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface( NCleaner.fontRobotoThin ); 
        paint.setStyle(Paint.Style.FILL);
		int nTextSize;
        
		if ( mTaskFinish ) { 
			String descStr = FileUtils.getFileSizeStringWithUnit(mDeletCapacity);
			paint.setAlpha(255);
			paint.setTextSize(oval.height() / 12);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(NCleaner.fontRobotoRegular);
			String convertedComplMsg = String.format(
					NCleaner.res.getString(R.string.capacity_complete_msg1), descStr);
			// convertedComplMsg 문자열이 \n 가 들어 있을 경우 이를 처리하지 않음.
			// 아래와 같은 형태로 해결을함.
			String tempComplMsg = convertedComplMsg;
			int nCompleteHeight = 0;
			// Draws the message one "\n" line at a time, starting at the ring center. Each later
			// line moves down by half the previous line's height plus one twelfth of the ring
			// height plus 5 pixels.
			while (tempComplMsg != "") {
				int n = tempComplMsg.indexOf("\n");
				if (n == -1) {
					canvas.drawText(tempComplMsg, (int) oval.centerX(),
							(int) oval.centerY() + nCompleteHeight, paint);
					break;
				} else {
					String beforeMsg = tempComplMsg.substring(0, n);
					paint.getTextBounds(beforeMsg, 0, beforeMsg.length(),
							tempTextBounds);
					int nTempHeight = tempTextBounds.height() / 2;
					canvas.drawText(beforeMsg, (int) oval.centerX(),
							(int) oval.centerY() + nCompleteHeight, paint);
					tempComplMsg = tempComplMsg.substring(n + 1);
					
					nCompleteHeight += nTempHeight +   oval.height() / 12  + 5;
				}
			}
		} else { 
			long fileSize = mCapacity;
			String capacityValue = FileUtils.getFileSizeStringNoUnit(mCapacity);
			String unit = null;
			
			int count = 0;
			// For example, 5,000,000 bytes divides to 4882, then 4, so count is 2 and the unit is
			// "MB".
			while (fileSize >= 1024) {
				fileSize /= 1024;
				++count;
			}
			unit = units[count];
	
			paint.setAlpha(mAlpha);
	
			nTextSize = (int) (oval.height() / 2.8);
			paint.setTextSize(nTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
	
			paint.getTextBounds(capacityValue, 0, capacityValue.length(),
					tempTextBounds);
			canvas.drawText(capacityValue, width / 2,
					(int) oval.centerY() + tempTextBounds.height() / 2, paint);
	
			paint.setTextSize(oval.height() / 12);
			paint.setTextAlign(Paint.Align.LEFT);
			// The unit is left-aligned 10 pixels right of the centered number and raised a quarter
			// of the number's height.
			canvas.drawText(unit, width/2 + tempTextBounds.width()/2  + 10, (int) oval.centerY() - tempTextBounds.height() / 4, paint);
	
			/* Animation */
			paint.setAlpha(mCapacityTextAlpha);
			paint.setTextAlign(Paint.Align.CENTER);
			// Drawn with mCapacityTextAlpha, which setTaskFinish hides and setBgColor fades.
			canvas.drawText(mContext.getString(R.string.capacity_procure_ok), (int) (0.5*width), (int) ((int) oval.centerY()+oval.height()/3.5), paint);
		}
    }
    
    /**
     * space is the area below the ring less 20 dp. The button starts 40% of the way into that area
     * and is 40% of it tall. Its label is centered at 60%, the button's middle.
     */
    private void drawButton ( Canvas canvas ) {    	
    	paint.setColor ( Color.WHITE ); 
		float space = height - mBigOval.bottom - SizeUtils.getDpToPixel(20);
		int btnHeight = (int) (0.09 * height);
		int btnWidth = (int) (0.66 * width);
		
        // Built once on the first draw. getRoundRect returns null until then.
        if ( roundRect == null ) {
        	roundRect = new RectF ( (width-btnWidth)/2, (int)(mBigOval.bottom+space*0.4), (width+btnWidth)/2, (int)(mBigOval.bottom + space*0.4+space*0.4) );
        }
        
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeWidth( SizeUtils.getAdjustedPxSize(R.dimen.btn_thickness) );
        
        // Without a size to act on, the button is drawn dimmed and its status is cleared.
        if(bButtonStatus == false || mCapacity == 0) {
        	paint.setAlpha(100);
        	bButtonStatus = false;
        }
        
        canvas.drawRoundRect ( roundRect, btnHeight/2, btnHeight/2, paint );
        
        drawText ( canvas, mContext.getString(R.string.capacity_storage_procure), 
        					NCleaner.fontRobotoRegular, R.dimen.capacity_font_button, Paint.Align.CENTER, width/2, (int) (mBigOval.bottom+space*0.4 + space*0.2), paint, false );
        
        paint.setAlpha(255);
    }
    
    /**
     * Draws the background, the storage text, the button and the arcs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        
		// The geometry is computed only once. The ring radius is 0.26 * height and its center is
		// at 0.46 * height, so a height of 1000 gives radius 260, center 460 and top 200.
		if(width == 0 || height == 0) {
			width = getWidth(); 
			height = getHeight();
			float sealSize = 0.26f * ((float) height);

            float centerX = ((float) width) * 0.5f; //middle point of total width
            float centerY = sealSize + (0.2f * ((float) height)); //middle point + percent up the screen
            mBigOval = new RectF ( centerX - sealSize, centerY - sealSize, 
            							centerX + sealSize, centerY + sealSize );
		}

        // Clears the alpha and stroke left by the previous frame.
        paint.reset();
        paint.setStyle ( Paint.Style.FILL );
        paint.setColor(colorValue);
        //Draw default background color
        canvas.drawPaint(paint);
        
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        
        //Draw total space
        if ( !strTotalSpace.isEmpty() ) {
        	// The total line goes at a quarter of the ring's top and the used line at half plus 3
        	// pixels; a ring top of 200 gives 50 and 103.
        	paint.setAlpha(127);
        	drawText ( canvas, strTotalSpace, NCleaner.fontRobotoRegular, R.dimen.capacity_font_storage_total, 
						Paint.Align.CENTER, width/2,  (int)(mBigOval.top/4), paint, false);
        	paint.setAlpha(255);
			drawText(canvas, strUseSpace, NCleaner.fontRobotoRegular,
					R.dimen.capacity_font_storage_total, Paint.Align.CENTER,
					width / 2, (int) (mBigOval.top / 2) + 3, paint, false);
        }
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth( SizeUtils.getAdjustedPxSize(R.dimen.capacity_circle_thickness) );
        
        drawButton  (canvas);
        
         // Draw arcs and text
        if (bDrawSmallCircle)
        	drawArcs(canvas, mBigOval, false, true);
        else 
        	drawArcs(canvas, mBigOval, false, false);
    }
    
    public RectF getRoundRect () {
    	return roundRect;
    }
    
    /**
     * Recomputes storage, then on a new thread zeros the size, hides the lower text and fades
     * mAlpha by 10% every 30 ms. Integer truncation lets the fade reach 0: 255 goes to 229, and at
     * the end 1 goes to 0.
     */
    public void setTaskFinish ( boolean finish ) { 
    	mTaskFinish = false;
    	
    	calTotalSDMemory();
    	
    	
    	Thread anim = new Thread(new Runnable() {
            @Override
            public void run() {
                mCapacity = 0;
                mCapacityTextAlpha = 0; 
                
                /* for animation */
                while ( mAlpha != 0) {
                		mAlpha -= mAlpha * 0.1;
                		postInvalidate();
                		
                		try {
                            Thread.sleep(30);
                        } catch (InterruptedException ex){}
                }
                mCapacityTextAlpha = 255;
                mAlpha = 255;
                
                mTaskFinish = true; 
                
                /* Draw OutLine */
                while ((SWEEP_INC  + SWEEP_INC + mSweepSmallCircle) <= (nPercent*360)/100 ) {	
                    postInvalidate();
                    mSweepSmallCircle += SWEEP_INC2;
                    if (mSweepSmallCircle > 360) mSweepSmallCircle -= 360;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ex) { } 
               } 
                
                // The division is done in integers before ceil, so the arc ends exactly at that
                // truncated angle.
                mSweepSmallCircle = (float) Math.ceil((nPercent*360)/100);
                postInvalidate();
            }
        });
        anim.start();
    }
    
    /**
     * A capacity of zero or below leaves the numbers unchanged. finish is what ends startDraw's
     * spin loop.
     */
    public void setCapacity ( long capacity, boolean finish ) {
    	if ( capacity > 0 ) {
        	mCapacity = capacity;
        	mDeletCapacity = capacity;
        	mTaskFinish = false; 
        } 
    	
        bDrawSmallCircle = finish;
    }
    
    /**
     * Each call shrinks the size by 10%, the arc by 14% and the text alpha by 10%, and sets the
     * color, so repeated calls give a fade.
     */
    public void setBgColor ( int color ) {
    	mCapacity -= mCapacity*0.1;    	
    	colorValue = color;    
    	
        mSweepSmallCircle -= mSweepSmallCircle*0.14;
        
        mCapacityTextAlpha -= mCapacityTextAlpha*0.1;
    	invalidate();
    }
    
    /**
     * Spins the marker until bDrawSmallCircle turns true, then keeps turning until it is back at
     * 270, and after that grows the usage arc.
     */
    public void startDraw() {
        Thread anim = new Thread(new Runnable() {
            @Override
            public void run() {
                mSweep = 270;

                while (!bDrawSmallCircle) {
                    postInvalidate();
                    mSweep += SWEEP_INC2;
                    if (mSweep > 360) mSweep -= 360;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ex) { } 
               } 
                bDrawSmallCircle = false;
                // Every value reached from 270 in steps of 8 degrees, wrapping at 360, is 6 mod 8,
                // as 270 is, so 270 comes back within 45 steps.
                while ((mSweep != 270) ) {	
                    postInvalidate();
                    mSweep += SWEEP_INC2;
                    if (mSweep > 360) mSweep -= 360;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ex) { } 
               } 
                
                // mSweep set to -1 together with bDrawSmallCircle set to true switches drawArcs to
                // the percentage view.
                mSweep = -1;
                /* Draw OutLine */
                bDrawSmallCircle = true;
                bButtonStatus = false;
                while ((SWEEP_INC + mSweepSmallCircle) <= (nPercent*360)/100 ) {	
                    postInvalidate();
                    mSweepSmallCircle += SWEEP_INC;
                    if (mSweepSmallCircle > 360) mSweepSmallCircle -= 360;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ex) { } 
               } 
                
                mSweepSmallCircle = (float) Math.ceil((nPercent*360)/100);
                // The button becomes active only after the arc has reached its final length.
                bButtonStatus = true;
                postInvalidate();
            }
        
        });
        anim.start();
    } 

    public boolean getTouchStatus() {
    	return bButtonStatus;
    }
    
    public void setButtonStatus( boolean bSet ) {
		bButtonStatus = bSet;
    }
    
    public int getCurrentColor() {
    	return colorValue;
    }
    
    /**
     * Sets a fixed colorValue and leaves the finished state. A capacity of zero also disables the
     * button.
     */
    public void setCapacity ( long capacity ) {    	
    	mCapacity = capacity;
    		
    	mDeletCapacity = capacity;
    	colorValue = 0xfffd6590; 
    	
    	mTaskFinish = false;	        
    			
    	if ( mCapacity == 0 ) {
    		bButtonStatus = false;
    	} 
    }
    
    public long getCurrentCapacity() {
    	return mCapacity;
    }
}
