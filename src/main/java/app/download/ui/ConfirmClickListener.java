package app.download.ui;

import android.content.DialogInterface;

/**
 * The nsfw dialog's yes button; the grid then includes nsfw images.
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
