/*
 * Coroutine body that marks image ids as downloaded by adding everything getImageIds() returns to
 * the fragment's downloadedIds. create builds a new copy bound to the same fragment and stores the
 * coroutine scope on it. invoke goes through create and then does the same work on that copy,
 * while invokeSuspend does it on this instance. The body has no suspension point, so each call
 * finishes in one step and returns Unit.
 */
package app.download.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.solrora.a500pxdownloader.ui.GreedoImagesFragment$checkDownloaded$1", f = "GreedoImagesFragment.kt", l = {}, m = "invokeSuspend")
public final class CheckDownloadedSuspend extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public CoroutineScope scope;

    public final BaseImagesFragment fragment;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // A null completion is rejected with an exception before any copy is made.
        if (completion == null) {
            Intrinsics.checkNotNullParameter(completion, "completion");
            throw null;
        }
        CheckDownloadedSuspend coroutine = new CheckDownloadedSuspend(fragment, completion);
        coroutine.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) coroutine;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        CheckDownloadedSuspend coroutine = (CheckDownloadedSuspend) (Object) create(value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        ResultKt.throwOnFailure(unit);
        BaseImagesFragment target = coroutine.fragment;
        target.downloadedIds.addAll(target.getImageIds());
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows if the coroutine was resumed with a failure, so ids are added only on a normal
        // result.
        ResultKt.throwOnFailure($result);
        BaseImagesFragment target = fragment;
        target.downloadedIds.addAll(target.getImageIds());
        return Unit.INSTANCE;
    }

    public CheckDownloadedSuspend(BaseImagesFragment fragment, Continuation completion) {
        super(2, completion);
        this.fragment = fragment;
    }
}
