/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth), which is not served here.
 * It hands out a GoogleSignInClient and reads the answer to the client's sign-in intent.
 *
 * The sign-in intent has no real activity behind it: the host (a test, or whoever answers the
 * startActivityForResult call) builds the result intent itself with these extras:
 *   "idToken"  (String) the account's id token; present and non-empty means a signed-in account
 *   "email"    (String, optional) the account's email
 * An intent that instead carries a GoogleSignInAccount under "googleSignInAccount" (the real
 * service's extra) also succeeds with that account. Anything else (a null intent, no account, an
 * empty id token) fails with an ApiException whose status is the one under "googleSignInStatus"
 * if present, otherwise Status.RESULT_INTERNAL_ERROR.
 *
 * GoogleSignInOptions and GoogleSignInAccount are NOT stubbed: play-services-base ships them.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {

    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String EXTRA_STATUS = "googleSignInStatus";

    /** How long a stand-in account's token counts as fresh. */
    private static final long TOKEN_LIFETIME_SECONDS = 3600L;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    @SuppressWarnings("deprecation") // the typed getParcelableExtra needs API 33; minSdk is 21
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        Parcelable given = data.getParcelableExtra(EXTRA_ACCOUNT);
        if (given instanceof GoogleSignInAccount) {
            return Tasks.forResult((GoogleSignInAccount) given);
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (!TextUtils.isEmpty(idToken)) {
            return Tasks.forResult(accountWithToken(idToken, data.getStringExtra(EXTRA_EMAIL)));
        }
        Parcelable status = data.getParcelableExtra(EXTRA_STATUS);
        Status failure = status instanceof Status && !((Status) status).isSuccess()
                ? (Status) status : Status.RESULT_INTERNAL_ERROR;
        return Tasks.forException(new ApiException(failure));
    }

    /*
     * GoogleSignInAccount (from play-services-base) has no public constructor; its package-private
     * one is reachable from this package. Arguments: version, id, id token, email, display name,
     * photo, server auth code, expiry (seconds), obfuscated identifier (must not be empty),
     * granted scopes, given name, family name.
     */
    private static GoogleSignInAccount accountWithToken(String idToken, String email) {
        long expiry = System.currentTimeMillis() / 1000L + TOKEN_LIFETIME_SECONDS;
        String identifier = TextUtils.isEmpty(email) ? "stand-in account" : email;
        return new GoogleSignInAccount(3, null, idToken, email, null, null, null, expiry,
                identifier, new ArrayList<Scope>(), null, null);
    }
}
