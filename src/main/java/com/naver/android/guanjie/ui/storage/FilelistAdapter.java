/*
 * Binds a list of FileChild entries to list rows that each show an icon, a title, a size and a
 * check box. getView reuses rows through a ViewHolder kept in the row's tag, and sizes the widgets
 * only when a row is first inflated. An icon comes from the entry's own drawable when it has one.
 * Otherwise a video file gets a MediaStore thumbnail from an ImageGetTask, and any other file is
 * loaded through the shared ImageFetcher. Tapping a check box flips the entry's checked state,
 * then calls the SizeCheckListener if SetOnCheckListener has set one.
 */
package com.naver.android.guanjie.ui.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.FileChild;
import com.naver.android.guanjie.data.SizeCheckListener;
import com.naver.android.guanjie.util.AsyncTask;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.image.ImageFetcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilelistAdapter extends BaseAdapter {
	
	
	/**
	 * Stays null until SetOnCheckListener is called; until then a toggle changes only the entry.
	 */
	SizeCheckListener checkListener = null;
	/**
	 * The constructor keeps the caller's list reference itself, so count, items and positions
	 * follow whatever that list holds when the view asks.
	 */
	private ArrayList <FileChild>  mList = null;
	public final Activity context;
	ImageFetcher mImageFetcher = null;
	
	 /**
	  * Held in each row's tag so that a recycled row skips findViewById and the one-time sizing.
	  */
	 public class ViewHolder {
	        ImageView image;
	    	TextView title;
	    	TextView capacity;
	    	CheckBox chBox;
	    	LinearLayout content;
	    }
	
	/**
	 * One ImageFetcher, sized to the icon dimensions, serves every row this adapter binds.
	 */
	public FilelistAdapter (Activity context, ArrayList<FileChild> list) {
		this.context = context;
		mList = list;
		mImageFetcher = new ImageFetcher (NCleaner.context, 
				SizeUtils.getAdjustedPxSize(R.dimen.image_capacity_icon_width), 
				SizeUtils.getAdjustedPxSize(R.dimen.image_capacity_icon_height));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a different entry once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        final FileChild child = mList.get(position);
	 
	        // Only a freshly inflated row gets its sizes, fonts, padding and holder. A recycled
	        // row already has them and only needs its data rebound below.
	        if (convertView == null) {
	        	convertView = NCleaner.inflater.inflate (R.layout.file_item, null);
	        	
	        	holder = new ViewHolder();
	            holder.image = (ImageView) convertView.findViewById(R.id.child_image);
	            SizeUtils.setViewSize(holder.image, R.dimen.image_capacity_icon_width, R.dimen.image_capacity_icon_height);
	            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
	            lp.rightMargin = SizeUtils.getAdjustedPxSize(R.dimen.image_capacity_icon_margin_right);
	            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            holder.image.setLayoutParams(lp);
	            
	            holder.title = (TextView) convertView.findViewById(R.id.child_title);            
	            holder.title.setTypeface(NCleaner.fontRobotoLight);
	            SizeUtils.setTextSize(holder.title, R.dimen.txt_capacity_capacity);
	            
	            holder.capacity = (TextView) convertView.findViewById(R.id.child_capacity);
	            holder.capacity.setTypeface(NCleaner.fontRobotoLight);
	            SizeUtils.setTextSize(holder.capacity, R.dimen.txt_capacity_capacity);
	            
	            holder.chBox = (CheckBox) convertView.findViewById(R.id.child_chBox);
	            SizeUtils.setViewSize(holder.chBox, R.dimen.btn_capacity_width_checkbox, R.dimen.btn_capacity_checkbox);

	            holder.content = (LinearLayout) convertView.findViewById(R.id.content);
	            int padding = SizeUtils.getAdjustedPxSize(R.dimen.btn_capacity_checkbox_margin);
	            holder.content.setPadding(padding, 0, padding, 0);
	            
	            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.content.getLayoutParams();
	            lp2.height = SizeUtils.getAdjustedPxSize(R.dimen.filelist_capacity_content_height);
	            holder.content.setLayoutParams(lp2);
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Everything from here runs on every bind, because a recycled row still shows the
	        // previous entry's title, size, icon and check state.
	        holder.title.setText(child.getTitle());

	        long size = child.getCapacity();
	        // A size of 0 or below shows no capacity text.
	        if ( size > 0 ) {
		        holder.capacity.setText(FileUtils.getFileSizeStringWithUnit(size));
	        } else {
		        holder.capacity.setText("");
	        }
	        
	        Drawable drawableImg = child.getDrawable();
	        // The path tags the view, so a thumbnail task of the row's earlier file sets nothing.
	        holder.image.setTag(child.getPath());
	        // A thumbnail's white background goes with the file it was shown for.
	        holder.image.setBackgroundResource(0);
	        // Video files go to the thumbnail task and all other files go to ImageFetcher. In both
	        // cases the path has already been set as the tag.
	        if ( drawableImg == null ) {
		        if ( isVideo(child.getExt()) ) {
		        	new ImageGetTask(holder.image).execute(child.getPath(), child.getExt() );
		    	} else {
		            mImageFetcher.loadImage(ImageFetcher.TYPE_FILE, child.getPath(), holder.image);
		    	}
	        } else {
	        	holder.image.setImageDrawable(drawableImg);
	        }
	        
	        holder.chBox.setChecked(child.getChecked());
	        // Each bind replaces the listener, so the box always toggles the entry captured for
	        // the current position, not the row's earlier one.
	        holder.chBox.setOnClickListener ( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					child.toggle();
					
					if ( checkListener != null) {
			            checkListener.modifySize();
			        }
				}
			});

	        return convertView;
	 
	}
	
	/**
	 * Takes the part of the MIME type before the slash, for example "mp4" gives "video/mp4" and
	 * then "video". An extension that is exactly "mkv" counts as video either way, and
	 * String.equals makes that check case-sensitive.
	 */
	private boolean isVideo(String ext) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(ext);

		if ( type != null) {
		    int nPos = type.indexOf('/');
		    String subType = type.substring(0, nPos);
		    
		    if ( subType.equals("video") ) {
		    	return true;
		    } else {
		    	/* mkv is treated as video even when its MIME type is not */
		    	if ( ext.equals("mkv") ) {
		    		return true;
		    	}
		    }
		}
		
		// mkv also when the device has no MIME type for it
		return ext.equals("mkv");
	}
	
	/**
	 * Builds a video thumbnail off the UI thread. execute must get the path first and the
	 * extension second.
	 */
	class ImageGetTask extends AsyncTask<String, Void, Drawable> {
		private final WeakReference<ImageView> imageViewReference;
		private final Object tag;

		public ImageGetTask(ImageView imageView) {
			super();
			imageViewReference = new WeakReference<ImageView>(imageView);
			// Keeps the tag the view has at creation, which is the path getView set just before,
			// for comparison when the result arrives.
			tag = imageView.getTag();
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return getDrawable(params[0], params[1]);
		}
 
		@Override
	    protected void onPostExecute(Drawable bitmap) {
			// A cancelled task drops its drawable, so a still-matching row falls back to the
			// launcher icon.
			if (isCancelled()) {
				bitmap = null;
			}

	        if (imageViewReference != null) {
	            ImageView imageView = imageViewReference.get();
	            // A recycled row now tagged for another file keeps what it shows.
	            if (imageView != null && tag.equals(imageView.getTag())) {
	                if (bitmap != null) {
	                	// The white background sits behind the thumbnail, and getView clears it on
	                	// the row's next bind.
	                	imageView.setBackgroundColor(Color.WHITE);
	                	imageView.setImageDrawable(bitmap);
	                } else {
	                	imageView.setImageDrawable(imageView.getContext().getResources()
	                    										.getDrawable(R.drawable.ic_launcher));
	                }
	            }
	        }
	    }
		
		
		/**
		 * Decodes twice: the first pass reads only the bounds, the second decodes at a sample size
		 * equal to the smaller whole-number ratio of photo size to target size. For example,
		 * 4000x3000 with a 200x200 target gives min(20, 15) = 15. Both targets must be non-zero
		 * for the integer division.
		 */
		public Bitmap readImageWithSampling(String imagePath, int targetWidth, int targetHeight) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
 
            // Get the dimensions of the bitmap
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int photoWidth = bmOptions.outWidth;
            int photoHeight = bmOptions.outHeight;
 
            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoWidth/targetWidth, photoHeight/targetHeight);
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            Bitmap image = BitmapFactory.decodeFile(imagePath, bmOptions);
            return image;
		}
		
		Drawable getDrawable(String path, String ext) {
			Drawable icon = null;
			// Below API 11 the thumbnail is made straight from the file. From API 11 on it comes
			// from the MediaStore video whose DATA column equals the path.
			if (Build.VERSION.SDK_INT < 11) {
				Bitmap bmThumbnail;
				bmThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
				if (bmThumbnail != null)
					icon = new BitmapDrawable(NCleaner.context.getResources(), bmThumbnail);
			} else {
				ContentResolver cr = context.getContentResolver();
				long long_fileID;
				Cursor cursor = cr.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Video.Media.DATA + "=?",
                        new String[] { path },
                        null);
				cursor.moveToFirst();

				// A file that MediaStore does not know yields null, which onPostExecute turns into
				// the launcher icon.
				if ( cursor.getCount() == 0 ) {
					cursor.close();
					
					return icon;
				} else {
					// The row's _ID is the key that getThumbnail needs.
					long_fileID = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					cursor.close();
				}
				
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), long_fileID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				// No thumbnail gives no drawable, so the task shows the launcher icon.
				if (bitmap != null)
					icon = new BitmapDrawable(NCleaner.context.getResources(), bitmap);
			}
			return icon;
		}
	}

	    
	/**
	 * The listener is read at click time, so it can be set or swapped after rows are bound.
	 */
	public void SetOnCheckListener( SizeCheckListener listener )
	{
		checkListener = listener;
	}
}
