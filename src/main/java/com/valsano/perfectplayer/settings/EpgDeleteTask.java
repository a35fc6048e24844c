/*
 * Deletes one EPG record from the repository off the UI thread while a non-cancelable wait dialog
 * covers the settings screen. The dialog is shown when the task is constructed and dismissed in
 * onPostExecute.
 */
package com.valsano.perfectplayer.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.myspecial.launcher.tv24.R;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.db.EpgRepository;

//-----------------------------------------------------------------------------
class EpgDeleteTask
	extends AsyncTask<Void, Void, Void>
{
//-----------------------------------------------------------------------------
	private long deleteId;
    private ProgressDialog progressDialog;
	final EpgPreferenceManager manager;
//-----------------------------------------------------------------------------
    public EpgDeleteTask(EpgPreferenceManager manager, long deleteId)
    {
    	this.manager = manager;
    	this.deleteId = deleteId;
    	
    	// The dialog is attached to the host's activity and shown here, so it appears as soon as
    	// the task is created, even before execute() is called.
    	progressDialog = new ProgressDialog(manager.host.getActivity());
        progressDialog.setMessage(MainActivity.resources.getString(R.string.text_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
//-----------------------------------------------------------------------------
    protected Void doInBackground(Void... unused)
    {
    	// Runs off the UI thread and returns nothing.
    	EpgRepository.deleteEpg(deleteId);
        return null;
    }
//-----------------------------------------------------------------------------
    protected void onPostExecute(Void unused)
    {
        super.onPostExecute(unused);
        // onPostExecute runs on the UI thread, where the dialog created in the constructor can be
        // dismissed.
        progressDialog.dismiss();
    }
//-----------------------------------------------------------------------------
}
