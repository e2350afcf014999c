/*
 * Makes the bitmaps that ImageWorker requests on its worker thread, choosing the source by the
 * type string. Both sources are sized from the width and height given to the constructor. An
 * unknown type, or a package that is not installed, yields null.
 */
package com.naver.android.guanjie.util.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * ImageWorker for local pictures: TYPE_FILE decodes an image file scaled down to about the
 * requested size, TYPE_PKG_ICON draws an installed package's icon at that size.
 */
public class ImageFetcher extends ImageWorker {

    public static final String TYPE_FILE = "file";
    public static final String TYPE_PKG_ICON = "pkg_icon";

    /**
     * Target size in pixels. For files it is a lower bound on the decoded size; for icons it is
     * the exact bitmap size.
     */
    protected int mImageWidth;
    protected int mImageHeight;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context);
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    @Override
    protected Bitmap processBitmap(String type, String data) {
        if (TYPE_FILE.equals(type))
            return decodeSampledFile(data);
        if (TYPE_PKG_ICON.equals(type))
            return loadPackageIcon(data);
        return null;
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least the target. */
    Bitmap decodeSampledFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Worked example: a 1000x800 file with a 200x200 target. Halving gives 500x400, so sample
        // becomes 2, then 250x200, so 4. At 125x100 the width falls below the target, so the file
        // decodes at sample 4, about 250x200.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= mImageWidth && options.outHeight / (sample * 2) >= mImageHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    Bitmap loadPackageIcon(String packageName) {
        Drawable icon;
        try {
            icon = mWorkerContext.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // The icon is stretched to exactly the target size, whatever its own proportions.
        Bitmap bitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, mImageWidth, mImageHeight);
        icon.draw(canvas);
        return bitmap;
    }
}
