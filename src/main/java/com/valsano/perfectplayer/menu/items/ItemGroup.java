package com.valsano.perfectplayer.menu.items;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.valsano.perfectplayer.menu.MenuEntry;

import java.util.ArrayList;

/**
 * One row of entries side by side in equal columns. While the row is selected, its selected
 * column is drawn as selected.
 */
public class ItemGroup extends MenuEntry {
	private final ArrayList<MenuEntry> entries;
	
	private int selectedColumn = 0;
	
	public ItemGroup(ArrayList<MenuEntry> entries) {
		this.entries = entries;
	}
	
	public int getSelectedColumn() {
		return selectedColumn;
	}
	
	/**
	 * A column outside the row is ignored.
	 */
	public void setSelectedColumn(int column) {
		if(column >= 0 && column < entries.size())
			selectedColumn = column;
	}
	
	public void selectNextColumn() {
		setSelectedColumn(selectedColumn + 1);
	}
	
	public void selectPreviousColumn() {
		setSelectedColumn(selectedColumn - 1);
	}
	
	@Override
	public void draw(Canvas canvas, RectF rect, boolean selected) {
		float width = rect.width() / entries.size();
		
		for(int i = 0;i < entries.size();i++) {
			MenuEntry e = entries.get(i);
			e.host = host;
			e.draw(canvas, new RectF(rect.left + i * width, rect.top, rect.left + (i + 1) * width, rect.bottom), selected && i == selectedColumn);
		}
	}
}
