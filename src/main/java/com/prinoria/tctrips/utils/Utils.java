/*
 * Builds the app's storage paths, turns trip cursors into MatrixCursor rows, filters the
 * more-trips list, and loads and rotates photos. Paths all start from the external storage root
 * plus Constants.APP_DATA_DIR, then add group and item ids. The three cursor converters walk the
 * source cursor and call cursor2MatrixCursorTripRow once for each travel kind they select, so one
 * source row can produce up to four output rows. The decodeFile overloads read image bounds first,
 * pick a power-of-two sample size, then decode; two of them also rotate the result.
 */
package com.prinoria.tctrips.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and is abstract, so it is used without creating an instance.
 */
public abstract class Utils {
	public static final String TAG = "Utils";

	// Use this class to define different utilities and functions that can be
	// used through out the app.

	public static boolean checkAppDataDir() {
		// Stays true when mkdirs fails without throwing, so false means only that an exception was
		// thrown while building or creating the directory.
		boolean isExist = true;
		try {
			File appDataDir = new File(Environment.getExternalStorageDirectory()
					+ Constants.APP_DATA_DIR);
			if (!appDataDir.exists()) {
				appDataDir.mkdirs();
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not create APP_DATA_DIR ", e);
			isExist = false;
		}
		return isExist;
	}

	/**
	 *
	 * @return path of the app data directory on external storage
	 */
	public static String getDataDir() {
		return Environment.getExternalStorageDirectory() + Constants.APP_DATA_DIR;
	}

	/**
	 * Create a directory structure. It actually treats the [to] as path, any
	 * missing parent directories will be created as well. So make sure this is
	 * what you intend to do.
	 *
	 * @param to
	 * @return true if we succeed, otherwise return false.
	 */
	public static boolean makeDir(String to) {
		File dir = new File(to);
		// File.mkdirs also returns false when the directory already exists, so false does not
		// always mean a failure.
		return dir.mkdirs();
	}

	/**
	 *
	 * @param psd
	 * @return path of points of interest photo
	 */
	public static String getPoiPhotoPath(long poi_groupId, long _id,
			String psd) {
		// For example, group 5, id 12 and "a.jpg" give "<data dir>/5/12/a.jpg", the same layout as
		// getTripPhotoPath.
		return getDataDir() + "/" + Long.toString(poi_groupId) + "/"
				+ Long.toString(_id) + "/" + psd;
	}

	public static String getNoMediaFilePath(String path) {
		// "/x/y/p.jpg" becomes "/x/y/.nomedia"; a path with no slash gives -1 here, and substring
		// then throws StringIndexOutOfBoundsException.
		int lastSlash = path.lastIndexOf("/");
		return path.substring(0, lastSlash) + "/.nomedia";
	}

	/**
	 *
	 * @param psd
	 * @return path of trip photo
	 */
	public static String getTripPhotoPath(long group_id, long trip_id,
			String psd) {
		return getDataDir() + "/" + Long.toString(group_id) + "/"
				+ Long.toString(trip_id) + "/" + psd;
	}

	// @formatter:off
	/**
	 * @param _id
	 * @return path of poi folder
	 *
	 *         PATH: <data dir>/<group_id>/<poi_id>
	 */
	// @formatter:on
	public static String getPoiPath(long group_id, long _id) {
		// Concatenating group_id directly yields the same digits as Long.toString, so this matches
		// the photo path folders.
		return getDataDir() + "/" + group_id + "/" + Long.toString(_id);
	}

	// @formatter:off
	/**
	 * @param _id
	 * @return path of trip folder
	 *
	 *         PATH: <data dir>/<group_id>/<trip_id>
	 */
	// @formatter:on
	public static String getTripPath(long group_id, long _id) {
		return getDataDir() + "/" + Long.toString(group_id) + "/"
				+ Long.toString(_id);
	}

	/**
	 * Convert Device independent pixel to pixels for relative device
	 *
	 * @param i
	 * @param ctx
	 */
	public static float dp2px(int i, Context ctx) {
		Resources r = ctx.getResources();
		// Multiplies by the display density, so 16 dp on a density-2.0 screen returns 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
				r.getDisplayMetrics());
	}

