/*
 * Posts false to the owner's liveData, the counterpart of SaveVersion posting true. It runs as a
 * coroutine body that never suspends. create rebinds the captured owner to a fresh scope, and
 * invoke runs the body at once with Unit.
 */
package app.datastore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(m = "invokeSuspend", c = "com.solrora.a500pxdownloader.datastore.DataStore$getApiFileAndInit$1$2$2", f = "DataStore.kt", l = {})
public final class SetLoadingFalse extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public CoroutineScope p$;
    public final InitCallback owner;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        SetLoadingFalse setLoadingFalse = new SetLoadingFalse(this.owner, completion);
        setLoadingFalse.p$ = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) setLoadingFalse;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        return ((SetLoadingFalse) (Object) create(value, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // postValue delivers the value on the main thread, so this can run on any dispatcher.
        // Unlike SaveVersion, nothing is written to the preferences here.
        this.owner.liveData.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }

    public SetLoadingFalse(InitCallback initCallback, Continuation completion) {
        super(2, completion);
        this.owner = initCallback;
    }
}
