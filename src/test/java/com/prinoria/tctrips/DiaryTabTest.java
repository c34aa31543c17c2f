/*
 * Tests the Diary tab by driving the real views. Before each test, Host.newProcess clears the
 * static singletons and MakerServer is started; it is stopped after. Each test then opens trip row
 * 0 with Host.startTrip, which grants permissions and sets the location before the launcher runs.
 * The first test adds a post through AddPhotoPostActivity, checks the list row, and reopens the
 * post for editing. The second test writes rows straight through the content resolver and checks
 * when the list is hidden or shown.
 */
package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.database.Diary;
import com.prinoria.tctrips.server.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Diary tab (A.18): the posts of the diary, and adding or opening one. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTabTest {

	@Before
	public void start() throws Exception {
		// Clears the LocalBroadcastManager and DatabaseHelper instances, which Robolectric keeps
		// between tests, so this test builds them anew.
		Host.newProcess();
		MakerServer.start();
	}

	@After
	public void stop() {
		MakerServer.stop();
	}

	@Test
	public void theDiaryListsItsPostsAndAddOrAPostOpenThePhotoPostScreen() throws Exception {
		MainActivity main = Host.startTrip(0);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
		// Runs services, idles the main looper and waits on the AsyncTask pool until three rounds
		// in a row are quiet, so the tab's list has loaded before it is checked.
		Host.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.preparation_to_trip_tab).getVisibility());
		ListView posts = (ListView) main.findViewById(R.id.listDiary);
		assertEquals(0, posts.getAdapter().getCount());

		main.findViewById(R.id.btn_add_post).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AddPhotoPostActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(5L, add.getLongExtra("group_id", 0));
		assertEquals(101L, add.getLongExtra("trip-id", 0));
		// 52.2297 is the latitude Host.startTrip set for both the GPS and the network provider.
		assertEquals(52.2297, ((Location) add.getParcelableExtra("loc")).getLatitude(), 1e-6);
		// The add intent must carry no "_id" extra.
		assertTrue(!add.hasExtra("_id"));

		// the user writes a post and adds it; back in the diary, the list shows it
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		// Built from the very intent the tap started, so the post screen gets the same group, trip
		// and location extras.
		AddPhotoPostActivity post = Robolectric.buildActivity(AddPhotoPostActivity.class, add).setup().get();
		// the title comes filled with the nearest place
		String place = ((EditText) post.findViewById(R.id.postTitle)).getText().toString();
		((EditText) post.findViewById(R.id.postDiary)).setText("Lunch by the Column");
		post.findViewById(R.id.addPostButton).performClick();
		// Tapping add must finish the post screen.
		assertTrue(post.isFinishing());
		// Resuming main and then settling is what the list count of 1 below relies on.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		Host.settle();
		assertEquals(1, posts.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row to read.
		View row = posts.getAdapter().getView(0, null, posts);
		assertEquals("Lunch by the Column", ((TextView) row.findViewById(R.id.diary_descr)).getText().toString());
		// The place column must match the title the post screen filled in before the text was
		// typed.
		assertEquals(place, ((TextView) row.findViewById(R.id.diary_place)).getText().toString());

		shadowOf(posts).performItemClick(0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(AddPhotoPostActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(101L, edit.getLongExtra("trip-id", 0));
		AddPhotoPostActivity opened = Robolectric.buildActivity(AddPhotoPostActivity.class, edit).setup().get();
		assertEquals("Lunch by the Column", ((EditText) opened.findViewById(R.id.postDiary)).getText().toString());
		// Built from the row's intent, the screen loads the saved text and shows the edit buttons.
		assertEquals(View.VISIBLE, opened.findViewById(R.id.buttons_edit_lo).getVisibility());
	}

	/** The trip home's diary hides an empty list; a post added since shows there and in the Diary tab. */
	@Test
	public void theListHiddenWhileTheDiaryWasEmptyShowsItsPostsOnceThereAreSome() throws Exception {
		MainActivity main = Host.startTrip(0);
		ListView posts = (ListView) main.findViewById(R.id.listDiary);
		main.findViewById(R.id.diary).performClick();
		// While the diary has no posts, clicking the diary view leaves the list GONE.
		assertEquals(View.GONE, posts.getVisibility());
		ContentValues post = new ContentValues();
		post.put("desc", "Lunch by the Column");
		post.put("trip_id", "101");
		// trip_id "101" matches the trip id that startTrip(0) opens with.
		main.getContentResolver().insert(Diary.CONTENT_URI, post);
		main.findViewById(R.id.diary).performClick();
		assertEquals(View.VISIBLE, posts.getVisibility());
		assertEquals(1, posts.getAdapter().getCount());

		// A null selection deletes every diary row. The click then hides the list again, and the
		// post is inserted only after it, so only the tab switch can show it.
		main.getContentResolver().delete(Diary.CONTENT_URI, null, null);
		main.findViewById(R.id.diary).performClick();
		main.getContentResolver().insert(Diary.CONTENT_URI, post);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
		// Checked without a Host.settle call, so switching to the tab must show the list and its
		// row at once.
		assertEquals(View.VISIBLE, posts.getVisibility());
		assertEquals(1, posts.getAdapter().getCount());
	}
}