	/**
	 * A trip whose single and family flags are both 1 yields two rows, one with only single active
	 * and one with only family active; inactive kinds add nothing.
	 */
	public static void cursor2MatrixCursorTrip(Cursor c, MatrixCursor m) {
		while (c.moveToNext()) {
			if (1 == c.getInt(c.getColumnIndexOrThrow("single_active"))) {
				cursor2MatrixCursorTripRow(c, m, 0);
			}
			if (1 == c.getInt(c.getColumnIndexOrThrow("couple_active"))) {
				cursor2MatrixCursorTripRow(c, m, 1);
			}
			if (1 == c.getInt(c.getColumnIndexOrThrow("family_active"))) {
				cursor2MatrixCursorTripRow(c, m, 2);
			}
			if (1 == c.getInt(c.getColumnIndexOrThrow("friend_active"))) {
				cursor2MatrixCursorTripRow(c, m, 3);
			}
		}
	}

	/**
	 * Ignores the source's active flags and emits exactly one row per source row for the four
	 * listed modes, using the index mapping single 0, couple 1, family 2, friends 3.
	 */
	public static void cursor2MatrixCursorTripByActive(Cursor c,
			MatrixCursor m, TripMode mCurrentTripMode) {
		while (c.moveToNext()) {
			switch (mCurrentTripMode) {
			case SINGLE:
				cursor2MatrixCursorTripRow(c, m, 0);
				break;
			case COUPLE:
				cursor2MatrixCursorTripRow(c, m, 1);
				break;
			case FRIENDS:
				cursor2MatrixCursorTripRow(c, m, 3);
				break;
			case FAMILY:
				cursor2MatrixCursorTripRow(c, m, 2);
				break;
			}
		}
	}

	/**
	 * A tripKind of 0 to 3 keeps only that kind, and 7 keeps every active kind like
	 * cursor2MatrixCursorTrip; any other value adds no rows.
	 */
	public static void cursor2MatrixCursorTripForTripKind(Cursor c,
			MatrixCursor m, int tripKind) {
		while (c.moveToNext()) {
			if (1 == c.getInt(c.getColumnIndexOrThrow("single_active"))
					&& (tripKind == 0 || tripKind == 7)) {
				cursor2MatrixCursorTripRow(c, m, 0);
			}
			if (1 == c.getInt(c.getColumnIndexOrThrow("couple_active"))
					&& (tripKind == 1 || tripKind == 7)) {
				cursor2MatrixCursorTripRow(c, m, 1);
			}
			if (1 == c.getInt(c.getColumnIndexOrThrow("family_active"))
					&& (tripKind == 2 || tripKind == 7)) {
				cursor2MatrixCursorTripRow(c, m, 2);
			}
			if (1 == c.getInt(c.getColumnIndexOrThrow("friend_active"))
					&& (tripKind == 3 || tripKind == 7)) {
				cursor2MatrixCursorTripRow(c, m, 3);
			}
		}
	}

