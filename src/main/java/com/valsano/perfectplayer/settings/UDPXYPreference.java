/*
 * Dialog preference for a proxy server stored as a single "address:port" string. setValue splits
 * that string at the last ':' into address and port, persists it, and notifies dependents when
 * their blocking state flips. The dialog has separate address and port fields, with hints taken
 * from the server summary text. On OK a port outside 0 to 65535 or not a number is discarded, and
 * the value becomes null unless both parts are present.
 */
package com.valsano.perfectplayer.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;

import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
public class UDPXYPreference
	extends DialogPreference
{
//-----------------------------------------------------------------------------
	private Context context = null;
	private View dialogView = null;
	private EditText addressEdit = null;
	private EditText portEdit = null;
//-----------------------------------------------------------------------------
	private String value = null;
	private String address = null;
	private String port = null;
//-----------------------------------------------------------------------------
	public UDPXYPreference(Context context)
	{
		this(context, null);
	}
//-----------------------------------------------------------------------------
	public UDPXYPreference(Context context, AttributeSet attrs)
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
	public void setValue(String value)
	{
		boolean wasBlocking = shouldDisableDependents();
		
		this.value = value;
		if (null == value)
			address = port = null;
		else
		{
			int cp = value.lastIndexOf(':');
			if (0 <= cp && cp < value.length() - 1)
			{
				address = value.substring(0, cp);
				port = value.substring(cp + 1);
			}
			else address = port = null;
		}
		persistString(value);
		
		boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking)
        	notifyDependencyChange(isBlocking);
	}
//-----------------------------------------------------------------------------
	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
        
        addressEdit.setText(address);
        portEdit.setText(port);
	}
//-----------------------------------------------------------------------------
	@SuppressLint("InflateParams")
	@Override
	protected View onCreateDialogView()
	{
		dialogView = LayoutInflater.from(context).inflate(R.layout.udpxy_preference, null);
		
		addressEdit = dialogView.findViewById(R.id.etAddress);
		portEdit = dialogView.findViewById(R.id.etPort);
		
		// The summary string is split on ':' and its first two tokens become the address and port
		// hints.
		StringTokenizer strTok = new StringTokenizer(MainActivity.appContext.getString(R.string.pref_general_summary_udpxy_server), ":");
		if (strTok.hasMoreTokens())
			addressEdit.setHint(strTok.nextToken());
		if (strTok.hasMoreTokens())
			portEdit.setHint(strTok.nextToken());
		
		return dialogView;
	}
//-----------------------------------------------------------------------------
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		if (positiveResult)
		{
			String address = addressEdit.getText().toString().trim();
			String port = portEdit.getText().toString().trim();
			
			try
			{
				// parseInt throws on an empty or non-numeric port, which is caught below; "70000"
				// parses but is out of range. Both cases blank the port.
				int val = Integer.parseInt(port);
				if (val < 0 || val > 65535)
					port = "";
			}
			catch (Exception e)
			{
				port = "";
			}
			
			String value = null;
			// If either part is empty, the value is null, which clears the setting.
			if (!(0 == address.length() || 0 == port.length()))
				value = address + ":" + port;
			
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
//-----------------------------------------------------------------------------
}
