/*
 * Shows the chosen option at the right end of a MenuItem row and steps through the options.
 * MenuItem.draw sets the text size on the shared paint before calling drawValue, then ends the row
 * text before the width returned.
 */
package com.valsano.perfectplayer.menu.items;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.valsano.perfectplayer.MenuStyle;

/**
 * A row that shows one of its options at the right; nextOption cycles through them.
 */
public class OptionsItem extends MenuItem {
	public String[] options = null;
	
	public int selectedIndex = 0;
	
	public MenuStyle valueStyle = MenuStyle.secondary;
	
	public void nextOption() {
		// Wraps from the last option back to 0; with no options the index is left alone.
		if(options != null && options.length > 0)
			selectedIndex = (selectedIndex + 1) % options.length;
	}
	
	@Override
	protected float drawValue(Canvas canvas, RectF rect, float pad) {
		if(options == null || selectedIndex < 0 || selectedIndex >= options.length)
			return 0f;
		
		String value = options[selectedIndex];
		float width = paint.measureText(value);
		paint.setColor(valueStyle.color);
		canvas.drawText(value, rect.right - pad - width, rect.centerY() - (paint.descent() + paint.ascent()) / 2f, paint);
		return width + pad;
	}
}
