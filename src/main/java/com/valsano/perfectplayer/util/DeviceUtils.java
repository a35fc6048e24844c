package com.valsano.perfectplayer.util;

import android.app.ActivityManager;
import android.content.Context;

import com.valsano.perfectplayer.MainActivity;

/**
 * Facts about the device the player runs on.
 */
public class DeviceUtils {
	/**
	 * A low-RAM device runs the player in lite mode.
	 */
	public static boolean isLiteMode() {
		return ((ActivityManager) MainActivity.appContext.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
	}
	
	/**
	 * Loading a chosen set of playlists needs the memory that lite mode lacks.
	 */
	public static boolean isPlaylistSelectionAvailable() {
		return !isLiteMode();
	}
}
