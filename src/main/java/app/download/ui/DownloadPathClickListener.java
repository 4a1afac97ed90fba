/*
 * Handles the download button of the gallery download dialog. It first hides the keyboard. If
 * storage write permission is held, it checks the folder name typed in download_path, creates
 * 500pxDownloader/Gallery/<name>/ under external storage, remembers the name for each gallery in
 * default shared preferences, and counts the files already in that folder. With no existing files
 * the download starts at once through prepareDownload, startDownload and handleDownloadResult;
 * otherwise a dialog lets the user choose to skip or overwrite. Without permission only a
 * permission dialog is shown, and the user has to press the button again.
 */
package app.download.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

public final class DownloadPathClickListener implements View.OnClickListener {

    public final GalleryDownloadDialog fragment;

    @Override
    public final void onClick(View v) {
        TextInputEditText folderInput = (TextInputEditText) fragment.findCachedView(R.id.download_path);
        Intrinsics.checkExpressionValueIsNotNull(folderInput, "download_path");
        Context fragmentContext = fragment.getContext();
        InputMethodManager imm = (InputMethodManager) (fragmentContext != null
                ? fragmentContext.getSystemService(Context.INPUT_METHOD_SERVICE) : null);
        // The keyboard is hidden first so it does not cover the dialogs or errors that follow; if
        // there is no context or no input service, this step is skipped.
        if (imm != null) imm.hideSoftInputFromWindow(folderInput.getWindowToken(), 0);

        FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        boolean granted;

        // Before Android M, storage permission is granted at install time, so granted is true
        // there without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        } else granted = true;

        if (!granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.this_app_requires_storage_permission_to_download_files);
                // PermissionClickListener takes over when the user agrees; this click ends without
                // starting a download.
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
            // A null text and a null trim result both end up as an empty name, which the check
            // below rejects.
            if (folderName == null) folderName = "";

            boolean check;
            check:
            {
                // Empty names and names containing a slash or backslash are rejected so the folder
                // is always exactly one level below Gallery; for example, trips passes, while a/b
                // and an empty name fail.
                if (!(folderName.length() == 0) && !StringsKt.contains(folderName, "/", false)
                        && !StringsKt.contains(folderName, "\\", false)) {
                    boolean valid = false;
                    try {
                        File dir = Environment.getExternalStorageDirectory();
                        Intrinsics.checkExpressionValueIsNotNull(dir, "Environment.getExternalStorageDirectory()");
                        String path = dir.getAbsolutePath() + File.separator + "500pxDownloader" + File.separator
                                + "Gallery" + File.separator + folderName + File.separator;
                        File folder = new File(path);
                        // mkdirs also creates the 500pxDownloader and Gallery parents if they are
                        // missing; it returns false when the folder cannot be made, which marks
                        // the input as invalid.
                        if (!folder.exists()) valid = folder.mkdirs();
                        else valid = true;
                    } catch (Exception e) {
                        // An exception while building or creating the path leaves valid false, so
                        // it is also shown as invalid input.
                        e.printStackTrace();
                    }

                    if (valid) {
                        check = true;
                        break check;
                    }
                }

                // Reached both for a rejected name and for a folder that could not be created;
                // both cases show the same invalid input error.
                TextInputLayout folderInputLayout =
                        (TextInputLayout) fragment.findCachedView(R.id.download_path_parent_view);
                Intrinsics.checkExpressionValueIsNotNull(folderInputLayout, "download_path_parent_view");
                folderInputLayout.setError(fragment.getString(R.string.invalid_input));
                check = false;
            }

            if (check) {
                TextInputLayout folderInputLayout =
                        (TextInputLayout) fragment.findCachedView(R.id.download_path_parent_view);
                Intrinsics.checkExpressionValueIsNotNull(folderInputLayout, "download_path_parent_view");
                // The input and the download button are hidden once the name has been accepted.
                ViewUtils.hide(folderInputLayout);
                MaterialButton downloadButton =
                        (MaterialButton) fragment.findCachedView(R.id.gallery_download_button);
                Intrinsics.checkExpressionValueIsNotNull(downloadButton, "gallery_download_button");
                ViewUtils.hide(downloadButton);

                Context context = fragment.requireContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
                long galleryId = fragment.galleryInfo.galleryId;
                TextInputEditText savedFolderInput = (TextInputEditText) fragment.findCachedView(R.id.download_path);
                Intrinsics.checkExpressionValueIsNotNull(savedFolderInput, "download_path");
                Editable savedText = savedFolderInput.getText();
                // The text is read again from the view; a null value here throws
                // IllegalArgumentException instead of saving an empty name.
                if (savedText == null) throw new IllegalArgumentException("Required value was null.");
                String savedFolderName = StringsKt.trim(savedText)
                        .toString();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // Each gallery has its own key; for example, gallery id 42 stores its folder name
                // under gallery_42.
                String key = "gallery_" + galleryId;
                editor.putString(key, savedFolderName);
                editor.apply();

                TextInputEditText listedFolderInput = (TextInputEditText) fragment.findCachedView(R.id.download_path);
                Intrinsics.checkExpressionValueIsNotNull(listedFolderInput, "download_path");
                Editable listedText = listedFolderInput.getText();
                if (listedText == null) throw new IllegalArgumentException("Required value was null.");

                String listedFolderName = StringsKt.trim(listedText)
                        .toString();
                // Collects the base names of files already in the folder; only the size of this
                // list is used afterwards.
                ArrayList existingFiles = new ArrayList();

                try {
                    File rootDir = Environment.getExternalStorageDirectory();
                    Intrinsics.checkExpressionValueIsNotNull(rootDir, "Environment.getExternalStorageDirectory()");
                    String path = rootDir.getAbsolutePath() + File.separator + "500pxDownloader" + File.separator
                            + "Gallery" + File.separator + listedFolderName + File.separator;
                    File folder = new File(path);
                    // A folder that does not exist yields no names and a count of 0.
                    if (folder.exists()) {
                        File[] fileArray = folder.listFiles();
                        // A null listFiles result fails this check and is caught below, which
                        // leaves the names gathered so far, here none.
                        Intrinsics.checkExpressionValueIsNotNull(fileArray, "folder.listFiles()");
                        Collection results = new ArrayList(fileArray.length);

                        for (File item : fileArray) {
                            Intrinsics.checkExpressionValueIsNotNull(item, "it");
                            String name = item.getName();
                            Intrinsics.checkExpressionValueIsNotNull(name, "name");
                            // The name is cut at its first dot, so 42.jpg becomes 42 and a.b.jpg
                            // becomes a; names without a dot are kept whole.
                            int dot = StringsKt.indexOf(name, ".",
                                    0, false);

                            if (dot != -1) {
                                name = name.substring(0, dot);
                                Intrinsics.checkExpressionValueIsNotNull(name, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                            }

                            results.add(existingFiles.add(name));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every entry in the folder is counted, whatever its type, and the count is stored
                // on the fragment.
                fragment.existingFileCount = existingFiles.size();

                // With nothing in the folder there is nothing to skip or overwrite, so the
                // download starts without asking.
                if (fragment.existingFileCount == 0) {
                    fragment.handleDownloadResult(fragment.startDownload(fragment.prepareDownload(true)));
                } else {
                    Context dialogContext = fragment.requireContext();
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(dialogContext);
                    Object[] args = new Object[] {fragment.existingFileCount};
                    // The count fills the string's format argument, so 3 existing files give a
                    // message naming 3 files.
                    String countMessage = fragment.getResources().getString(R.string.n_files_already_exist_do_you_want_to_skip,
                            args);
                    builder.setMessage(countMessage);

                    // Code 0 goes with the skip button and code 1 with the overwrite button; both
                    // are instances of the same DialogButtonListener class.
                    DialogButtonListener skipListener = new DialogButtonListener(0, fragment);
                    builder.setPositiveButton(R.string.skip, skipListener);

                    DialogButtonListener overwriteListener = new DialogButtonListener(1, fragment);
                    builder.setNegativeButton(R.string.overwrite, overwriteListener);
                    // The dialog is not cancelable, so it closes only through one of the two
                    // choices.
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
