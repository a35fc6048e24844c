/*
 * Dialog preference that edits one EPG source: its URL, its format (XMLTV or JTV), when it is
 * downloaded, and a time shift of -10 to 10. It keeps nothing in SharedPreferences; its state is
 * an EpgInfo that the manager passes in, and EpgRepository stores it. onCreateDialogView builds
 * the widgets, onBindDialogView fills them from that EpgInfo, and onDialogClosed reads them back.
 * On OK, an empty slot given a URL is saved and a new empty slot is added after it. A filled slot
 * whose URL is cleared is removed, and a changed slot is updated, each through the manager.
 */
package com.valsano.perfectplayer.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.db.EpgRepository;
import com.valsano.perfectplayer.model.EpgInfo;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------
public class EpgPreference
	extends DialogPreference
{
//-----------------------------------------------------------------------------
	private Context context = null;
	private View dialogView = null;
	private EditText urlEdit = null;
	private ImageButton folderButton = null;
	private RadioButton xmltvRadio = null;
	private RadioButton jtvRadio = null;
	private Spinner downloadSpinner = null;
	private Spinner shiftSpinner = null;
	private EpgInfo info = null;
	private View.OnClickListener folderListener = null;
	private EpgPreferenceManager manager = null;
//-----------------------------------------------------------------------------
	public EpgPreference(Context context)
	{
		this(context, null);
	}
//-----------------------------------------------------------------------------
	public EpgPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		
		// Stops the preference from writing to SharedPreferences; all storage for this row goes
		// through EpgRepository.
		setPersistent(false);
	}
//-----------------------------------------------------------------------------
	public EpgInfo getInfo()
	{
		return info;
	}
//-----------------------------------------------------------------------------
	public void setFolderListener(View.OnClickListener folderListener)
	{
		this.folderListener = folderListener;
	}
//-----------------------------------------------------------------------------
	public void setInfo(EpgInfo info)
	{
		this.info = info;
		
		// Without info, or with a blank URL, the row shows the generic EPG summary; otherwise it
		// shows the source URL.
		setSummary((info == null || TextUtils.isEmpty(info.url)) ? MainActivity.appContext.getString(R.string.pref_general_summary_epg) : info.url);
	}
//-----------------------------------------------------------------------------
	public void setManager(EpgPreferenceManager manager)
	{
		this.manager = manager;
	}
//-----------------------------------------------------------------------------
	public void setUrl(String url)
	{
		// urlEdit is only assigned in onCreateDialogView, so this works only while the dialog view
		// exists.
		urlEdit.setText(url);
	}
//-----------------------------------------------------------------------------
	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		
		urlEdit.setText(info == null ? null : info.url);
		
		// Format 2 means JTV; format 1, any other value and an empty slot show XMLTV.
		// onDialogClosed writes back 1 for XMLTV and 2 for JTV.
		if (info == null || info.format != 2)
			xmltvRadio.setChecked(true);
		else
			jtvRadio.setChecked(true);
		
		// Maps downloadMode to a spinner position: 1 or empty gives 0, 3 gives 2, 4 gives 3, and 2
		// or any other value gives 1. This is the inverse of the mapping in onDialogClosed and
		// depends on the order of the four strings added in onCreateDialogView.
		if (info == null || info.downloadMode == 1)
			downloadSpinner.setSelection(0);
		else if (info.downloadMode == 3)
			downloadSpinner.setSelection(2);
		else if (info.downloadMode == 4)
			downloadSpinner.setSelection(3);
		else
			downloadSpinner.setSelection(1);
		
		// The shift spinner lists -10 to 10, so position = shift + 10; for example a shift of -3
		// selects position 7, and an empty slot selects position 10, the "0" entry.
		shiftSpinner.setSelection((info == null ? 0 : info.timeShift) + 10);
	}
