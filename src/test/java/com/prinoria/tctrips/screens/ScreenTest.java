package com.prinoria.tctrips.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.api.DownloadCategoryService;
import com.prinoria.tctrips.api.DownloadCommercePoiService;
import com.prinoria.tctrips.api.DownloadPoiService;
import com.prinoria.tctrips.database.Diary;
import com.prinoria.tctrips.server.MakerServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens MainActivity starts, on the server replacement's data; the host's part is done here. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	/** Near the Old Town, Warsaw. */
	static final double LAT = 52.2490, LNG = 21.0120;

	/** The device's alias of its external storage, where the camera writes the app's photos. */
	static final File SDCARD = new File("/sdcard");

	Application app;
	boolean madeSdcard;

	@Before
	public void freshInstall() throws Exception {
		// Every test starts from a fresh process and a running server replacement, stopped again
		// after each.
		Host.newProcess();
		MakerServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		// A default fix 10 m accurate at LAT and LNG; tests that need another place call located
		// again.
		located(LAT, LNG, 10);
		// Remembers whether /sdcard is new, so teardown removes only what the test made.
		madeSdcard = !SDCARD.exists();
	}

	@After
	public void stopServer() throws Exception {
		MakerServer.stop();
		if (madeSdcard && SDCARD.exists())
			Files.walk(SDCARD.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	/** The host's last known GPS fix. */
	Location located(double lat, double lng, float accuracy) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setAccuracy(accuracy);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		return here;
	}

	/** What MainActivity downloads on a first run: a trip group's POIs, the guide and its commercial POIs. */
	void download(long group) throws Exception {
		Bundle b = new Bundle();
		b.putLong("group-id", group);
		app.startService(new Intent(app, DownloadPoiService.class).putExtras(b));
		app.startService(new Intent(app, DownloadCategoryService.class));
		Host.runServices();
		b = new Bundle();
		b.putLong("cat-id", 1L);
		// The commercial POIs are asked for by category 1, so they start only after the first
		// batch, the categories among them, has been run.
		app.startService(new Intent(app, DownloadCommercePoiService.class).putExtras(b));
		Host.runServices();
	}

	/** Waits for the AsyncTasks on their background threads, delivering their results on the main looper. */
	static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Three quiet checks in a row, 10 ms apart, are needed because a result delivered on the
		// main looper may start another task. There is no time limit: work that never stops keeps
		// this looping.
		for (int quiet = 0; quiet < 3; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
	}

	/** Taps the photo and picks the camera (negative) or the gallery (positive) in the dialog. */
	static ShadowActivity.IntentForResult choosePhoto(Activity a, int imageId, int button) {
		a.findViewById(imageId).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The dialog's click starts the camera or gallery activity only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The camera app: takes a photo into the file the intent names. */
	static String answerCamera(Activity a) throws Exception {
		ShadowActivity.IntentForResult req = choosePhoto(a, imageView(a), AlertDialog.BUTTON_NEGATIVE);
		// The activity's request code for the camera; a change there must be made here too.
		assertEquals(166, req.requestCode);
		File out = new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder of the named file may not exist yet on a fresh install.
		out.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/img/poi_11.jpg").toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The camera writes into the EXTRA_OUTPUT file and returns no data.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
		return out.getPath();
	}

	/** The gallery app: picks a picture of the media store. */
	static String answerGallery(Activity a) throws Exception {
		return answerGallery(a, "stubs/data/img/poi_12.jpg");
	}

	/** The gallery app: picks the given file as the media store's picture. */
	static String answerGallery(Activity a, String file) throws Exception {
		return answerGallery(a, file, MediaStoreImages.class);
	}

	/** The gallery app: picks the given file from the given provider. */
	static String answerGallery(Activity a, String file, Class<? extends MediaStoreImages> provider) throws Exception {
		ShadowActivity.IntentForResult req = choosePhoto(a, imageView(a), AlertDialog.BUTTON_POSITIVE);
		// The activity's request code for the gallery.
		assertEquals(115, req.requestCode);
		// The picture gets a real file under external storage, so the provider can give its path.
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
		pic.getParentFile().mkdirs();
		Files.copy(new File(file).toPath(), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Set before the provider is created, as every query answers with this static path.
		MediaStoreImages.picked = pic.getPath();
		// Registers the provider under the authority "media", so the content URI below resolves to
		// it.
		Robolectric.buildContentProvider(provider).create("media");
		// The id in the URI is never read; the provider gives the one picture whatever it is
		// asked.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		return pic.getPath();
	}

	/** Picks from a gallery source that gives no file path: the picture shows, and the post saves a copy in the diary's folder. */
	void postsACopyOfAPictureWithoutAFilePath(Activity a) throws Exception {
		String picked = answerGallery(a, "stubs/data/img/poi_12.jpg", PickedContent.class);
		assertTrue(showsPhoto(a));
		a.findViewById(R.id.addPostButton).performClick();
		File saved = new File(diary("img").get(0));
		// The copy goes into a folder named "TcTrips Diary" and holds the picked bytes unchanged.
		assertEquals("TcTrips Diary", saved.getParentFile().getName());
		assertArrayEquals(Files.readAllBytes(new File(picked).toPath()), Files.readAllBytes(saved.toPath()));
	}

	static int imageView(Activity a) {
		// The two screens name their photo view differently; imageDiary is tried first.
		return a.findViewById(R.id.imageDiary) != null ? R.id.imageDiary : R.id.addedPhoto;
	}

	static boolean showsPhoto(Activity a) {
		// The drawable is a BitmapDrawable only once a picture has been decoded and set.
		return ((ImageView) a.findViewById(imageView(a))).getDrawable() instanceof BitmapDrawable;
	}

	/** The diary's rows, by _id, each as its values of the given columns joined by ", ". */
	List<String> diary(String... columns) {
		List<String> rows = new ArrayList<String>();
		// Sorted by _id so rows keep the order they were added in.
		Cursor c = app.getContentResolver().query(Diary.CONTENT_URI, null, null, null, "_id");
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (String column : columns)
				row.append(row.length() == 0 ? "" : ", ").append(c.getString(c.getColumnIndexOrThrow(column)));
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}

	/** The device's media store, holding the one picture the gallery picks (its file path only). */
	public static class MediaStoreImages extends ContentProvider {
		static String picked;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any query naming columns gets null; only a null projection gets the DATA row.
			if (projection != null)
				return null;
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A gallery source that gives the picture's content but no file path (no DATA column). */
	public static class PickedContent extends MediaStoreImages {
		/**
		 * Ignores the projection and gives only the display name, so the app must read the picture
		 * through openFile.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { new File(picked).getName() });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Read-only: the bytes can be copied, not changed.
			return ParcelFileDescriptor.open(new File(picked), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
}
