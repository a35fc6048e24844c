package com.valsano.perfectplayer;

/**
 * What a menu needs from the view that shows it.
 */
public interface OverlayHost {
	/**
	 * Asks for the overlay to be drawn again on the next frame.
	 */
	void requestRedraw();
}
