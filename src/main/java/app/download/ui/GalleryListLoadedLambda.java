package app.download.ui;

import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model.GalleryInfo;
import app.gallery.adapter.GalleryAdapter;
import app.download.util.CoroutineUtils;

import com.solrora.a500pxdownloader.R;

import java.util.List;

/**
 * Callback for a finished page of galleries; the same flow as the profile list.
 */
public final class GalleryListLoadedLambda extends i.q.c.j_2 implements i.q.b.p<Boolean, List<? extends GalleryInfo>, i.k_2> {

    public final GalleryListFragment galleryFragment;

    @Override
    public Object e(Object o, Object o2) {
        ProgressBar progressBar;
        GalleryAdapter galleryAdapter;
        boolean loadCompleted = (Boolean) o;
        List<GalleryInfo> galleryInfoList = (List<GalleryInfo>) o2;
        if (galleryInfoList == null) {
            i.q.c.i_2.e("galleryInfoList");
            throw null;
        }
        progressBar = (ProgressBar) this.galleryFragment.findCachedViewById(R.id.gallery_progress);
        i.q.c.i_2.b(progressBar, "gallery_progress");
        // Hidden on both outcomes, so the spinner never outlives the request.
        CoroutineUtils.hide(progressBar);
        if (loadCompleted) {
            GalleryListFragment fragment = this.galleryFragment;
            // Appended so earlier pages are kept.
            fragment.galleries.addAll(galleryInfoList);
            galleryAdapter = fragment.adapter;
            // Unlike the profile callback, the adapter is used without a null check.
            galleryAdapter.loading = false;
            galleryAdapter.footerVisible = false;
            galleryAdapter.footerMessage = null;
            galleryAdapter.a_4.b();
        } else {
            Fragment fragment = this.galleryFragment;
            String msg = fragment.getString(R.string.something_went_wrong);
            i.q.c.i_2.b(msg, "getString(R.string.something_went_wrong)");
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(fragment.requireContext(), msg, 1).show();
            galleryAdapter = this.galleryFragment.adapter;
            galleryAdapter.loading = false;
            galleryAdapter.footerVisible = false;
            galleryAdapter.footerMessage = null;
        }
        return i.k_2.a;
    }

    public GalleryListLoadedLambda(GalleryListFragment galleryFragment) {
        super(2);
        this.galleryFragment = galleryFragment;
    }
}
