package com.prinoria.tctrips;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.database.DatabaseHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Robolectric leaves out (GUIDE, "Robolectric is the host"): running the
 * services the app starts, idling the loopers, granting permissions, giving a location, and
 * hearing what the app broadcasts.
 */
public class Host {

	/**
	 * Runs each started service as Android does: one instance per service class handles every
	 * intent queued for it, in order, then is destroyed; broadcasts are delivered after each, and
	 * services they start are run too.
	 */
	public static void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// onHandleIntent is protected, so it is reached by reflection; calling it runs the work on
		// this thread. A started service that is not an IntentService makes invoke throw.
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		LinkedList<Intent> queue = new LinkedList<Intent>();
		// Collected again after each service, since handling an intent can start further services.
		for (collect(app, queue); !queue.isEmpty(); collect(app, queue)) {
			// The oldest queued intent decides which service runs next; intents for other services
			// keep their order.
			String name = queue.getFirst().getComponent().getClassName();
			ServiceController<? extends Service> service =
					Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
			// take hands over only this service's intents, in the order they were queued.
			for (Intent i = take(queue, name); i != null; i = take(queue, name)) {
				handle.invoke(service.get(), i);
				// Intents this service starts for itself during handling are picked up here and
				// handled by the same instance before it is destroyed.
				collect(app, queue);
			}
			service.destroy();
			// Lets the main looper deliver the broadcasts and posted work left by the service.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Does the host's part until nothing is left to run: the started services, the main looper,
	 * and the AsyncTasks on their background threads.
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Three quiet passes in a row are required, because a background thread can post work just
		// after a check.
		for (int quiet = 0; quiet < 3; ) {
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle()
					|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
			quiet = busy ? 0 : quiet + 1;
			// Real sleeps give AsyncTask threads time to run: 20 ms while busy, 50 ms while quiet,
			// so settling takes at least 150 ms.
			Thread.sleep(busy ? 20 : 50);
		}
	}

	/**
	 * A fresh install as a user starts it: the launcher lists the trips, the user taps the trip in
	 * the given row and OK in the DidChoose dialog; returns the MainActivity that this opens, after
	 * its first run.
	 */
	public static MainActivity startTrip(int row) throws Exception {
		grantPermissions();
		// The same point is given to both providers.
		locate(52.2297, 21.0122);
		ActivityController<TripChoiceActivity> launcher = Robolectric.buildActivity(TripChoiceActivity.class).setup();
		TripChoiceActivity choice = launcher.get();
		settle();
		shadowOf((ListView) choice.findViewById(R.id.listoftrips)).performItemClick(row);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK click posted, so the started activity is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the started activity without starting it; it is built by hand below.
		Intent chosen = shadowOf(choice).getNextStartedActivity();
		// the launcher has finished itself, and Android destroys it
		launcher.pause().stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, chosen).setup().get();
		settle();
		return main;
	}

	/**
	 * A new process of the app: forgets the local broadcast receivers and the open database, which
	 * the support library and DatabaseHelper keep in statics that Robolectric does not reset.
	 */
	public static void newProcess() throws Exception {
		// Private static field names of the library and the app; a rename makes this throw
		// NoSuchFieldException.
		for (Field instance : new Field[] { LocalBroadcastManager.class.getDeclaredField("mInstance"),
				DatabaseHelper.class.getDeclaredField("sInstance") }) {
			instance.setAccessible(true);
			// A static field takes null as the object.
			instance.set(null, null);
		}
	}

	/** Grants what the manifest asks for, as the user would in the permission dialogs. */
	public static void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(asked);
	}

	/** Gives the location manager a last known location, from GPS and from the network. */
	public static void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location here = new Location(provider);
			here.setLatitude(latitude);
			here.setLongitude(longitude);
			here.setTime(System.currentTimeMillis());
			shadowOf(manager).setLastKnownLocation(provider, here);
		}
	}

	/** Records the local broadcasts of the given actions from now on. */
	public static List<Intent> listen(String... actions) {
		// Filled as broadcasts arrive; callers read it after settle.
		final List<Intent> heard = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		};
		for (String action : actions) {
			// The manager instance that is current now; calling newProcess afterwards drops this
			// receiver.
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
					.registerReceiver(receiver, new IntentFilter(action));
		}
		return heard;
	}

	private static void collect(ShadowApplication app, LinkedList<Intent> queue) {
		// getNextStartedService removes what it returns, so each intent is queued once.
		for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
			queue.add(i);
		}
	}

	private static Intent take(LinkedList<Intent> queue, String name) {
		for (Iterator<Intent> it = queue.iterator(); it.hasNext(); ) {
			Intent i = it.next();
			if (i.getComponent().getClassName().equals(name)) {
				it.remove();
				return i;
			}
		}
		// Nothing left for this service, which ends the loop in runServices.
		return null;
	}
}
