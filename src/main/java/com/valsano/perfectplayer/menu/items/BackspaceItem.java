package com.valsano.perfectplayer.menu.items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valsano.perfectplayer.MenuStyle;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.MenuEntry;

/**
 * A key that shows only an image. imageAlignment 0 is left, 1 centre, 2 right; scaleImage fits the
 * image to the row height.
 */
public class BackspaceItem extends MenuEntry {
	public Bitmap image = null;
	
	public boolean scaleImage = false;
	
	public int imageAlignment = 0;
	
	private boolean backgroundVisible = true;
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Hides the row background while the key is not selected; the selection still shows.
	 */
	public void setBackgroundVisible(boolean visible) {
		backgroundVisible = visible;
	}
	
	@Override
	public void draw(Canvas canvas, RectF rect, boolean selected) {
		if(selected || backgroundVisible) {
			paint.setColor(selected ? BaseMenu.SELECTED_COLOR : MenuStyle.secondary.background);
			canvas.drawRect(rect, paint);
		}
		
		if(image == null)
			return;
		
		float w = image.getWidth();
		float h = image.getHeight();
		
		if(scaleImage) {
			float scale = rect.height() * 0.7f / h;
			w *= scale;
			h *= scale;
		}
		
		float left = imageAlignment == 1 ? rect.centerX() - w / 2f : imageAlignment == 2 ? rect.right - w : rect.left;
		canvas.drawBitmap(image, null, new RectF(left, rect.centerY() - h / 2f, left + w, rect.centerY() + h / 2f), paint);
	}
}
