/*
 * Options window whose header carries a fixed localized title. The caller fills the rows through
 * BaseMenu and calls refreshSelected to cycle the highlighted option row.
 */
package com.valsano.perfectplayer.osd;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.MenuStyle;
import com.valsano.perfectplayer.OverlayHost;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.items.MenuItem;
import com.valsano.perfectplayer.menu.items.OptionsItem;

public class OptionsMenu extends BaseMenu {
	public OptionsMenu(OverlayHost host, float x, float y, float width, float height) {
		super(host, x, y, width, height);
		
		MenuItem mi = new MenuItem();
		mi.text = MainActivity.instance.getString(R.string.osd_options_window_title);
		mi.style = MenuStyle.primary;
		mi.backgroundStyle = MenuStyle.header;
		mi.alignment = 1;
		super.setHeader(mi);
	}
	
	public void refreshSelected() {
		// The bounds and type checks make this a no-op when nothing is selected or the selected
		// row is not an OptionsItem; otherwise that row advances to its next option.
		if(getSelectedIndex() >= 0 && getSelectedIndex() < items.size() && items.get(getSelectedIndex()) instanceof OptionsItem)
			((OptionsItem)items.get(getSelectedIndex())).nextOption();
	}
}
