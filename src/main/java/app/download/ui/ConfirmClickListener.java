package app.download.ui;

import android.content.DialogInterface;

/**
 * Dialog positive button; starts the confirmed download.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final BaseImagesFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.enableNsfw();
    }

    public ConfirmClickListener(BaseImagesFragment fragment) {
        this.fragment = fragment;
    }
}
