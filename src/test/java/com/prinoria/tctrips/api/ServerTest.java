package com.prinoria.tctrips.api;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.server.MakerServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests of the services in api/ against the server replacement: start, stop and read back. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/** Each test is a fresh install in a new process. */
	@Before
	public void startServer() throws Exception {
		// The new process comes before the server starts, so every test begins with an empty store
		// and empty preferences.
		Host.newProcess();
		MakerServer.start();
	}

	@After
	public void stopServer() {
		MakerServer.stop();
	}

	/** Starts a service as the app does, with the given extras. */
	static void start(Class<?> service, Bundle extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), service);
		// Extras may be null for services that take none.
		if (extras != null)
			i.putExtras(extras);
		RuntimeEnvironment.getApplication().startService(i);
	}

	/** The matching rows of a provider, by _id, each as its values of the given columns joined by ", ". */
	static List<String> rows(Uri uri, String selection, String[] args, String... columns) {
		List<String> rows = new ArrayList<String>();
		// The sort is always by _id, whatever the caller, so expected lists are in id order.
		// Numbers come back as text, e.g. vip 1 as "1".
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, "_id");
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (String column : columns)
				row.append(row.length() == 0 ? "" : ", ").append(c.getString(c.getColumnIndexOrThrow(column)));
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}

	/**
	 * In place of the server replacement until stopped: a server that answers every request with
	 * status 200, the given length (-1: none) and only the given start of the body, then hangs up.
	 */
	public static HttpServer answer(final long length, final byte[] start) throws Exception {
		// The replacement is stopped first so that this server alone answers.
		MakerServer.stop();
		// Binds the guide host on port 80, the host used by the image URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("travel-guide.example"), 80), 0);
		server.createContext("/", ex -> {
			// With length 1000 and a 3-byte start, the client sees the connection close 997 bytes
			// early.
			ex.sendResponseHeaders(200, length);
			ex.getResponseBody().write(start);
			ex.getResponseBody().flush();
			ex.close();
		});
		server.start();
		return server;
	}

	static byte[] image(String name) throws Exception {
		// The path is relative to the working directory, so tests must run from the module root.
		return Files.readAllBytes(new File("stubs/data/img/" + name).toPath());
	}

	static byte[] file(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}
}
