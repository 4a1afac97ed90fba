package app.download.ui;

import android.content.DialogInterface;

/**
 * Skip (0) and overwrite (1) buttons of the dialog that DownloadPathClickListener shows when the
 * chosen folder already holds files; either button starts the download with that choice.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final GalleryDownloadDialog fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The same start as when no files exist, with the user's answer: skip keeps the files
        // already there, overwrite downloads them again.
        fragment.handleDownloadResult(fragment.startDownload(fragment.prepareDownload(kind == 0)));
    }

    public DialogButtonListener(int kind, GalleryDownloadDialog fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
