/*
 * Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth), which is not served
 * here. Obtain it with GoogleSignIn.getClient(activity, options). Its sign-in intent has the
 * action "com.google.android.gms.auth.GOOGLE_SIGN_IN" and no activity answers it: the host
 * answers it with a result intent as described in GoogleSignIn. signOut() completes at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;

    /** The options are not needed here: the host decides what the answer carries. */
    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(activity.getPackageName());
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
