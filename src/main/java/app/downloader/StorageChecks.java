package app.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.solrora.a500pxdownloader.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class StorageChecks {
	/*check if app has permission to write to disk. It's only required if using 23 or higher sdk*/
	public static final boolean checkStoragePermission(Activity activity) {
		boolean granted = true;
		// Below SDK 23 the permission is granted at install time, so granted stays true.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
				granted = false;
			}
		}
		// The dialog appears only when the check failed. Its button asks for the permission
		// through PermissionClickListener.
		if(!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(R.string.this_app_requires_storage_permission_to_download_files);
			dialog.setPositiveButton(R.string.grant_permission, new PermissionClickListener(activity));
			dialog.create().show();
		}
		return granted;
	}
	/*the installer is looked up, but it is the Play Store package name that gets checked against the list of valid installers*/
	public static final boolean checkInstallSource(Context context) {
		boolean validInstall = true;
		context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// The installer name read above is not used, so the result depends only on this fixed
		// list.
		List list = CollectionsKt.listOf(new String[]{"com.android.vending", "com.google.android.feedback"});
		if(!list.contains("com.android.vending")){
			validInstall = false;
		}
		if(!validInstall){
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage(R.string.invalid_copy_app);
			dialog.create().show();
		}
		// When this is false, the dialog has already been shown before returning.
		return validInstall;
	}
}
