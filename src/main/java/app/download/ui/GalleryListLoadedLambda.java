/*
 * Handles the end of a gallery list load by hiding the progress bar. On success it appends the
 * galleries to the fragment's list and redraws the adapter, and on failure it shows a toast. In
 * both cases the adapter's loading flag is cleared and its load-more row and callback are dropped,
 * so this result ends paging for the list.
 */
package app.download.ui;

import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model.GalleryInfo;
import app.gallery.adapter.GalleryAdapter;
import app.download.util.ViewUtils;

import com.solrora.a500pxdownloader.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GalleryListLoadedLambda extends Lambda<Unit> implements Function2<Boolean, List<? extends GalleryInfo>, Unit> {

    public final GalleryListFragment galleryFragment;

    @Override
    public Unit invoke(Boolean loadCompleted, List<? extends GalleryInfo> galleryInfoList) {
        ProgressBar progressBar;
        GalleryAdapter galleryAdapter;
        // A null list is rejected with an exception, even on the failure path, before the progress
        // bar is touched.
        if (galleryInfoList == null) {
            Intrinsics.checkNotNullParameter(galleryInfoList, "galleryInfoList");
            throw null;
        }
        progressBar = (ProgressBar) this.galleryFragment.requireView().findViewById(R.id.gallery_progress);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "gallery_progress");
        // Hidden before branching so that both outcomes remove the spinner.
        ViewUtils.hide(progressBar);
        if (loadCompleted) {
            GalleryListFragment fragment = this.galleryFragment;
            fragment.galleries.addAll(galleryInfoList);
            galleryAdapter = fragment.adapter;
            galleryAdapter.isLoading = false;
            galleryAdapter.showLoadMore = false;
            galleryAdapter.loadMoreCallback = null;
            // Only the success path notifies the adapter, because only then did the backing list
            // change.
            galleryAdapter.notifyDataSetChanged();
        } else {
            Fragment fragment = this.galleryFragment;
            String msg = fragment.getString(R.string.something_went_wrong);
            Intrinsics.checkExpressionValueIsNotNull(msg, "getString(R.string.something_went_wrong)");
            Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_LONG).show();
            galleryAdapter = this.galleryFragment.adapter;
            galleryAdapter.isLoading = false;
            galleryAdapter.showLoadMore = false;
            galleryAdapter.loadMoreCallback = null;
        }
        return Unit.INSTANCE;
    }

    public GalleryListLoadedLambda(GalleryListFragment galleryFragment) {
        super(2);
        this.galleryFragment = galleryFragment;
    }
}
