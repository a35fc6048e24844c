package com.valsano.perfectplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.valsano.perfectplayer.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the host of this Android app here:
 * mvn -q test -Dtest=Start [-Dscreen=settings] [-Dplaylist=URL] [-Dkeys=MENU,DPAD_DOWN] [-Dpng=FILE]
 * -Dplaylist stores an M3U playlist as playlist 1 first; each key is a KeyEvent name without
 * KEYCODE_; the screen is written to -Dpng, target/screen.png by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class Start {
	@Test
	public void start() throws Exception {
		String playlist = System.getProperty("playlist");
		if(playlist != null && !playlist.isEmpty())
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_key_playlist_1", playlist + ";m3u;").commit();
		
		Class<? extends Activity> screen = "settings".equals(System.getProperty("screen")) ? SettingsActivity.class : MainActivity.class;
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		
		String keys = System.getProperty("keys", "");
		for(String key : keys.split(",")) {
			if(key.trim().isEmpty())
				continue;
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			settle();
		}
		
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String png = System.getProperty("png", "target/screen.png");
		try(FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png);
	}
	
	/**
	 * Lets loads off the UI thread finish and their results reach the screen.
	 */
	private static void settle() throws InterruptedException {
		for(int i = 0;i < 20;i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
