package com.prinoria.tctrips;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Robolectric leaves out (GUIDE, "Robolectric is the host"): running the
 * services the app starts, and hearing what they broadcast.
 */
public class Host {

	/**
	 * Runs each started service as Android does: one instance per service class handles every
	 * intent queued for it, in order, then is destroyed; broadcasts are delivered after each, and
	 * services they start are run too.
	 */
	public static void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		LinkedList<Intent> queue = new LinkedList<Intent>();
		for (collect(app, queue); !queue.isEmpty(); collect(app, queue)) {
			String name = queue.getFirst().getComponent().getClassName();
			ServiceController<? extends Service> service =
					Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
			for (Intent i = take(queue, name); i != null; i = take(queue, name)) {
				handle.invoke(service.get(), i);
				collect(app, queue);
			}
			service.destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Records the local broadcasts of the given actions from now on. */
	public static List<Intent> listen(String... actions) {
		final List<Intent> heard = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		};
		for (String action : actions) {
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
					.registerReceiver(receiver, new IntentFilter(action));
		}
		return heard;
	}

	private static void collect(ShadowApplication app, LinkedList<Intent> queue) {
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
		return null;
	}
}