	public static void cursor2MatrixCursorTripRow(Cursor c, MatrixCursor m,
			int active) {
		// Values are added in a fixed order that must match the columns the MatrixCursor was
		// created with; "name" is read twice and fills two positions.
		List<Object> row = new ArrayList<Object>(Trip.PROJECTION.length);
		row.add(c.getLong(c.getColumnIndexOrThrow("_id")));
		row.add(c.getString(c.getColumnIndexOrThrow("name")));
		row.add(c.getLong(c.getColumnIndexOrThrow("city_id")));
		row.add(c.getLong(c.getColumnIndexOrThrow("group_id")));
		row.add(c.getString(c.getColumnIndexOrThrow("image_couple")));
		row.add(c.getString(c.getColumnIndexOrThrow("image_family")));
		row.add(c.getString(c.getColumnIndexOrThrow("image_friends")));
		row.add(c.getString(c.getColumnIndexOrThrow("image_single")));
		row.add(c.getString(c.getColumnIndexOrThrow("image_url")));
		row.add(c.getString(c.getColumnIndexOrThrow("name")));
		row.add(c.getString(c.getColumnIndexOrThrow("short_desc")));
		row.add(c.getString(c.getColumnIndexOrThrow("lead_couple")));
		row.add(c.getString(c.getColumnIndexOrThrow("lead_family")));
		row.add(c.getString(c.getColumnIndexOrThrow("lead_friends")));
		row.add(c.getString(c.getColumnIndexOrThrow("lead_single")));
		row.add(c.getString(c.getColumnIndexOrThrow("text_couple")));
		row.add(c.getString(c.getColumnIndexOrThrow("text_family")));
		row.add(c.getString(c.getColumnIndexOrThrow("text_friends")));
		row.add(c.getString(c.getColumnIndexOrThrow("text_single")));
		row.add(c.getString(c.getColumnIndexOrThrow("couple")));
		row.add(c.getString(c.getColumnIndexOrThrow("family")));
		row.add(c.getString(c.getColumnIndexOrThrow("friends")));
		row.add(c.getString(c.getColumnIndexOrThrow("single")));
		row.add(c.getInt(c.getColumnIndexOrThrow("type")));
		row.add(c.getString(c.getColumnIndexOrThrow("description")));
		row.add(c.getString(c.getColumnIndexOrThrow("title")));
		int singleActive = 0;
		int coupleActive = 0;
		int familyActive = 0;
		int friendActive = 0;
		// Index 0 is single, 1 couple, 2 family, 3 friend; an out-of-range index leaves all four
		// flags 0, but the row is still added.
		switch (active) {
		case 0:
			singleActive = 1;
			break;
		case 1:
			coupleActive = 1;
			break;
		case 2:
			familyActive = 1;
			break;
		case 3:
			friendActive = 1;
			break;
		default:
			Log.e(TAG,
					"Invalid value of active parameter, should be from 0 to 3");
			break;
		}
		// The flags are written family, couple, single, friend, which differs from the index order
		// used in the switch above.
		row.add(familyActive);
		row.add(coupleActive);
		row.add(singleActive);
		row.add(friendActive);
		row.add(c.getString(c.getColumnIndexOrThrow("last_timestamp")));
		row.add(c.getString(c.getColumnIndexOrThrow("city_name")));
		row.add(c.getString(c.getColumnIndexOrThrow("lang")));

		m.addRow(row);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True as soon as any active network exists; its connected state is not checked.
		return activeNetworkInfo != null;
	}

