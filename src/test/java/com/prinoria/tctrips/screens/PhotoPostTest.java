/*
 * Drives the post editor the Diary tab opens, either for a new post or, with an _id, for a saved
 * one, and checks the diary rows it writes. post builds the intent, toggle and field reach the
 * editor's controls, and the ScreenTest helpers answer the camera or gallery and read the diary
 * table. The tests cover adding, editing and deleting a post shared on TcTrips, the conditions for
 * a Facebook share, a gallery picture without a file path, and a picked file that is no picture.
 */
package com.prinoria.tctrips.screens;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;
import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.AddPhotoPostActivity;
import com.prinoria.tctrips.Host;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class PhotoPostTest extends ScreenTest {

	/** As the Diary tab builds it: btn_add_post, or a row of the list with its _id. */
	AddPhotoPostActivity post(Location loc, String id) {
		Intent intent = new Intent(app, AddPhotoPostActivity.class);
		Bundle b = new Bundle();
		b.putLong("group_id", 5L);
		b.putParcelable("loc", loc);
		b.putLong("trip-id", 101L);
		// Without an _id the editor opens empty for a new post.
		if (id != null)
			b.putString("_id", id);
		intent.putExtras(b);
		return Robolectric.buildActivity(AddPhotoPostActivity.class, intent).setup().get();
	}

	static void toggle(AddPhotoPostActivity a, int id) {
		((ToggleButton) a.findViewById(id)).setChecked(true);
	}

	static EditText field(AddPhotoPostActivity a, int id) {
		return (EditText) a.findViewById(id);
	}

	@After
	public void signOut() {
		// The test token is static state; clearing it keeps later tests signed out.
		FacebookSdk.setTestAccessToken(null);
	}

	@Test
	public void addEditAndDeleteAPostSharedOnTcTrips() throws Exception {
		download(5);
		// With group 5's POIs downloaded, a fix at 52.2517, 21.0085 fills the title with Barbican;
		// with no location the title stays empty, as the second test checks.
		AddPhotoPostActivity a = post(located(52.2517, 21.0085, 10), null);
		assertEquals("Barbican", field(a, R.id.postTitle).getText().toString());
		String photo = answerCamera(a);
		assertTrue(showsPhoto(a));
		field(a, R.id.postDiary).setText("Walls");
		toggle(a, R.id.tb_tctrip);
		a.findViewById(R.id.addPostButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals(asList("1, Barbican, Walls, " + photo + ", 101, , 1"),
				diary("_id", "location", "desc", "img", "trip_id", "facebook", "tctrips"));
		// Running the services sends the shared photo; the bytes read back from the server must
		// equal the photo file's bytes.
		Host.runServices();
		try (InputStream in = new URL("http://travelapp.example/json/get_user_foto/").openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), in.readAllBytes());
		}

		a = post(null, "1");
		assertEquals("Walls", field(a, R.id.postDiary).getText().toString());
		field(a, R.id.postDiary).setText("City walls");
		a.findViewById(R.id.savePostButton).performClick();
		// already shared on TcTrips: its toggle is hidden, and the flag stays
		assertEquals(asList("Barbican, City walls, " + photo + ", 1"), diary("location", "desc", "img", "tctrips"));

		post(null, "1").findViewById(R.id.deletePostButton).performClick();
		assertTrue(diary("_id").isEmpty());
	}

	@Test
	public void facebookShareNeedsAnAccountAndAPhoto() throws Exception {
		AddPhotoPostActivity a = post(null, null);
		assertEquals("", field(a, R.id.postTitle).getText().toString());
		toggle(a, R.id.tb_facebook);
		// A Facebook share without an account saves nothing and keeps the editor open.
		a.findViewById(R.id.addPostButton).performClick();
		assertTrue(diary("_id").isEmpty());
		assertFalse(a.isFinishing());

		FacebookSdk.setTestAccessToken("token");
		a.findViewById(R.id.addPostButton).performClick();
		assertEquals(a.getString(R.string.AddPhotoButton), ShadowToast.getTextOfLatestToast());
		assertTrue(diary("_id").isEmpty());

		String photo = answerGallery(a);
		assertTrue(showsPhoto(a));
		a.findViewById(R.id.addPostButton).performClick();
		// Only the Facebook flag is set: img, facebook 1, and an empty tctrips value.
		assertEquals(asList(photo + ", 1, "), diary("img", "facebook", "tctrips"));
		assertTrue(a.isFinishing());
	}

	/** A gallery source that gives no file path: the picture is copied into the diary's folder and saved. */
	@Test
	public void galleryPhotoWithoutAFilePath() throws Exception {
		postsACopyOfAPictureWithoutAFilePath(post(null, null));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedFileThatIsNotAPictureClosesThePostUnsaved() throws Exception {
		AddPhotoPostActivity a = post(null, null);
		answerGallery(a, "README.md");
		assertTrue(a.isFinishing());
		assertTrue(diary("_id").isEmpty());
	}
}
