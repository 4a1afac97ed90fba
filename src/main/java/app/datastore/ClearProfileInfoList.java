/*
 * Empties the profile store, profile_info.json in the app's files directory, which AddProfileInfo
 * fills. It runs as a coroutine body that never suspends. create binds a fresh instance to the
 * given scope, and invoke runs its invokeSuspend at once with Unit, so throwOnFailure does not
 * throw.
 */
package app.datastore;

import com.solrora.a500pxdownloader.App;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

@DebugMetadata(m = "invokeSuspend", c = "com.solrora.a500pxdownloader.datastore.DataStore$clearProfileInfoList$1", f = "DataStore.kt", l = {})
public final class ClearProfileInfoList extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public CoroutineScope p$;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        ClearProfileInfoList clearProfileInfoList = new ClearProfileInfoList(completion);
        clearProfileInfoList.p$ = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) clearProfileInfoList;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        return ((ClearProfileInfoList) (Object) create(value, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        StringBuilder sb = new StringBuilder();
        sb.append(App.getContext().getFilesDir().getPath()).append(File.separator).append("profile_info.json");
        String file = sb.toString();
        File it = new File(file);
        // An existing store is reset to an empty JSON object
        if (it.exists()) {
            String emptyJson = new JSONObject().toString();
            FilesKt.writeText(it, emptyJson, Charsets.UTF_8);
        }
        return Unit.INSTANCE;
    }

    public ClearProfileInfoList(Continuation completion) {
        // The arity 2 matches Function2's two arguments: the scope and the continuation.
        super(2, completion);
    }
}
