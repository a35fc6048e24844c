package com.valsano.perfectplayer.menu.items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valsano.perfectplayer.MenuStyle;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.MenuEntry;

/**
 * A row with an optional icon and a text. alignment 0 puts the text at the left, 1 centres it.
 */
public class MenuItem extends MenuEntry {
	/**
	 * Marquee speed: milliseconds per pixel scrolled.
	 */
	private static final float MS_PER_PIXEL = 20f;
	
	public String text = null;
	
	public Bitmap icon = null;
	
	public MenuStyle style = MenuStyle.primary;
	
	/**
	 * Null leaves the menu's own background behind the row.
	 */
	public MenuStyle backgroundStyle = null;
	
	public int alignment = 0;
	
	public int action = 0;
	
	private boolean marquee = false;
	
	private int startDelay = 0;
	
	private int endDelay = 0;
	
	private long marqueeStart = 0;
	
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * A text too wide for its row waits startDelay ms, scrolls to its end, waits endDelay ms and
	 * starts again.
	 */
	public void setMarquee(boolean on, int startDelay, int endDelay) {
		marquee = on;
		this.startDelay = startDelay;
		this.endDelay = endDelay;
		marqueeStart = System.currentTimeMillis();
	}
	
	@Override
	public void draw(Canvas canvas, RectF rect, boolean selected) {
		if(selected || backgroundStyle != null) {
			paint.setColor(selected ? BaseMenu.SELECTED_COLOR : backgroundStyle.background);
			canvas.drawRect(rect, paint);
		}
		
		float pad = rect.height() / 8f;
		float left = rect.left + pad;
		
		if(icon != null) {
			float size = rect.height() - 2 * pad;
			canvas.drawBitmap(icon, null, new RectF(left, rect.top + pad, left + size, rect.top + pad + size), paint);
			left += size + pad;
		}
		
		paint.setTextSize(rect.height() * 0.45f);
		float right = rect.right - pad - drawValue(canvas, rect, pad);
		
		if(text == null)
			return;
		
		paint.setColor(style.color);
		float width = paint.measureText(text);
		float x = alignment == 1 ? left + (right - left - width) / 2f : left;
		
		if(width > right - left) {
			x = left;
			if(marquee) {
				float over = width - (right - left);
				long t = (System.currentTimeMillis() - marqueeStart) % (startDelay + (long)(over * MS_PER_PIXEL) + endDelay);
				x -= t < startDelay ? 0f : Math.min(over, (t - startDelay) / MS_PER_PIXEL);
				invalidate();
			}
		}
		
		canvas.save();
		canvas.clipRect(left, rect.top, right, rect.bottom);
		canvas.drawText(text, x, rect.centerY() - (paint.descent() + paint.ascent()) / 2f, paint);
		canvas.restore();
	}
	
	/**
	 * Draws what a row shows at its right end.
	 * @return the width taken
	 */
	protected float drawValue(Canvas canvas, RectF rect, float pad) {
		return 0f;
	}
}
