package com.valsano.perfectplayer.menu;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.valsano.perfectplayer.OverlayHost;

/**
 * One row of a menu. BaseMenu hands it the host that shows it.
 */
public abstract class MenuEntry {
	public OverlayHost host = null;
	
	/**
	 * Asks the host to draw the entry again, after its content changed.
	 */
	public void invalidate() {
		if(host != null)
			host.requestRedraw();
	}
	
	public abstract void draw(Canvas canvas, RectF rect, boolean selected);
}
