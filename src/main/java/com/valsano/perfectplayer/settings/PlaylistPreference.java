/*
 * Dialog preference for one playlist, persisted under its key as a single string
 * "url;format;name". setValue parses that string into url, format and name, persists it, and
 * notifies dependents when their blocking state flips. The dialog shows these three fields and a
 * folder button. On OK it rebuilds the string with every ';' stripped from user text, or uses null
 * when the URL is empty. The stored value is restored through onSetInitialValue.
 */
package com.valsano.perfectplayer.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;

//-----------------------------------------------------------------------------
public class PlaylistPreference
	extends DialogPreference
{
//-----------------------------------------------------------------------------
	private Context context = null;
	private View dialogView = null;
	private EditText urlEdit = null;
	private ImageButton folderButton = null;
	private RadioButton m3uRadio = null;
	private RadioButton xspfRadio = null;
	private EditText nameEdit = null;
//-----------------------------------------------------------------------------
	private String value = null;
	private String url = null;
	/**
	 * 1 means M3U, 2 means XSPF, matching the two radio buttons.
	 */
	private int format = 1;
	private String name = null;
	private View.OnClickListener folderListener = null;
//-----------------------------------------------------------------------------
	public PlaylistPreference(Context context)
	{
		this(context, null);
		
	}
//-----------------------------------------------------------------------------
	public PlaylistPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
//-----------------------------------------------------------------------------
	public String getValue()
	{
		return value;
	}
//-----------------------------------------------------------------------------
	public void setFolderListener(View.OnClickListener folderListener)
	{
		this.folderListener = folderListener;
	}
//-----------------------------------------------------------------------------
	public void setValue(String value)
	{
		// Sampled before and after the change so that dependents are notified only when the
		// blocking state actually flips.
		boolean wasBlocking = shouldDisableDependents();
		
		this.value = value;
		url = null;
		format = 1;
		name = null;
		
		if (null == value)
		{}
		else
		{
			// A limit of -1 keeps empty trailing fields; for example "a;b;" splits into "a", "b"
			// and "", which leaves name null. The second field gives format 2 only if it equals
			// the XSPF resource string; anything else, or a missing field, gives 1.
			String []strings = value.split(";", -1);
			if (strings.length > 0)
				url = strings[0];
			if (strings.length > 1)
				format = MainActivity.appContext.getString(R.string.playlist_format_value_xspf).equals(strings[1]) ? 2 : 1;
			if (strings.length > 2)
			{
				name = strings[2];
				if (TextUtils.isEmpty(name))
					name = null;
			}
		}
		// Persists on every call, including the restore from onSetInitialValue.
		persistString(value);
		
		boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking)
        	notifyDependencyChange(isBlocking);
	}
//-----------------------------------------------------------------------------
	public String getUrl()
	{
		return url;
	}
//-----------------------------------------------------------------------------
	public void setUrl(String url)
	{
		// urlEdit exists only after onCreateDialogView, so this works only while the dialog view
		// exists.
		urlEdit.setText(url);
	}
//-----------------------------------------------------------------------------
	public String getDisplayName()
	{
		// Falls back to the URL when no name was given.
		return TextUtils.isEmpty(name) ? url : name;
	}
//-----------------------------------------------------------------------------
	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		
		urlEdit.setText(url);
		
		if (format == 2)
			xspfRadio.setChecked(true);
		else
			m3uRadio.setChecked(true);
		
		nameEdit.setText(name);
	}
//-----------------------------------------------------------------------------
	@SuppressLint("InflateParams")
	@Override
	protected View onCreateDialogView()
	{
		dialogView = LayoutInflater.from(context).inflate(R.layout.playlist_preference, null);
		nameEdit = dialogView.findViewById(R.id.etName);
		urlEdit = dialogView.findViewById(R.id.etPlaylistUrl);
		folderButton = dialogView.findViewById(R.id.ibFolder);
		m3uRadio = dialogView.findViewById(R.id.rbM3U);
		xspfRadio = dialogView.findViewById(R.id.rbXSPF);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.weight = 1000;
		urlEdit.setLayoutParams(llp);
		
		urlEdit.measure(0, 0);
		int height = urlEdit.getMeasuredHeight();
		llp = new LinearLayout.LayoutParams(height, height);
		llp.weight = 1;
		int padding = height / 10; 
		folderButton.setPadding(padding, padding, padding, padding);
		folderButton.setLayoutParams(llp);
		folderButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		folderButton.setImageResource(R.drawable.ic_folder2);
		folderButton.setOnClickListener(folderListener);
		
		return dialogView;
	}
//-----------------------------------------------------------------------------
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		if (positiveResult)
		{
			String value = null;
			// Removing ';' keeps user text from adding fields to the string that setValue splits.
			String url = urlEdit.getText().toString().replaceAll(";", "").trim();
			
			// An empty URL leaves value null, which clears the slot.
			if (0 != url.length())
				value = url + ";" + (m3uRadio.isChecked() ? MainActivity.appContext.getString(R.string.playlist_format_value_m3u) : MainActivity.appContext.getString(R.string.playlist_format_value_xspf)) + ";" + nameEdit.getText().toString().replaceAll(";", "").trim();
			
			// The change listener can reject the new value, in which case nothing is stored.
			if (callChangeListener(value))
				setValue(value);
		}
		
		((ViewGroup) dialogView).removeAllViews();
		
		// Tells the list to redraw this row after the dialog closes.
		notifyChanged();
	}
//-----------------------------------------------------------------------------
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		// The declared default is ignored: without a restore, the value starts as null.
		if (restore)
			setValue(getPersistedString(null));
		else
			setValue(null);
	}
}
