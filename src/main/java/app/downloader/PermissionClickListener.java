/*
 * Handles a dialog button click by requesting write-external-storage permission for the stored
 * activity with request code 1, whichever button was pressed.
 */
package app.downloader;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionClickListener implements DialogInterface.OnClickListener{
	public final Activity activity;
	
	public PermissionClickListener(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
		/*request the storage permission*/
		ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
	}
}
