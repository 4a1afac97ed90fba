/*
 * Coroutine body that collects the image ids of the given ImageInfo list, asks DownloadCache which
 * of them are already downloaded, and adds those ids to the fragment's downloadedIds. create
 * builds a fresh copy bound to a scope. invoke builds that copy and runs its body directly with
 * Unit.
 */
package app.download.ui;

import app.model.ImageInfo;
import app.downloader.DownloadCache;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.List;

@DebugMetadata(c = "com.solrora.a500pxdownloader.ui.PopularImagesFragment$checkDownloaded$1", f = "PopularImagesFragment.kt", l = {}, m = "invokeSuspend")
public final class CheckDownloadedTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public CoroutineScope scope;

    public final PopularImagesFragment fragment;

    public final List items;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        if (completion == null) {
            Intrinsics.checkNotNullParameter(completion, "completion");
            throw null;
        } else {
            // Creating a new instance on each call keeps each run's scope separate while reusing
            // the same fragment and item list.
            CheckDownloadedTask mainCheckDownloadedTask = new CheckDownloadedTask(fragment, items, completion);
            mainCheckDownloadedTask.scope = (CoroutineScope) value;

            return (Continuation<Unit>) (Continuation) mainCheckDownloadedTask;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // collectionSizeOrDefault uses the list size as the capacity, and falls back to 10 only
        // for an iterable that is not a collection.
        ArrayList<Long> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (ImageInfo item : (List<ImageInfo>) items) {
            ids.add(item.imageId);
        }
        // filterDownloaded runs on whatever thread executes this coroutine, so downloadedIds is
        // also changed on that thread.
        fragment.downloadedIds.addAll(DownloadCache.filterDownloaded(ids));

        return Unit.INSTANCE;
    }

    public CheckDownloadedTask(PopularImagesFragment fragment, List items, Continuation completion) {
        super(2, completion);
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        return ((CheckDownloadedTask) (Object) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
