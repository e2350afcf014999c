/*
 * Tests how InAppFileUploader turns a file input's accept type and capture hint into a started
 * intent, and how onResult hands the picked URI to the page's callback. Before each test a media
 * store provider is registered that answers the scan call the platform makes when a capture app is
 * handed a file: URI. started runs one upload and reduces the intent to a short label. got
 * collects each URI (or null) the uploader returns, in order.
 */
package com.nhn.android.inappwebview.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppFileUploaderTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final InAppFileUploader up = new InAppFileUploader(activity);
	final List<Uri> got = new ArrayList<Uri>();

	/**
	 * The media store stand-in, also answering the scan of a camera output file the platform asks
	 * for when it hands a file: URI to a capture app (as the device's media provider does).
	 */
	public static class ScanningMediaStore extends standin.MediaStoreProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.MediaColumns.DATA, arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), v));
			return out;
		}
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ScanningMediaStore.class, MediaStore.AUTHORITY);
	}

	String started(String accept, String capture) {
		up.uploadFile((ValueCallback<Uri>) got::add, accept, capture);
		Intent i = shadowOf(activity).getNextStartedActivity();
		Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return i.getAction().replaceAll(".*\\.", "") + (inner == null ? "" : " " + inner.getType());
	}

	@Test
	public void dispatchByAcceptTypeAndCapture() {
		// A capture app is chosen only for a wildcard media type with the matching hint. A capture
		// in the accept string overrides the separate argument. image/png falls back to a chooser
		// of all types.
		assertEquals("CHOOSER */*", started(null, null));
		assertEquals("IMAGE_CAPTURE", started("image/*", "camera"));
		assertEquals("CHOOSER image/*", started("image/*", null));
		assertEquals("IMAGE_CAPTURE", started("image/*;capture=camera", "filesystem"));
		assertEquals("VIDEO_CAPTURE", started("video/*", "camcorder"));
		assertEquals("RECORD_SOUND", started("audio/*", "microphone"));
		assertEquals("CHOOSER */*", started("image/png", null));
	}

	@Test
	public void returnsOneUriOrNullAndTheCameraFileWhenTheCaptureAppGivesNone() throws Exception {
		started("image/*", "camera");
		File photo = new File(up.mCameraFilePath);
		photo.createNewFile(); // the capture app wrote the photo and returned no data
		// Request code 128 is the uploader's. With no data in the result, the camera file comes
		// back as a file: URI.
		up.onResult(128, Activity.RESULT_OK, null);
		// A second result for an already answered upload adds nothing to got.
		up.onResult(128, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://late")));
		started("audio/*", "microphone");
		up.onResult(128, Activity.RESULT_CANCELED, null);
		started("*/*", null);
		up.onResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other")));
		up.onResult(128, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://doc")));
		assertEquals("[" + Uri.fromFile(photo) + ", null, content://doc]", got.toString());
	}
}
