package app.download.ui;

import app.model.ImageInfo;
import app.download.storage.StorageUtils;
import app.download.util.Utils;

import e.a.t;

import i.k_2;
import i.n.d;
import i.n.j.a.e_2;
import i.n.j.a.h_2;
import i.q.b.p;
import i.q.c.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Coroutine that marks which of the given images already exist in storage.
 */
@e_2(c = "com.solrora.a500pxdownloader.ui.PopularImagesFragment$checkDownloaded$1", f = "PopularImagesFragment.kt", l = {}, m = "invokeSuspend")
public final class CheckDownloadedTask extends h_2 implements p<t, d<? super k_2>, Object> {
    public t scope;

    public final PopularImagesFragment fragment;

    public final List items;

    @Override
    public final d<k_2> c(Object value, d<?> completion) {
        if (completion == null) {
            i_2.e("completion");
            throw null;
        } else {
            CheckDownloadedTask mainCheckDownloadedTask = new CheckDownloadedTask(fragment, items, completion);
            mainCheckDownloadedTask.scope = (t) value;

            return (d<k_2>) (d) mainCheckDownloadedTask;
        }
    }

    @Override
    public final Object g(Object result) {
        Utils.throwOnFailure(result);
        // The initial capacity falls back to 10 when the size of items cannot be taken.
        ArrayList<Long> ids = new ArrayList<>(Utils.sizeOrDefault(items, 10));
        for (ImageInfo item : (List<ImageInfo>) items) {
            ids.add(item.imageId);
        }
        // The set is only added to, never cleared, so ids from earlier pages stay marked.
        fragment.downloadedIds.addAll(StorageUtils.filterDownloaded(ids));

        return k_2.a;
    }

    public CheckDownloadedTask(PopularImagesFragment fragment, List items, d completion) {
        super(2, completion);
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final Object e(Object value, Object completion) {
        return ((CheckDownloadedTask) (Object) c(value, (d) completion)).g(k_2.a);
    }
}
