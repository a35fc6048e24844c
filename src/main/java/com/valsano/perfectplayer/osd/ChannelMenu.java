/*
 * Builds and draws the channel-list context menu shown over the player. Either buildChannelMenu or
 * buildTitledMenu fills the inherited header and item list from the flags passed in. Each builder
 * tags every MenuItem with an integer action code and stamps shownAt. draw then uses that stamp to
 * fade in a dark backdrop before handing off to BaseMenu. The caller reads getSelectedAction to
 * learn which code the highlighted row carries, and calls matchesChannel to test whether the menu
 * was built for a given channel.
 */
package com.valsano.perfectplayer.osd;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.MenuStyle;
import com.valsano.perfectplayer.OverlayHost;
import com.valsano.perfectplayer.data.Channel;
import com.valsano.perfectplayer.data.ChannelStore;
import com.valsano.perfectplayer.menu.BaseMenu;
import com.valsano.perfectplayer.menu.MenuEntry;
import com.valsano.perfectplayer.menu.items.MenuItem;
import com.valsano.perfectplayer.menu.items.OptionsItem;
import com.valsano.perfectplayer.menu.items.ToggleItem;
import com.valsano.perfectplayer.util.DeviceUtils;

import java.util.ArrayList;

public class ChannelMenu extends BaseMenu {
	/**
	 * Time the menu was last built, in milliseconds. A positive value means the backdrop fade is
	 * still running, and draw resets it to 0 once the fade completes.
	 */
	private long shownAt = 0;
	
	/**
	 * Channel the list menu was built for. buildTitledMenu does not touch it, so it keeps the
	 * value from the last buildChannelMenu call.
	 */
	private Channel channel = null;
	
	public ChannelMenu(OverlayHost host, float x, float y, float width, float height) {
		super(host, x, y, width, height);
	}
	
	/**
	 * Builds the channel list menu.
	 * @return the number of menu items
	 */
	public int buildChannelMenu(Channel channel, boolean showDpad, boolean favorites, int panel, int epg, boolean showInfo) {
		// Stored first so that matchesChannel can later compare against it, including the null
		// case.
		this.channel = channel;
		
		MenuItem ti = new MenuItem();
		ti.style = MenuStyle.primary;
		ti.alignment = 1;
		ti.backgroundStyle = MenuStyle.header;
		
		// A null, group or unnamed channel gets the generic window title; only a named single
		// channel puts its own name in the header.
		if(channel == null || channel.isGroup || TextUtils.isEmpty(channel.name))
			ti.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_title);
		else
			ti.text = channel.name;
		
		ti.setMarquee(true, 2000, 2000);
		
		super.setHeader(ti);
		
		// cnt mirrors the entries added below, so the list is sized exactly and the caller gets
		// the row count. It starts at 2 for the main-menu and adaptive-sorting rows, which are
		// always added, plus one per optional row. For example, panel 2, epg 1, one playlist
		// without device selection, a non-group channel and showDpad give 2+1+1+2+1 = 7.
		int cnt = 2;
		
		if(panel == 1 || panel == 2)
			cnt++;
		
		if(epg == 1)
			cnt++;
		
		int playlistCount = ChannelStore.getPlaylistCount();
		
		// The playlist chooser is offered when there are several playlists, or a single one on a
		// device where DeviceUtils reports that playlist selection is available. The same test
		// guards the row further down, and both must stay in step with cnt.
		if(playlistCount > 1 || (playlistCount > 0 && DeviceUtils.isPlaylistSelectionAvailable()))
			cnt++;
		
		if(channel != null && !channel.isGroup)
			cnt += 2;
		
		if(showDpad)
			cnt++;
		
		ArrayList<MenuEntry> entries = new ArrayList<MenuEntry>(cnt);
		
		MenuItem mi = new MenuItem();
		
		mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_main_menu);
		mi.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_main_menu);
		mi.style = MenuStyle.primary;
		mi.action = 1;
		
		entries.add(mi);
		
		// Panel modes 1 and 2 get a show/hide row whose label and icon depend on showInfo and epg.
		if(panel == 1 || panel == 2) {
			mi = new MenuItem();
			
			StringBuilder text = new StringBuilder();
			
			// showInfo picks the verb and the action: 3 to hide the info, 2 to show it.
			if(showInfo) {
				text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_hide)).append(' ');
				mi.action = 3;
			}
			else {
				text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_show)).append(' ');
				mi.action = 2;
			}
			
			// The noun and icon follow epg: 1 and 2 use the EPG icon, 3 the logo icon. Any other
			// value leaves the label as just the verb plus a trailing space, with no icon set.
			if(epg == 1) {
				text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_epg));
				mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.controls_epg);
			}
			else if(epg == 2) {
				text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_epg_list));
				mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.controls_epg);
			}
			else if(epg == 3) {
				text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_logos_list));
				mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.controls_logo);
			}
			
			mi.text = text.toString();
			mi.style = MenuStyle.primary;
			
			entries.add(mi);
		}
		
		// The three-way view selector exists only for epg mode 1; its selected option follows
		// panel, and its action is 12.
		if(epg == 1) {
			OptionsItem oi = new OptionsItem();
			oi.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_view);
			oi.style = MenuStyle.secondary;
			oi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_view);
			oi.options = new String[] {
					MainActivity.instance.getString(R.string.osd_media_list_menu_window_view_list),
					MainActivity.instance.getString(R.string.osd_media_list_menu_window_view_details),
					MainActivity.instance.getString(R.string.osd_media_list_menu_window_view_table)
			};
			oi.valueStyle = MenuStyle.secondary;
			// Panel 3 selects the third option (table) and panel 2 the second (details). Any other
			// panel keeps OptionsItem's default index.
			if(panel == 3)
				oi.selectedIndex = 2;
			if(panel == 2)
				oi.selectedIndex = 1;
			oi.action = 12;
			entries.add(oi);
		}
		
		ToggleItem adaptiveSort = new ToggleItem();
		adaptiveSort.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_adaptive_sorting);
		adaptiveSort.style = MenuStyle.secondary;
		adaptiveSort.action = 14;
		// The toggle's starting state comes from the stored preference and is false when unset;
		// this method only reads the preference.
		adaptiveSort.setChecked(MainActivity.preferences.getBoolean("pref_key_channels_list_adaptive_sorting", false));
		entries.add(adaptiveSort);
		
		// The favorite and lock rows apply only to a real, non-group channel. Their labels flip
		// with the channel's current isFavorite and isLocked flags, so a single action (4 or 5)
		// serves both directions.
		if(channel != null && !channel.isGroup) {
			mi = new MenuItem();
			
			mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_favorite);
			mi.text = MainActivity.instance.getString(channel.isFavorite ? R.string.osd_media_list_menu_window_remove_from_favorites : R.string.osd_media_list_menu_window_add_to_favorites);
			mi.style = MenuStyle.primary;
			mi.action = 4;
			entries.add(mi);
			
			mi = new MenuItem();
			
			mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_locked);
			mi.text = MainActivity.instance.getString(channel.isLocked ? R.string.osd_media_list_menu_window_unlock_channel : R.string.osd_media_list_menu_window_lock_channel);
			mi.style = MenuStyle.primary;
			mi.action = 5;
			entries.add(mi);
		}
		
		if(showDpad) {
			mi = new MenuItem();
			
			mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_favorite_list);
			StringBuilder text = new StringBuilder(MainActivity.instance.getString(R.string.osd_media_list_menu_window_show)).append(' ');
			
			// The label reads "all" when favorites is true, otherwise favorites.
			if(favorites)
				text.append(MainActivity.instance.getString(R.string.text_all));
			else
				text.append(MainActivity.instance.getString(R.string.text_favorites));
			
			mi.text = text.toString();
			mi.style = MenuStyle.primary;
			mi.action = 10;
			
			entries.add(mi);
		}
		
		if(playlistCount > 1 || (playlistCount > 0 && DeviceUtils.isPlaylistSelectionAvailable())) {
			mi = new MenuItem();
			
			mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_list);
			mi.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_select_playlists);
			mi.style = MenuStyle.primary;
			mi.action = 6;
			entries.add(mi);
		}
		
		super.setItems(entries);
		
		// Restarting the timestamp makes draw replay the backdrop fade each time the menu is
		// rebuilt.
		shownAt = System.currentTimeMillis();
		
		return cnt;
	}
	
	/**
	 * Variant for items without a Channel object. The header shows the given title, the rows use
	 * actions 7, 8, 9, 11 and 13 instead of the list menu's codes, and the stored channel is left
	 * as it was.
	 */
	public int buildTitledMenu(String title, boolean favorite, boolean showDpad, boolean favorites, int panel, boolean showInfo) {
		MenuItem mi = new MenuItem();
		
		mi.style = MenuStyle.primary;
		mi.alignment = 1;
		mi.backgroundStyle = MenuStyle.header;
		
		if(title == null)
			mi.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_title);
		else
			mi.text = title;
		
		mi.setMarquee(true, 2000, 2000);
		
		super.setHeader(mi);
		
		// The main-menu, info and view rows are always added, hence 3. The favorite row needs a
		// title and the favorites/all switch needs showDpad, so with both present the count is 5.
		int cnt = 3;
		
		if(title != null)
			cnt++;
		
		if(showDpad)
			cnt++;
		
		ArrayList<MenuEntry> entries = new ArrayList<MenuEntry>(cnt);
		
		mi = new MenuItem();
		
		mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_main_menu);
		mi.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_main_menu);
		mi.style = MenuStyle.primary;
		mi.action = 1;
		
		entries.add(mi);
		mi = new MenuItem();
		
		StringBuilder text = new StringBuilder();
		
		if(showInfo) {
			text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_hide)).append(' ');
			mi.action = 8;
		}
		else {
			text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_show)).append(' ');
			mi.action = 7;
		}
		
		text.append(MainActivity.instance.getString(R.string.osd_media_list_menu_window_additional_info));
		mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.controls_info);
		mi.text = text.toString();
		mi.style = MenuStyle.primary;
		
		entries.add(mi);
		
		OptionsItem oi = new OptionsItem();
		oi.text = MainActivity.instance.getString(R.string.osd_media_list_menu_window_view);
		oi.style = MenuStyle.secondary;
		oi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_view);
		// Only list and table are offered here, so panel 2 maps to the second option (table),
		// whereas in buildChannelMenu index 1 is details.
		oi.options = new String[] {
				MainActivity.instance.getString(R.string.osd_media_list_menu_window_view_list),
				MainActivity.instance.getString(R.string.osd_media_list_menu_window_view_table)
		};
		oi.valueStyle = MenuStyle.secondary;
		if(panel == 2)
			oi.selectedIndex = 1;
		oi.action = 13;
		entries.add(oi);
		
		// A null title means there is nothing to favorite, so the row is omitted; its label
		// follows the favorite flag.
		if(title != null) {
			mi = new MenuItem();
			
			mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_favorite);
			mi.text = MainActivity.instance.getString(favorite ? R.string.osd_media_list_menu_window_remove_from_favorites : R.string.osd_media_list_menu_window_add_to_favorites);
			mi.style = MenuStyle.primary;
			mi.action = 9;
			entries.add(mi);
		}
		
		if(showDpad) {
			mi = new MenuItem();
			
			mi.icon = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.ic_favorite_list);
			
			text = new StringBuilder(MainActivity.instance.getString(R.string.osd_media_list_menu_window_show)).append(' ');
			
			if(favorites)
				text.append(MainActivity.instance.getString(R.string.text_all));
			else
				text.append(MainActivity.instance.getString(R.string.text_favorites));
			
			mi.text = text.toString();
			mi.style = MenuStyle.primary;
			mi.action = 11;
			
			entries.add(mi);
		}
		
		super.setItems(entries);
		
		shownAt = System.currentTimeMillis();
		
		return cnt;
	}
	
	public boolean matchesChannel(Channel channel) {
		// A null argument matches only when the menu was built without a channel; otherwise
		// Channel.matches decides, and it receives the stored channel, which may be null.
		return channel == null ? this.channel == null : channel.matches(this.channel);
	}
	
	@Override
	public int[] draw(Canvas canvas) {
		float appear = 0f;
		
		// The backdrop is drawn only while the menu is visible, fading in over 400 ms counted from
		// shownAt.
		if(isVisible() && shownAt >= 0) {
			if(shownAt > 0) {
				// For example, 200 ms after building, appear is 0.5. A negative value, which
				// occurs if the clock moves backwards, is clamped to 0.
				appear = (System.currentTimeMillis() - shownAt) / 400f;
				
				if(appear < 0f)
					appear = 0f;
				else if(appear > 1f) {
					appear = 1f;
					// Once the menu has fully faded in, shownAt drops to 0, so later frames take
					// the constant branch without reading the clock.
					shownAt = 0;
				}
			}
			else
				appear = 1f;
			
			// Dims everything under the menu, up to 75% black. At full appear the alpha is
			// round(0.75*255) = 191; at 0.5 it is round(95.625) = 96.
			canvas.drawColor(Color.argb(Math.round(0.75f * appear * 255f), 0, 0, 0));
		}
		
		return super.draw(canvas);
	}
	
	public int getSelectedAction() {
		MenuEntry me = getSelectedEntry();
		// With nothing selected this reports 1, the main-menu action; a selected entry that is not
		// a MenuItem reports -1.
		return me == null ? 1 : me instanceof MenuItem ? ((MenuItem)me).action : -1;
	}
}
