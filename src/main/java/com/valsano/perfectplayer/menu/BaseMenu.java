package com.valsano.perfectplayer.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valsano.perfectplayer.OverlayHost;

import java.util.ArrayList;

/**
 * A list overlay drawn at x, y, width, height, given as fractions of the host view. A header row
 * sits on top; a list longer than the height scrolls to keep the selection shown.
 */
public class BaseMenu {
	/**
	 * Rows per screen height, so a row is 1/14 of the view.
	 */
	private static final float ROWS_PER_SCREEN = 14f;
	
	public static final int SELECTED_COLOR = Color.rgb(0, 120, 215);
	
	protected final OverlayHost host;
	
	protected MenuEntry header = null;
	
	protected ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
	
	private final float x, y, width, height;
	
	private int selectedIndex = -1;
	
	/**
	 * Index of the first row drawn.
	 */
	private int first = 0;
	
	private boolean visible = false;
	
	private final Paint paint = new Paint();
	
	public BaseMenu(OverlayHost host, float x, float y, float width, float height) {
		this.host = host;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void setHeader(MenuEntry header) {
		this.header = header;
		header.host = host;
	}
	
	/**
	 * Replaces the rows and selects the first one.
	 */
	public void setItems(ArrayList<MenuEntry> items) {
		this.items = items;
		for(MenuEntry e : items)
			e.host = host;
		selectedIndex = items.isEmpty() ? -1 : 0;
		first = 0;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * An index outside the rows is ignored.
	 */
	public void setSelectedIndex(int index) {
		if(index >= 0 && index < items.size())
			selectedIndex = index;
	}
	
	public MenuEntry getSelectedEntry() {
		return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
	}
	
	public void moveUp() {
		if(selectedIndex > 0)
			selectedIndex--;
	}
	
	public void moveDown() {
		if(selectedIndex < items.size() - 1)
			selectedIndex++;
	}
	
	public void moveToTop() {
		if(!items.isEmpty())
			selectedIndex = 0;
	}
	
	public void moveToBottom() {
		selectedIndex = items.size() - 1;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Draws the header and as many rows as fit in the height, scrolled so that the selected row
	 * is among them.
	 * @return the indices of the first and last row drawn, or null when hidden
	 */
	public int[] draw(Canvas canvas) {
		if(!visible)
			return null;
		
		float rowHeight = canvas.getHeight() / ROWS_PER_SCREEN;
		int rows = Math.max(1, (int)(height * canvas.getHeight() / rowHeight) - (header == null ? 0 : 1));
		
		if(selectedIndex >= 0 && selectedIndex < first)
			first = selectedIndex;
		else if(selectedIndex >= first + rows)
			first = selectedIndex - rows + 1;
		first = Math.max(0, Math.min(first, items.size() - rows));
		int last = Math.min(items.size(), first + rows) - 1;
		
		RectF rect = new RectF(x * canvas.getWidth(), y * canvas.getHeight(), (x + width) * canvas.getWidth(), y * canvas.getHeight() + rowHeight);
		
		paint.setColor(Color.argb(200, 16, 16, 24));
		canvas.drawRect(rect.left, rect.top, rect.right, rect.top + rowHeight * ((header == null ? 0 : 1) + last - first + 1), paint);
		
		if(header != null) {
			header.draw(canvas, rect, false);
			rect.offset(0, rowHeight);
		}
		
		for(int i = first;i <= last;i++) {
			items.get(i).draw(canvas, rect, i == selectedIndex);
			rect.offset(0, rowHeight);
		}
		
		return new int[] {first, last};
	}
}
