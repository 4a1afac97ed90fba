/*
 * Completes a successful init as a coroutine body. It records the data version in the default
 * shared preferences, then signals success through the owner's liveData. create rebinds the
 * captured owner to a new scope, and invoke runs the body at once without suspending.
 */
package app.datastore;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.solrora.a500pxdownloader.App;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(m = "invokeSuspend", c = "com.solrora.a500pxdownloader.datastore.DataStore$getApiFileAndInit$1$2$1", f = "DataStore.kt", l = {})
public final class SaveVersion extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public CoroutineScope p$;
    public final InitCallback owner;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        SaveVersion saveVersion = new SaveVersion(this.owner, completion);
        saveVersion.p$ = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) saveVersion;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        return ((SaveVersion) (Object) create(value, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Context context = App.getContext();
        // The version is saved as the string "9", not as an int, so it must be read back with
        // getString.
        String version = String.valueOf(9);
        // Remembers the stored data version, then reports a successful init
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("version", version).apply();
        // postValue hands the value to the main thread, so this works from whatever thread runs
        // the coroutine. apply has already updated the in-memory preferences, though its disk
        // write may still be pending.
        this.owner.liveData.postValue(Boolean.TRUE);
        return Unit.INSTANCE;
    }

    public SaveVersion(InitCallback initCallback, Continuation completion) {
        super(2, completion);
        this.owner = initCallback;
    }
}
