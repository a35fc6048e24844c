package com.valsano.perfectplayer;

import android.graphics.Color;

/**
 * How a menu text or a row background is painted: color is the text color, background the fill
 * of a row that uses the style as its background.
 */
public enum MenuStyle {
	primary(Color.WHITE, Color.argb(220, 40, 40, 48)),
	secondary(Color.rgb(200, 200, 200), Color.argb(220, 64, 64, 72)),
	header(Color.WHITE, Color.rgb(0, 80, 140));
	
	public final int color;
	public final int background;
	
	MenuStyle(int color, int background) {
		this.color = color;
		this.background = background;
	}
}
