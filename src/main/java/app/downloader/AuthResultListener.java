package app.downloader;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/*this class will respond to the result of the firebaseauth attempt*/
public final class AuthResultListener<TResult> implements OnCompleteListener<Object>{
	public final Function1 onSuccess;
	public final FirebaseAuth auth;
	public final Function0 onFailure;
	
	@Override
	public final void onComplete(Task<Object> task){
		// A null task throws before either callback runs.
		if(task == null){
			Intrinsics.checkNotNullParameter(task, "task");
			throw null;
		}
		// Exactly one callback runs per result. Success receives the auth object's current user, and
		// failure takes no argument.
		if(task.isSuccessful()){
			onSuccess.invoke(auth.getCurrentUser());
		}else{
			onFailure.invoke();
		}
	}
	
	public AuthResultListener(Function1 onSuccess, FirebaseAuth auth, Function0 onFailure){
		this.onSuccess = onSuccess;
		this.auth = auth;
		this.onFailure = onFailure;
	}
}
