package app.analytics;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds one FirebaseAnalytics for the process; the static block runs on first use of this class.
 */
public final class ImageAnalytics {
    public static final ImageAnalytics INSTANCE = null;
    public static final FirebaseAnalytics analytics;

    // The holder of the shared FirebaseAnalytics instance and its lock (what the analytics KTX
    // holder keeps; that library is not on the class path).
    private static volatile FirebaseAnalytics analyticsHolder;
    private static final Object analyticsLock = new Object();

    static {
        // Creates the shared FirebaseAnalytics instance once, guarded by the holder's lock
        if (analyticsHolder == null) {
            synchronized (analyticsLock) {
                if (analyticsHolder == null) {
                    FirebaseApp firebaseApp = FirebaseApp.getInstance();
                    // getApplicationContext() first checks that the app was not deleted.
                    analyticsHolder = FirebaseAnalytics.getInstance(firebaseApp.getApplicationContext());
                }
            }
        }
        FirebaseAnalytics instance = analyticsHolder;
        if (instance == null) {
            // Fails class initialisation if the holder still has no instance after the guarded
            // setup.
            throw new NullPointerException();
        }
        analytics = instance;
    }

    /**
     * Logs an "image_download" event carrying the image id as its long "value"; never throws.
     */
    public static final void logImageDownload(String imageId) {
        try {
            Bundle bundle = new Bundle();
            // A non-numeric id throws here, so the event is skipped and only a stack trace is
            // printed.
            bundle.putLong("value", Long.parseLong(imageId));
            analytics.logEvent("image_download", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
