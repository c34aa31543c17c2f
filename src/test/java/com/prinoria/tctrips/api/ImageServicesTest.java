/*
 * Exercises the single-image download services and the photo upload against MakerServer. Images
 * come from the server's cache URLs and are checked byte for byte against the files under
 * stubs/data/img. A file whose download is missing or cut short keeps its earlier content. The
 * category image services send their own completion broadcasts, and an uploaded photo can then be
 * fetched back from the same URL.
 */
package com.prinoria.tctrips.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The image download services and the photo upload, against the server replacement. */
public class ImageServicesTest extends ServerTest {
	/**
	 * Base URL of the cached POI images. A file name is appended to it.
	 */
	static final String IMG = "http://travel-guide.example/usrimg/cache/iphone/";

	@Before
	public void makeDir() {
		// Folder of POI 11 in group 5. Tests write files there before any service runs.
		Utils.makeDir(Utils.getPoiPath(5, 11));
	}

	/**
	 * Builds the extras the image services read: source "url", target "path" and "create-min" set
	 * to 0.
	 */
	static void start(Class<?> service, String url, String path) {
		Bundle extras = new Bundle();
		extras.putString("url", url);
		extras.putString("path", path);
		extras.putInt("create-min", 0);
		start(service, extras);
	}

	@Test
	public void imageServiceSavesOnlyWhatTheServerHas() throws Exception {
		List<Intent> heard = Host.listen("DownloadImageService", "ProgressBarUpdateIntentTag");
		String saved = Utils.getPoiPhotoPath(5, 11, "poi_11.jpg");
		File kept = new File(Utils.getPoiPhotoPath(5, 11, "gone.jpg"));
		// A two-byte file stands in place of an image the server does not have. It must come
		// through unchanged.
		Files.write(kept.toPath(), new byte[] {1, 2});
		start(DownloadImageService.class, IMG + "poi_11.jpg", saved);
		start(DownloadImageService.class, IMG + "gone.jpg", kept.getPath());
		Host.runServices();
		assertArrayEquals(image("poi_11.jpg"), file(saved));
		// A successful save also leaves a ".nomedia" file in the POI folder.
		assertTrue(new File(Utils.getPoiPath(5, 11), ".nomedia").exists());
		assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(kept.toPath()));
		// The two downloads give three broadcasts, and the last one carries message 3.
		assertEquals(3, heard.size());
		assertEquals(3, heard.get(2).getIntExtra("message", 0));
	}

	@Test
	public void categoryImageServicesReportTheirOwnEnd() throws Exception {
		List<Intent> heard = Host.listen("DownloadImageCategoryService", "DownloadImageCategoryPoiService",
				"ProgressBarUpdateIntentTag");
		String icon = Utils.getTripPhotoPath(0, 9, "photo.jpg");
		Utils.makeDir(Utils.getTripPath(0, 9));
		start(DownloadImageCategoryService.class, "http://travel-guide.example/usrimg/ac/cat_9.png", icon);
		// Even with no URL and no path, the POI image service still reports message 2.
		start(DownloadImageCategoryPoiService.class, null, null);
		Host.runServices();
		assertArrayEquals(image("cat_9.png"), file(icon));
		assertEquals(2, heard.size());
		assertEquals(1, heard.get(0).getIntExtra("message", 0));
		assertEquals(2, heard.get(1).getIntExtra("message", 0));
	}

	@Test
	public void aDownloadCutShortKeepsTheEarlierImage() throws Exception {
		Class<?>[] services = { DownloadImageService.class, DownloadImageCategoryService.class, DownloadImageCategoryPoiService.class };
		// The server promises 1000 bytes, sends 3 and then hangs up. Every download is therefore
		// cut short.
		HttpServer server = answer(1000, new byte[] {9, 9, 9});
		try {
			for (Class<?> service : services) {
				Files.write(new File(Utils.getPoiPhotoPath(5, 11, service.getSimpleName())).toPath(), new byte[] {1, 2});
				start(service, IMG + "poi_11.jpg", Utils.getPoiPhotoPath(5, 11, service.getSimpleName()));
			}
			Host.runServices();
		} finally {
			server.stop(0);
		}
		for (Class<?> service : services)
			assertArrayEquals(new byte[] {1, 2}, file(Utils.getPoiPhotoPath(5, 11, service.getSimpleName())));
	}

	@Test
	public void uploadPhotoServicePostsTheFile() throws Exception {
		String url = "http://travelapp.example/json/get_user_foto/me.jpg";
		File photo = new File(Utils.getPoiPhotoPath(5, 11, "me.jpg"));
		Files.write(photo.toPath(), image("poi_12.jpg"));
		Bundle extras = new Bundle();
		extras.putString("url", url);
		extras.putString("path", photo.getPath());
		start(UploadPhotoService.class, extras);
		Host.runServices();
		// A GET on the upload URL returns what was posted, so the upload reached the server with
		// the file's exact bytes.
		HttpURLConnection back = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, back.getResponseCode());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = back.getInputStream()) {
			in.transferTo(got);
		}
		assertArrayEquals(image("poi_12.jpg"), got.toByteArray());
	}
}
