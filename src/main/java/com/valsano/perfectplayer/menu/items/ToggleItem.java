/*
 * Draws a square check box, half the row height, at the right end of a MenuItem row, and returns
 * its width plus padding so the row text stops before it.
 */
package com.valsano.perfectplayer.menu.items;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A row with a check box at the right, filled while checked.
 */
public class ToggleItem extends MenuItem {
	private boolean checked = false;
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	@Override
	protected float drawValue(Canvas canvas, RectF rect, float pad) {
		float size = rect.height() / 2f;
		paint.setColor(style.color);
		paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(size / 8f);
		canvas.drawRect(rect.right - pad - size, rect.centerY() - size / 2f, rect.right - pad, rect.centerY() + size / 2f, paint);
		// Puts the shared paint back to FILL, since MenuItem.draw fills the background and the
		// text with it.
		paint.setStyle(Paint.Style.FILL);
		return size + pad;
	}
}
