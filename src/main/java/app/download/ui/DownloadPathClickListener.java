package app.download.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.downloader.PermissionClickListener;
import app.download.util.Utils;

import b.e.a.b.n.b_2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrora.a500pxdownloader.R;

import i.q.c.i_2;
import i.v.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import unnamed.DialogButtonListener;

/**
 * Checks the storage permission, validates and creates the gallery folder, saves the chosen name
 * for the gallery, then downloads or asks what to do with files already present.
 */
public final class DownloadPathClickListener implements View.OnClickListener {

    public final GalleryDownloadDialog fragment;

    @Override
    public final void onClick(View v) {
        TextInputEditText download_path = (TextInputEditText) fragment.getCachedView(R.id.download_path);
        i_2.b(download_path, "download_path");
        Context fragmentContext = fragment.m();
        InputMethodManager imm = (InputMethodManager) (fragmentContext != null
                ? fragmentContext.getSystemService(Context.INPUT_METHOD_SERVICE) : null);
        if (imm != null) imm.hideSoftInputFromWindow(download_path.getWindowToken(), 0);

        g.k.b.e_2 activity = fragment.j0();
        i_2.b(activity, "requireActivity()");
        boolean granted;

        // Below API 23 the permission is granted at install time, so it counts as granted.
        if (Build.VERSION.SDK_INT >= 23 &&
                g.h.c.a.a(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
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
            TextInputEditText folderNameInput = (TextInputEditText) fragment.getCachedView(R.id.download_path);
            i_2.b(folderNameInput, "download_path");
            CharSequence charSequence = null;

            Editable editable = folderNameInput.getText();
            String folderName = null;
            if (editable != null) charSequence = e_2.z(editable);
            if (charSequence != null) folderName = charSequence.toString();
            if (folderName == null) folderName = "";

            boolean check;
            check:
            {
                // An empty name, or one containing either slash, is rejected so that the folder
                // stays one level below Gallery.
                if (!(folderName.length() == 0) && !e_2.b(folderName, "/", false, 2)
                        && !e_2.b(folderName, "\\", false, 2)) {
                    boolean valid = false;
                    try {
                        File dir = Environment.getExternalStorageDirectory();
                        i_2.b(dir, "Environment.getExternalStorageDirectory()");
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
                        (TextInputLayout) fragment.getCachedView(R.id.download_path_parent_view);
                i_2.b(download_path_parent_view, "download_path_parent_view");
                download_path_parent_view.setError(fragment.A(R.string.invalid_input));
                check = false;
            }

            if (check) {
                TextInputLayout download_path_parent_view =
                        (TextInputLayout) fragment.getCachedView(R.id.download_path_parent_view);
                i_2.b(download_path_parent_view, "download_path_parent_view");
                Utils.hide(download_path_parent_view);
                MaterialButton gallery_download_button =
                        (MaterialButton) fragment.getCachedView(R.id.gallery_download_button);
                i_2.b(gallery_download_button, "gallery_download_button");
                Utils.hide(gallery_download_button);

                Context context = fragment.l0();
                i_2.b(context, "requireContext()");
                long galleryId = fragment.galleryInfo.id;
                TextInputEditText download_path1 = (TextInputEditText) fragment.getCachedView(R.id.download_path);
                i_2.b(download_path1, "download_path");
                Editable text1 = download_path1.getText();
                if (text1 == null) throw new IllegalArgumentException("Required value was null.");
                String folderName1 = e_2.z(text1)
                        .toString();
                SharedPreferences.Editor editor = g.r.a.a(context).edit();
                // The folder name is stored per gallery under "gallery_<id>".
                String key = "gallery_" + galleryId;
                editor.putString(key, folderName1);
                editor.apply();

                TextInputEditText download_path2 = (TextInputEditText) fragment.getCachedView(R.id.download_path);
                i_2.b(download_path2, "download_path");
                Editable text2 = download_path2.getText();
                if (text2 == null) throw new IllegalArgumentException("Required value was null.");

                String folderName2 = e_2.z(text2)
                        .toString();
                ArrayList existingFiles = new ArrayList();

                try {
                    File rootDir = Environment.getExternalStorageDirectory();
                    i_2.b(rootDir, "Environment.getExternalStorageDirectory()");
                    String path = rootDir.getAbsolutePath() + File.separator + "500pxDownloader" + File.separator
                            + "Gallery" + File.separator + folderName2 + File.separator;
                    File folder = new File(path);
                    if (folder.exists()) {
                        File[] fileArray = folder.listFiles();
                        i_2.b(fileArray, "folder.listFiles()");
                        Collection results = new ArrayList(fileArray.length);

                        for (File item : fileArray) {
                            i_2.b(item, "it");
                            String temp = item.getName();
                            i_2.b(temp, "name");
                            // Only the part before the first dot is kept, so "a.b.jpg" is counted
                            // as "a"; a name with no dot is kept whole.
                            int point = e_2.n(temp, ".",
                                    0, false, 6);

                            if (point != -1) {
                                temp = temp.substring(0, point);
                                i_2.b(temp, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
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
                    fragment.startDownload(fragment.prepareDownload(true));
                } else {
                    Context context1 = fragment.l0();
                    b_2 builder = new b_2(context1);
                    Object[] temp = new Object[] {fragment.existingFileCount};
                    String countMessage = fragment.v().getString(R.string.n_files_already_exist_do_you_want_to_skip,
                            temp);
                    builder.a_4.f = countMessage;

                    DialogButtonListener skipListener = new DialogButtonListener(0, fragment);
                    builder.d(R.string.skip, skipListener);

                    DialogButtonListener overwriteListener = new DialogButtonListener(1, fragment);
                    builder.a_4.i = builder.a_4.a.getText(R.string.overwrite);
                    builder.a_4.j = overwriteListener;
                    // The dialog cannot be dismissed without choosing one of the two buttons.
                    builder.a_4.k = false;

                    builder.a().show();
                }
            }
        }
    }

    public DownloadPathClickListener(GalleryDownloadDialog fragment) {
        this.fragment = fragment;
    }
}
