package app.downloader;

import android.accounts.Account;
import android.content.Intent;

import b.e.a.a.b.a.e.c.h_2;
import b.e.a.a.l.b0;
import b.e.a.a.l.g_2;
import b.e.c.p.p;
import b.e.c.p.s;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import i.k_2;
import i.q.b.l;
import i.q.c.i_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/*helper class for performing a google sign in and connecting authentication to firebase*/
public final class GoogleSignInHelper{
	/**
	 * This must be set before handleSignInResult reaches a token, or that method throws.
	 */
	public static FirebaseAuth auth;
	
	/*build the sign in options that request an id token for the web client*/
	public static final GoogleSignInOptions buildSignInOptions(){
		// Starts from the default options and copies each field, as a builder would.
		GoogleSignInOptions optionsBuilder = GoogleSignInOptions.u;
		new HashSet<>();
		new HashMap<>();
		Objects.requireNonNull(optionsBuilder, "null reference");
		Set scopes = new HashSet<>(optionsBuilder.g);
		boolean serverAuthCodeRequested = optionsBuilder.j;
		boolean forceCodeForRefreshToken = optionsBuilder.k;
		String serverClientId = optionsBuilder.l;
		Account account = optionsBuilder.h;
		String hostedDomain = optionsBuilder.m;
		Map<Integer, b.e.a.a.b.a.e.c.a> extensions = GoogleSignInOptions.E(optionsBuilder.n);
		String logSessionId = optionsBuilder.o;
		// The client id must not be empty, and any id already in the defaults must match it.
		b.e.a.a.c.a.g("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
		b.e.a.a.c.a.d(serverClientId == null || serverClientId.equals("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"),
		              "two different server client ids provided");
		scopes.add(GoogleSignInOptions.q);
		// When scope t is present, scope s is removed.
		if(scopes.contains(GoogleSignInOptions.t)){
			Scope liteScope = GoogleSignInOptions.s;
			if(scopes.contains(liteScope)){
				scopes.remove(liteScope);
			}
		}
		// Scopes cannot be empty after the add above, so this condition always holds and r is
		// always added.
		if(account == null || !scopes.isEmpty()){
			scopes.add(GoogleSignInOptions.r);
		}
		// Builds version 3 with the id token requested (the true flag) for the fixed web client
		// id.
		GoogleSignInOptions gso = new GoogleSignInOptions(3,
		                                                  new ArrayList<>(scopes),
		                                                  account, true,
		                                                  serverAuthCodeRequested,
		                                                  forceCodeForRefreshToken,
		                                                  "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com",
		                                                  hostedDomain,
		                                                  extensions,
		                                                  logSessionId);
		i_2.b(gso, "GoogleSignInOptions.Buil\u2026il()\n            .build()");
		return gso;
	}
	
	/*read the sign in result and use its id token to sign in to firebase*/
	public static final void handleSignInResult(Intent intent, i.q.b.a<k_2> fail, l<? super p, k_2> success){
		b.e.a.a.d.o.a logger = h_2.a;
		b.e.a.a.b.a.e.b_2 result;
		// A missing intent counts as a failed status with no account.
		if(intent == null){
			result = new b.e.a.a.b.a.e.b_2(null, Status.l);
		}else{
			Status status = (Status)intent.getParcelableExtra("googleSignInStatus");
			GoogleSignInAccount intentAccount = (GoogleSignInAccount)intent.getParcelableExtra("googleSignInAccount");
			if(intentAccount == null){
				result = new b.e.a.a.b.a.e.b_2(null, status == null ? Status.l : status);
			}else{
				result = new b.e.a.a.b.a.e.b_2(intentAccount, Status.j);
			}
		}
		GoogleSignInAccount account = result.g;
		// Success needs both a successful status and an account. Otherwise the task fails with the
		// status as its exception.
		g_2 completedTask = result.f.D() && account != null ? b.e.a.a.c.a.w(account) :
		                    b.e.a.a.c.a.v(b.e.a.a.c.a.x(result.f));
		try{
			// On a failed task this throws the typed exception, which the catch turns into a call
			// to fail.
			Object object = completedTask.i(b.e.a.a.d.m.b_2.class);
			if(object != null){
				i_2.b(object, "task.getResult(ApiException::class.java)!!");
				GoogleSignInAccount signedIn = (GoogleSignInAccount)object;
				
				String idToken = signedIn.h;
				if(idToken != null){
					i_2.b(idToken, "account.idToken!!");
					                     
					if (auth != null) {
						s googleCred = new s(idToken, null);
						i_2.b(googleCred, "GoogleAuthProvider.getCredential(idToken, null)");
						g_2<Object> authResult = auth.d(googleCred);
						AuthResultListener listener = new AuthResultListener<>(success, auth, fail);
						b0 authTask = (b0)authResult;
						Objects.requireNonNull(authTask);
						// The listener later calls success or fail from the Firebase sign-in
						// result.
						authTask.b(b.e.a.a.l.i_2.a, listener);
						return;
					}
					// A null result, token or auth throws here instead of calling fail.
					i_2.f("auth");
					
					throw null;
				}
				i_2.d();
				
				throw null;
			}
			i_2.d();
			
			throw null;
		}catch(b.e.a.a.d.m.b_2 e){
			e.printStackTrace();
			fail.a();
		}
	}
}
