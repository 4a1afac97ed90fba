package app.downloader;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

/*helper class for performing a google sign in and connecting authentication to firebase*/
public final class GoogleSignInHelper{
	/**
	 * This must be set before handleSignInResult reaches a token, or that method throws.
	 */
	public static FirebaseAuth auth;
	
	/*build the sign in options that request an id token for the web client*/
	public static final GoogleSignInOptions buildSignInOptions(){
		// Starts from the default options. The client id must not be empty, and any id already in
		// the defaults must match it. requestEmail adds the email scope; build drops the games-lite
		// scope when the games scope is present, and always adds the openid scope because the id
		// token is requested for the fixed web client id.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		                                  .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
		                                  .requestEmail()
		                                  .build();
		Intrinsics.checkExpressionValueIsNotNull(gso, "GoogleSignInOptions.Buil\u2026il()\n            .build()");
		return gso;
	}
	
	/*read the sign in result and use its id token to sign in to firebase*/
	public static final void handleSignInResult(Intent intent, Function0<Unit> fail, Function1<? super FirebaseUser, Unit> success){
		// A missing intent counts as a failed status with no account.
		// Success needs both a successful status and an account. Otherwise the task fails with the
		// status as its exception.
		Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
		try{
			// On a failed task this throws the typed exception, which the catch turns into a call
			// to fail.
			GoogleSignInAccount signedIn = completedTask.getResult(ApiException.class);
			if(signedIn != null){
				Intrinsics.checkExpressionValueIsNotNull(signedIn, "task.getResult(ApiException::class.java)!!");
				
				String idToken = signedIn.getIdToken();
				if(idToken != null){
					Intrinsics.checkExpressionValueIsNotNull(idToken, "account.idToken!!");
					                     
					if (auth != null) {
						AuthCredential googleCred = GoogleAuthProvider.getCredential(idToken, null);
						Intrinsics.checkExpressionValueIsNotNull(googleCred, "GoogleAuthProvider.getCredential(idToken, null)");
						Task authResult = auth.signInWithCredential(googleCred);
						AuthResultListener listener = new AuthResultListener<>(success, auth, fail);
						Objects.requireNonNull(authResult);
						// The listener later calls success or fail from the Firebase sign-in
						// result.
						authResult.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
						return;
					}
					// A null result, token or auth throws here instead of calling fail.
					Intrinsics.throwUninitializedPropertyAccessException("auth");
					
					throw null;
				}
				Intrinsics.throwNpe();
				
				throw null;
			}
			Intrinsics.throwNpe();
			
			throw null;
		}catch(ApiException e){
			e.printStackTrace();
			fail.invoke();
		}
	}
}
