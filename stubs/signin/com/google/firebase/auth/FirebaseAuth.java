/*
 * Stand-in for Firebase Auth's FirebaseAuth (firebase-auth), which is not served here.
 * One instance per process, kept in memory only (nothing is saved to disk, so a new process
 * starts signed out). signInWithCredential succeeds when the credential carries a non-empty id
 * token: the current user is set before the task completes, so its listeners already see it.
 * Otherwise the task fails with a FirebaseException and the current user is left unchanged.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.idToken == null || credential.idToken.isEmpty()) {
            return Tasks.forException(new FirebaseException("The credential carries no id token."));
        }
        currentUser = new FirebaseUser();
        AuthResult result = new AuthResult() {
        };
        return Tasks.forResult(result);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
