package app.download.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.downloader.PermissionClickListener;
import app.download.util.ViewUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrora.a500pxdownloader.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Checks the storage permission, validates and creates the gallery folder, saves the chosen name
 * for the gallery, then downloads or asks what to do with files already present.
 */
public final class DownloadPathClickListener implements View.OnClickListener {

    public final GalleryDownloadDialog fragment;

    @Override
    public final void onClick(View v) {
        TextInputEditText download_path = (TextInputEditText) fragment.findCachedView(R.id.download_path);
        Intrinsics.checkExpressionValueIsNotNull(download_path, "download_path");
        Context fragmentContext = fragment.getContext();
        InputMethodManager imm = (InputMethodManager) (fragmentContext != null
                ? fragmentContext.getSystemService(Context.INPUT_METHOD_SERVICE) : null);
        if (imm != null) imm.hideSoftInputFromWindow(download_path.getWindowToken(), 0);

        FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        boolean granted;

        // Below API 23 the permission is granted at install time, so it counts as granted.
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            granted = false;
        } else granted = true;

        // Without permission only the request dialog is shown; the download does not start on this
        // click.
        if (!granted) {
            if (Build.VERSION.SDK_INT >= 23) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.this_app_requires_storage_permission_to_download_files);
                PermissionClickListener clickListener = new PermissionClickListener(activity);
                builder.setPositiveButton(R.string.grant_permission, clickListener);
                builder.create().show();
            }
        }

        if (granted) {
            TextInputEditText folderNameInput = (TextInputEditText) fragment.findCachedView(R.id.download_path);
            Intrinsics.checkExpressionValueIsNotNull(folderNameInput, "download_path");
            CharSequence charSequence = null;

            Editable editable = folderNameInput.getText();
            String folderName = null;
            if (editable != null) charSequence = StringsKt.trim(editable);
            if (charSequence != null) folderName = charSequence.toString();
            if (folderName == null) folderName = "";

            boolean check;
            check:
            {
                // An empty name, or one containing either slash, is rejected so that the folder
                // stays one level below Gallery.
                if (!(folderName.length() == 0) && !StringsKt.contains(folderName, "/", false)
                        && !StringsKt.contains(folderName, "\\", false)) {
                    boolean valid = false;
                    try {
                        File dir = Environment.getExternalStorageDirectory();
                        Intrinsics.checkExpressionValueIsNotNull(dir, "Environment.getExternalStorageDirectory()");
                        String path = dir.getAbsolutePath() + File.separator + "500pxDownloader" + File.separator
                                + "Gallery" + File.separator + folderName + File.separator;
                        File folder = new File(path);
                        // The name is valid only if the folder exists or could be created; an
                        // exception also leaves it invalid.
                        if (!folder.exists()) valid = folder.mkdirs();
                        else valid = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (valid) {
                        check = true;
                        break check;
                    }
                }

                TextInputLayout download_path_parent_view =
                        (TextInputLayout) fragment.findCachedView(R.id.download_path_parent_view);
                Intrinsics.checkExpressionValueIsNotNull(download_path_parent_view, "download_path_parent_view");
                download_path_parent_view.setError(fragment.getString(R.string.invalid_input));
                check = false;
            }

            if (check) {
                TextInputLayout download_path_parent_view =
                        (TextInputLayout) fragment.findCachedView(R.id.download_path_parent_view);
                Intrinsics.checkExpressionValueIsNotNull(download_path_parent_view, "download_path_parent_view");
                ViewUtils.hide(download_path_parent_view);
                MaterialButton gallery_download_button =
                        (MaterialButton) fragment.findCachedView(R.id.gallery_download_button);
                Intrinsics.checkExpressionValueIsNotNull(gallery_download_button, "gallery_download_button");
                ViewUtils.hide(gallery_download_button);

                Context context = fragment.requireContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
                long galleryId = fragment.galleryInfo.galleryId;
                TextInputEditText download_path1 = (TextInputEditText) fragment.findCachedView(R.id.download_path);
                Intrinsics.checkExpressionValueIsNotNull(download_path1, "download_path");
                Editable text1 = download_path1.getText();
                if (text1 == null) throw new IllegalArgumentException("Required value was null.");
                String folderName1 = StringsKt.trim(text1)
                        .toString();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // The folder name is stored per gallery under "gallery_<id>".
                String key = "gallery_" + galleryId;
                editor.putString(key, folderName1);
                editor.apply();

                TextInputEditText download_path2 = (TextInputEditText) fragment.findCachedView(R.id.download_path);
                Intrinsics.checkExpressionValueIsNotNull(download_path2, "download_path");
                Editable text2 = download_path2.getText();
                if (text2 == null) throw new IllegalArgumentException("Required value was null.");

                String folderName2 = StringsKt.trim(text2)
                        .toString();
                ArrayList existingFiles = new ArrayList();

                try {
                    File rootDir = Environment.getExternalStorageDirectory();
                    Intrinsics.checkExpressionValueIsNotNull(rootDir, "Environment.getExternalStorageDirectory()");
                    String path = rootDir.getAbsolutePath() + File.separator + "500pxDownloader" + File.separator
                            + "Gallery" + File.separator + folderName2 + File.separator;
                    File folder = new File(path);
                    if (folder.exists()) {
                        File[] fileArray = folder.listFiles();
                        Intrinsics.checkExpressionValueIsNotNull(fileArray, "folder.listFiles()");
                        Collection results = new ArrayList(fileArray.length);

                        for (File item : fileArray) {
                            Intrinsics.checkExpressionValueIsNotNull(item, "it");
                            String temp = item.getName();
                            Intrinsics.checkExpressionValueIsNotNull(temp, "name");
                            // Only the part before the first dot is kept, so "a.b.jpg" is counted
                            // as "a"; a name with no dot is kept whole.
                            int point = StringsKt.indexOf(temp, ".",
                                    0, false);

                            if (point != -1) {
                                temp = temp.substring(0, point);
                                Intrinsics.checkExpressionValueIsNotNull(temp, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                            }

                            results.add(existingFiles.add(temp));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If listing failed, the count stays 0 and the download starts at once.
                fragment.existingFileCount = existingFiles.size();

                // The flag passed is true when no files exist yet; otherwise the user chooses skip
                // (0) or overwrite (1).
                if (fragment.existingFileCount == 0) {
                    fragment.handleDownloadResult(fragment.startDownload(fragment.prepareDownload(true)));
                } else {
                    Context context1 = fragment.requireContext();
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context1);
                    Object[] temp = new Object[] {fragment.existingFileCount};
                    String countMessage = fragment.getResources().getString(R.string.n_files_already_exist_do_you_want_to_skip,
                            temp);
                    builder.setMessage(countMessage);

                    DialogButtonListener skipListener = new DialogButtonListener(0, fragment);
                    builder.setPositiveButton(R.string.skip, skipListener);

                    DialogButtonListener overwriteListener = new DialogButtonListener(1, fragment);
                    builder.setNegativeButton(R.string.overwrite, overwriteListener);
                    // The dialog cannot be dismissed without choosing one of the two buttons.
                    builder.setCancelable(false);

                    builder.create().show();
                }
            }
        }
    }

    public DownloadPathClickListener(GalleryDownloadDialog fragment) {
        this.fragment = fragment;
    }
}