//-----------------------------------------------------------------------------
	@SuppressLint("InflateParams")
	@Override
	protected View onCreateDialogView()
	{
		// Inflated without a parent because the DialogPreference places the returned view itself;
		// the lint warning about this is suppressed.
		dialogView = LayoutInflater.from(context).inflate(R.layout.epg_preference, null);
		
		urlEdit = dialogView.findViewById(R.id.etEpgUrl);
		folderButton = dialogView.findViewById(R.id.ibFolder);
		xmltvRadio = dialogView.findViewById(R.id.rbXMLTV);
		jtvRadio = dialogView.findViewById(R.id.rbJTV);
		downloadSpinner = dialogView.findViewById(R.id.sDownloadCase);
		shiftSpinner = dialogView.findViewById(R.id.sEPGShift);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1000 against the folder button's weight of 1 gives nearly all of the row's spare
		// width to the URL field.
		llp.weight = 1000;
		urlEdit.setLayoutParams(llp);
		
		// measure(0, 0) asks for the field's natural size with no constraints, which gives its
		// height before layout. The folder button is then made a square of that height with 10%
		// padding; for example, a height of 60 gives a 60x60 button with padding 6.
		urlEdit.measure(0, 0);
		int height = urlEdit.getMeasuredHeight();
		llp = new LinearLayout.LayoutParams(height, height);
		llp.weight = 1;
		int padding = height / 10; 
		folderButton.setPadding(padding, padding, padding, padding);
		folderButton.setLayoutParams(llp);
		folderButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		folderButton.setImageResource(R.drawable.ic_folder2);
		// folderListener is read here, so setFolderListener must be called before the dialog view
		// is created.
		folderButton.setOnClickListener(folderListener);
		
		// The order of these four entries defines spinner positions 0 to 3, which onBindDialogView
		// and onDialogClosed map to download modes 1 to 4.
		List<String> epgCaseList = new ArrayList<String>(4);
		epgCaseList.add(MainActivity.resources.getString(R.string.epg_download_if_no_data));
		epgCaseList.add(MainActivity.resources.getString(R.string.epg_download_at_each_update));
		epgCaseList.add(MainActivity.resources.getString(R.string.epg_download_once_a_day));
		epgCaseList.add(MainActivity.resources.getString(R.string.epg_download_once_a_week));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, epgCaseList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		downloadSpinner.setAdapter(adapter);
		
		List<String> epgShiftList = new ArrayList<String>();
		// Adds 21 entries, -10 through 10.
		for (int i = -10; i < 11; i++)
			epgShiftList.add(Integer.toString(i));
		
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, epgShiftList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shiftSpinner.setAdapter(adapter);
		
		return dialogView;
	}
//-----------------------------------------------------------------------------
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		if (positiveResult)
		{
			EpgInfo epgInfo = new EpgInfo();
			
			// The slot number is the text after the last '_' in the key; for example
			// "pref_key_epg_3" gives index 3. If the key is null, has no '_', ends with '_', or
			// the suffix is not a number, index and indexText are left unset; a parse failure is
			// only logged.
			String key = getKey();
			int pos = (key == null) ? -1 : key.lastIndexOf('_');
			if (pos != -1)
			{
				if (pos + 1 < key.length())
				{
					try
					{
						int numb = Integer.parseInt(key.substring(pos + 1));
						epgInfo.indexText = Integer.toString(numb);
						epgInfo.index = numb;
					}
					catch (Exception e)
					{
						Log.e("EPGPreference", e.getMessage(), e);
					}
				}
			}
			
			// A blank URL after trimming means the slot should hold no source.
			epgInfo.url = urlEdit.getText().toString().trim();
			epgInfo.format = xmltvRadio.isChecked() ? 1 : 2;
			
			int sel = downloadSpinner.getSelectedItemPosition();
			// Position 0 gives mode 1, 1 gives 2, 2 gives 3, 3 gives 4.
			epgInfo.downloadMode = (sel == 1) ? 2 : ((sel == 2) ? 3 : ((sel == 3) ? 4 : 1));
			
			// Position 7 gives -3.
			epgInfo.timeShift = shiftSpinner.getSelectedItemPosition() - 10;
			
			// An empty slot that is still given no URL changes nothing.
			if (info == null && !TextUtils.isEmpty(epgInfo.url))
			{
				// A new empty slot is added after this one before the record is saved. The id that
				// addEpg returns is kept so that later edits and deletes target this record.
				manager.addEntry(epgInfo.index + 1, null);
				epgInfo.id = EpgRepository.addEpg(epgInfo);
				setInfo(epgInfo);
				manager.notifyHost();
			}
			else if (info != null)
			{
				if (TextUtils.isEmpty(epgInfo.url))
				{
					// Clearing the URL removes the slot: later slots move up, and the record with
					// the old id is deleted in the background.
					manager.removeEntry(epgInfo.index, info.id);
					manager.notifyHost();
				}
				else
				{
					// The old id is carried over so that the comparison and the update refer to
					// the same repository record.
					epgInfo.id = info.id;
					
					// The repository is written and the host is notified only when equals reports
					// a difference.
					if (!epgInfo.equals(info))
					{
						EpgRepository.updateEpg(epgInfo);
						setInfo(epgInfo);
						manager.notifyHost();
					}
				}
			}
		}
		
		((ViewGroup) dialogView).removeAllViews();
	}
//-----------------------------------------------------------------------------
}
