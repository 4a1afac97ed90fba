package app.download.ui;

import app.download.util.CoroutineUtils;

/**
 * Coroutine body that merges stored downloaded ids into the fragment's set.
 */
@i.n.j.a.e_2(c = "com.solrora.a500pxdownloader.ui.GreedoImagesFragment$checkDownloaded$1", f = "GreedoImagesFragment.kt", l = {}, m = "invokeSuspend")
public final class CheckDownloadedSuspend extends i.n.j.a.h_2 implements i.q.b.p<e.a.t, i.n.d<? super i.k_2>, Object> {

    public e.a.t scope;

    public final BaseImagesFragment fragment;

    @Override
    public final i.n.d<i.k_2> c(Object obj, i.n.d<?> dVar) {
        if (dVar == null) {
            i.q.c.i_2.e("completion");
            throw null;
        }
        // Each start gets a fresh instance tied to the same fragment and its completion.
        CheckDownloadedSuspend coroutine = new CheckDownloadedSuspend(fragment, dVar);
        coroutine.scope = (e.a.t) obj;
        return (i.n.d<i.k_2>) (i.n.d) coroutine;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        CheckDownloadedSuspend coroutine = (CheckDownloadedSuspend) (Object) c(obj, (i.n.d) obj2);
        i.k_2 unit = i.k_2.a;
        // Unit is never a failure, so this check always passes here.
        CoroutineUtils.throwOnFailure(unit);
        BaseImagesFragment target = coroutine.fragment;
        // addAll keeps ids that are already present; it does not reset the set.
        target.downloadedIds.addAll(target.loadDownloadedIds());
        return unit;
    }

    @Override
    public final Object g(Object $result) {
        // A failed resume result is rethrown before any work.
        CoroutineUtils.throwOnFailure($result);
        BaseImagesFragment target = fragment;
        target.downloadedIds.addAll(target.loadDownloadedIds());
        return i.k_2.a;
    }

    public CheckDownloadedSuspend(BaseImagesFragment fragment, i.n.d completion) {
        super(2, completion);
        this.fragment = fragment;
    }
}