	public static Bitmap applyWatermarkColorFilter(String path, Resources res) {
		// Scales the photo down toward 900 pixels on its longest side and applies its EXIF
		// rotation before drawing.
		Bitmap photo = Utils.decodeFile(path, 900);

		Bitmap result = Bitmap.createBitmap(photo.getWidth(),
				photo.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(photo, 0f, 0f, null);

		// Scale the logo to 10% of the photo height and place it in the
		// bottom-right corner
		Bitmap watermark = BitmapFactory.decodeResource(res, R.drawable.logo);
		// A 1000-pixel-high photo with a 200-pixel-high logo gives scale 0.5, so the logo is drawn
		// 100 pixels high.
		float scale = (float) (photo.getHeight() * 0.1 / watermark
				.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		RectF r = new RectF(0, 0, watermark.getWidth(), watermark.getHeight());
		matrix.mapRect(r);
		// mapRect has already resized r to the scaled logo, so this offset puts the logo's
		// bottom-right corner on the photo's bottom-right corner.
		matrix.postTranslate(photo.getWidth() - r.width(), photo.getHeight()
				- r.height());
		canvas.drawBitmap(watermark, matrix, null);

		return result;
	}

	// MAX_IMAGE_SIZE = 70 prerequisite for old decodeFile
	public static Bitmap decodeFile(String path) {
		return decodeFile(new File(path));
	}

	public static Bitmap decodeFile(File f) {
		Bitmap b = null;
		// Fixed target of 70 pixels on the longest side, used for small previews.
		final int MAX_IMAGE_SIZE = 70;

		int scale = 1;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// The sample size is 2 raised to the rounded log2 of longest side over target; a 1000
			// by 800 image gives log2(1000/70) ≈ 3.84, rounded to 4, so scale 16 decodes about 62
			// by 50.
			if (o.outHeight > MAX_IMAGE_SIZE || o.outWidth > MAX_IMAGE_SIZE)
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(MAX_IMAGE_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		// Null when the file cannot be opened, since FileNotFoundException is an IOException and
		// is swallowed above.
		return b;
	}

	public static Bitmap decodeFile(String path, int pixels) {
		Matrix matrix = new Matrix();
		Bitmap b = null;

		// Decodes with the sample size from decodeFile(File, int) before any EXIF rotation is
		// applied.
		b = decodeFile(new File(path), pixels);

		try {
			ExifInterface exif = new ExifInterface(path);
			// EXIF orientation 6 maps to 90 degrees, 3 to 180 and 8 to 270; any other value keeps
			// the bitmap as decoded.
			if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				matrix.postRotate(90);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);
			} else if ("3".equals(exif
					.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				matrix.postRotate(180);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);
			} else if ("8".equals(exif
					.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				matrix.postRotate(270);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);
			}

		} catch (IOException e1) {
			// A failed EXIF read leaves the unrotated bitmap in place and returns it.
			e1.printStackTrace();
		}

		return b;

	}

	public static Bitmap decodeFile(File f, int pixels) {
		Bitmap b = null;
		final int MAX_IMAGE_SIZE = pixels;

		int scale = 1;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// Rounding can leave the image above the target: a 1200-pixel side with target 900
			// gives log2(1.33) ≈ 0.42, rounded to 0, so scale 1 keeps 1200 pixels.
			if (o.outHeight > MAX_IMAGE_SIZE || o.outWidth > MAX_IMAGE_SIZE)
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(MAX_IMAGE_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		return b;
	}

	public static Bitmap decodeFilePhoto(String path, int pixels,
			Context context, long captureTime) {
		// Passes captureTime through so the decoder can look up the photo's orientation in the
		// media store.
		return decodeFile(new File(path), pixels, context, captureTime);
	}

	/**
	 * Copies a picked picture whose source gives no file path (no DATA column, or a null one) into
	 * the folder where the camera puts the diary's photos, and returns the copy's path. A source
	 * that cannot be read leaves the copy empty or missing, so decoding it gives null.
	 */
	public static String copyPickedPhoto(Context context, Uri uri) {
		// The folder is built from the external storage root, not from getDataDir, so picked
		// copies sit outside the app data directory.
		File folder = new File(Environment.getExternalStorageDirectory(), "/TcTrips Diary/");
		folder.mkdirs();
		File f = new File(folder, "picked" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the copy loop.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			Log.w(TAG, "Could not copy the picked photo", e);
		}
		return f.getPath();
	}

	public static ArrayList<MoreTripsListItemDto> moreTripsListFilter(
			ArrayList<MoreTripsListItemDto> data, long city_id) {
		ArrayList<MoreTripsListItemDto> mDataToShow = new ArrayList<MoreTripsListItemDto>();
		// The condition holds for every city_id, so the loop runs for any city.
		if (1 != city_id || 1 == city_id) {
			for (int i = 0; i < data.size(); i++) {
				MoreTripsListItemDto tempValue = data.get(i);
				// Guide items are always kept; a non-guide item is kept only when findGuideTrip
				// finds no guide twin, so the list keeps its order and drops duplicates that a
				// guide replaces.
				if (tempValue.isGuide()) {
					mDataToShow.add(tempValue);
				} else {
					MoreTripsListItemDto res = findGuideTrip(data, i);
					if (null == res) {
						mDataToShow.add(tempValue);
					}
				}
			}
		}
		return mDataToShow;
	}

	private static MoreTripsListItemDto findGuideTrip(
			ArrayList<MoreTripsListItemDto> data, int pos) {
		MoreTripsListItemDto tempValue = data.get(pos);
		MoreTripsListItemDto fromListElement;
		// A twin must match the name, trip id and trip type and share the item's voice flag; a
		// voice item only matches a voice guide, and a non-voice item only a non-voice guide.
		if (tempValue.isVoice()) {
			for (int i = 0; i < data.size(); i++) {
				fromListElement = data.get(i);
				if (tempValue.getName().equals(fromListElement.getName())
						&& tempValue.getTripId().equals(
								fromListElement.getTripId())
						&& tempValue.getTripType() == fromListElement
								.getTripType() && fromListElement.isGuide()
						&& fromListElement.isVoice()) {
					return fromListElement;
				}
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				fromListElement = data.get(i);
				if (tempValue.getName().equals(fromListElement.getName())
						&& tempValue.getTripId().equals(
								fromListElement.getTripId())
						&& tempValue.getTripType() == fromListElement
								.getTripType() && fromListElement.isGuide()
						&& !fromListElement.isVoice()) {
					return fromListElement;
				}
			}
		}

		return null;
	}

	public static Bitmap decodeFile(File f, int pixels, Context context,
			long captureTime) {
		Bitmap bitmap = null;
		final int MAX_IMAGE_SIZE = pixels;
		int scale = 1;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// Same sample-size rule as the other decoders; for 3000 by 2000 with 900 pixels,
			// log2(3.33) ≈ 1.74 rounds to 2, so scale 4 decodes 750 by 500.
			if (o.outHeight > MAX_IMAGE_SIZE || o.outWidth > MAX_IMAGE_SIZE)
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(MAX_IMAGE_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

			// Look up the orientation in the media store by matching the file
			// size of images added since the capture time
			int rotation = -1;
			long fileSize = f.length();
			// date_added is in seconds while captureTime is in milliseconds, so 5000 ms gives a
			// lower bound of 4, one second before the capture to absorb truncation.
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "orientation", "_size" }, "date_added>=?",
					new String[] { String.valueOf(captureTime / 1000 - 1) },
					"date_added desc");

			Matrix m = new Matrix();

			// Newest rows come first, and the first row whose _size equals the file length
			// supplies the orientation; when rows exist but none match, rotation stays -1 and EXIF
			// is not read.
			if (cursor != null && captureTime != 0
					&& cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					long size = cursor.getLong(1);
					if (size == fileSize) {
						rotation = cursor.getInt(0);
						break;
					}
				}
				// Only 90 and 270 get a rotation; a matched 0 or 180 leaves the matrix as
				// identity.
				if (rotation == 270)
					m.postRotate(270);
				else if (rotation == 90)
					m.postRotate(90);
			} else if (rotation == -1) {
				// Reached when the query returned no cursor or no rows, or captureTime is 0; EXIF
				// values 6, 3 and 8 map to 90, 180 and 270 degrees.
				ExifInterface exif = new ExifInterface(f.getAbsolutePath());
				String orientation = exif
						.getAttribute(ExifInterface.TAG_ORIENTATION);
				rotation = orientation != null ? Integer.valueOf(orientation)
						: -1;
				if (rotation == 6) {
					m.postRotate(90);
				} else if (rotation == 3) {
					m.postRotate(180);
				} else if (rotation == 8) {
					m.postRotate(270);
				}
			}
			if (cursor != null)
				cursor.close();

			Log.d(TAG, "captureTime = " + captureTime);
			Log.d(TAG, "rotation = " + rotation);
			// Any rotation other than -1, including EXIF values with no mapped angle such as 1,
			// recreates the bitmap. A null bitmap from a failed decode is returned as it is.
			if (rotation != -1 && bitmap != null) {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
			}

		} catch (IOException e) {
		}
		return bitmap;
	}
}
