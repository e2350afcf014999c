package com.naver.android.guanjie.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.naver.android.guanjie.util.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Loads pictures for list rows off the main thread. Subclasses make the bitmap in processBitmap;
 * loadImage runs it on a worker and sets the result on the view, unless the view has been given
 * another picture to load in the meantime (a recycled row).
 */
public abstract class ImageWorker {

    protected Context mWorkerContext;

    protected ImageWorker(Context context) {
        mWorkerContext = context;
    }

    /** Makes the bitmap for data of this type, on a worker thread; null when there is none. */
    protected abstract Bitmap processBitmap(String type, String data);

    public void loadImage(String type, String data, ImageView imageView) {
        String key = type + ":" + data;
        imageView.setTag(key);
        imageView.setImageDrawable(null);
        new BitmapWorkerTask(imageView, key).executeOnExecutor(AsyncTask.QUAD_THREAD_EXECUTOR, type, data);
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final String key;

        BitmapWorkerTask(ImageView imageView, String key) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.key = key;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                return processBitmap(params[0], params[1]);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewReference.get();
            if (bitmap == null || imageView == null)
                return;
            // The row may have been recycled for another item while this one loaded.
            if (key.equals(imageView.getTag()))
                imageView.setImageBitmap(bitmap);
        }
    }
}
