package app.analytics;

import android.os.Bundle;

import b.e.c.d;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds one FirebaseAnalytics for the process; the static block runs on first use of this class.
 */
public final class ImageAnalytics {
    public static final ImageAnalytics INSTANCE = null;
    public static final FirebaseAnalytics analytics;

    static {
        // Creates the shared FirebaseAnalytics instance once, guarded by the holder's lock
        if (b.e.c.o.b.a.a == null) {
            synchronized (b.e.c.o.b.a.b) {
                if (b.e.c.o.b.a.a == null) {
                    d firebaseApp = d.c();
                    firebaseApp.a();
                    b.e.c.o.b.a.a = FirebaseAnalytics.getInstance(firebaseApp.a_4);
                }
            }
        }
        FirebaseAnalytics instance = b.e.c.o.b.a.a;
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
