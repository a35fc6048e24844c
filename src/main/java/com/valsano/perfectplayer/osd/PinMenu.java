/*
 * On-screen keypad for entering a PIN of up to four digits. The constructor lays out four
 * ItemGroup rows of three keys (1–9, then backspace, 0 and OK) and starts on the centre key.
 * confirmPin turns the highlighted key into a digit append, a deletion or the finished PIN.
 * updateDisplay mirrors the digit count as asterisks in the header. setTarget records a mode and a
 * channel, which the caller reads back through getMode and matchesTarget.
 */
package com.valsano.perfectplayer.osd;

import android.graphics.BitmapFactory;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.MenuStyle;
import com.valsano.perfectplayer.OverlayHost;
import com.valsano.perfectplayer.data.Channel;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.MenuEntry;
import com.valsano.perfectplayer.menu.items.BackspaceItem;
import com.valsano.perfectplayer.menu.items.ItemGroup;
import com.valsano.perfectplayer.menu.items.MenuItem;

import java.util.ArrayList;

public class PinMenu extends BaseMenu {
	/**
	 * Digits entered so far; appendDigit and deleteLastDigit keep it between 0 and 4 characters.
	 */
	private StringBuilder pin = null;
	
	private int mode = 1;
	
	private Channel target = null;
	
	public PinMenu(OverlayHost host, float x, float y, float width, float height) {
		super(host, x, y, width, height);
		
		pin = new StringBuilder();
		
		MenuItem mi = new MenuItem();
		mi.text = "PIN: ";
		mi.style = MenuStyle.primary;
		mi.alignment = 0;
		mi.backgroundStyle = MenuStyle.header;
		mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_locked);
		
		super.setHeader(mi);
		
		ArrayList<MenuEntry> entries = new ArrayList<MenuEntry>(4);
		
		for(int i = 0;i < 3;i++) {
			ArrayList<MenuEntry> l = new ArrayList<MenuEntry>(3);
			
			for(int j = 0;j < 3;j++) {
				mi = new MenuItem();
				// Row i, column j shows i*3+j+1, so row 0 reads 1 2 3 and row 2 reads 7 8 9;
				// confirmPin inverts this layout.
				mi.text = Integer.toString(i * 3 + j + 1);
				mi.style = MenuStyle.secondary;
				mi.alignment = 1;
				l.add(mi);
			}
			
			entries.add(new ItemGroup(l));
		}
		
		ArrayList<MenuEntry> l = new ArrayList<MenuEntry>(3);
		
		BackspaceItem bi = new BackspaceItem();
		bi.image = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_backspace);
		bi.scaleImage = true;
		bi.imageAlignment = 1;
		bi.setBackgroundVisible(false);
		l.add(bi);
		
		mi = new MenuItem();
		mi.text = "0";
		mi.style = MenuStyle.secondary;
		mi.alignment = 1;
		l.add(mi);
		mi = new MenuItem();
		mi.text = MainActivity.instance.getString(android.R.string.ok);
		mi.style = MenuStyle.secondary;
		mi.alignment = 1;
		l.add(mi);
		
		entries.add(new ItemGroup(l));
		
		super.setItems(entries);
		
		// Row 1, column 1 is the key 5, the centre of the pad.
		setSelectedIndex(1);
		((ItemGroup)getSelectedEntry()).setSelectedColumn(1);
	}
	
	private void updateDisplay() {
		String s = "PIN: ";
		
		// Only the count is shown, as one asterisk per digit; the digits themselves never appear.
		for(int i = 0;i < pin.length();i++)
			s += "*";
		
		((MenuItem)header).text = s;
		header.invalidate();
	}
	
	/**
	 * Set the target channel and the mode
	 * @param channel target channel, can be null
	 */
	public void setTarget(int mode, Channel channel) {
		this.mode = mode;
		target = channel;
	}
	
	public boolean matchesTarget(Channel channel) {
		return channel == null ? target == null : channel.matches(target);
	}
	
	public void appendDigit(int d) {
		// Digits past the fourth are ignored.
		if(pin.length() < 4) {
			pin.append(d);
			updateDisplay();
		}
	}
	
	public void setTopRowEnabled(boolean enable) {
		// The column is saved and restored so that moving between rows keeps the same horizontal
		// key.
		int i = ((ItemGroup)getSelectedEntry()).getSelectedColumn();
		
		if(enable)
			moveToTop();
		else
			moveUp();
		
		((ItemGroup)getSelectedEntry()).setSelectedColumn(i);
	}
	
	public void setBottomRowEnabled(boolean enable) {
		int i = ((ItemGroup)getSelectedEntry()).getSelectedColumn();
		
		if(enable)
			moveToBottom();
		else
			moveDown();
		
		((ItemGroup)getSelectedEntry()).setSelectedColumn(i);
	}
	
	public int getMode() {
		return mode;
	}
	
	public void selectNext() {
		((ItemGroup)getSelectedEntry()).selectNextColumn();
	}
	
	public void selectPrevious() {
		((ItemGroup)getSelectedEntry()).selectPreviousColumn();
	}
	
	/**
	 * @return null if the pressed key was a digit or backspace, otherwise the entered PIN (empty string if none)
	 */
	public String confirmPin() {
		int i = getSelectedIndex();
		
		// Digit rows invert the layout: row 2, column 0 gives 0+2*3+1 = 7.
		if(i < 3)
			i = ((ItemGroup)getSelectedEntry()).getSelectedColumn() + i * 3 + 1;
		else {
			i = ((ItemGroup)getSelectedEntry()).getSelectedColumn();
			
			// delete the last digit
			if(i == 0) {
				deleteLastDigit();
				
				return null;
			}
			
			// Column 1 of the bottom row is the 0 key. Column 2 is OK, which returns the digits
			// typed (an empty string when there are none) without clearing them.
			if(i == 1)
				i = 0;
			else
				return pin.length() == 0 ? "" : pin.toString();
		}
		
		appendDigit(i);
		
		return null;
	}
	
	public void deleteLastDigit() {
		// Deleting from an empty PIN does nothing and leaves the header unchanged.
		if(pin.length() > 0) {
			pin.deleteCharAt(pin.length() - 1);
			updateDisplay();
		}
	}
}
