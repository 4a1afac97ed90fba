/*
 * Dialog click listener that asks its MainActivity to show the launch dialog whichever button is
 * pressed, because the button index i is ignored.
 */
package app.download;

import android.content.DialogInterface;

import com.solrora.a500pxdownloader.MainActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.showLaunchDialog();
    }

    public ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
