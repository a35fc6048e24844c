package com.valsano.perfectplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: keys, waiting for loads off the UI thread, pages on 127.0.0.1. */
public class TestSupport {
	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for(int i = 0;i < 500;i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
	
	public static void press(Activity activity, int... codes) {
		for(int code : codes) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	/** A private field of o or of its superclasses. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		for(Class<?> c = o.getClass();c != null;c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			}
			catch(ReflectiveOperationException e) {
				// looked up in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}
	
	/** Serves each path's text on 127.0.0.1; an unknown path is a 404. Returns the base URL. */
	public static String serve(Map<String, String> pages) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().toString());
			byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	/** Writes text to a temporary file and returns its file: URL. */
	public static String file(String text) throws Exception {
		File f = File.createTempFile("page", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.toURI().toString();
	}
}
