package app.downloader;

import b.e.a.a.l.g_2;

import com.google.firebase.auth.FirebaseAuth;

import i.q.b.l;
import i.q.c.i_2;

/*this class will respond to the result of the firebaseauth attempt*/
public final class AuthResultListener<TResult> implements b.e.a.a.l.c<Object>{
	public final l onSuccess;
	public final FirebaseAuth auth;
	public final i.q.b.a onFailure;
	
	@Override
	public final void a(g_2<Object> task){
		// A null task throws before either callback runs.
		if(task == null){
			i_2.e("task");
			throw null;
		}
		// Exactly one callback runs per result. Success receives the auth object's f field, and
		// failure takes no argument.
		if(task.l()){
			onSuccess.j(auth.f);
		}else{
			onFailure.a();
		}
	}
	
	public AuthResultListener(l onSuccess, FirebaseAuth auth, i.q.b.a onFailure){
		this.onSuccess = onSuccess;
		this.auth = auth;
		this.onFailure = onFailure;
	}
}
