/*
 * Handles the end of a profile list load by hiding the spinner. On success it appends the profiles
 * to the fragment's list and redraws the adapter, and on failure it shows a toast. In both cases
 * the adapter's loading flag is cleared and its load-more row and callback are removed, so no
 * further page is requested from this result.
 */
package app.download.ui;

import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model.UserInfo;
import app.gallery.adapter.ProfileAdapter;
import app.download.util.ViewUtils;

import com.solrora.a500pxdownloader.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProfileListLoadedLambda extends Lambda<Unit> implements Function2<Boolean, List<? extends UserInfo>, Unit> {

    public final ProfileListFragment profileFragment;

    @Override
    public Unit invoke(Boolean loadCompleted, List<? extends UserInfo> profileInfoList) {
        ProgressBar progressBar;
        ProfileAdapter profileAdapter;
        ProfileListFragment profileListFragment;
        // A null list throws before any view changes, even when the load failed.
        if (profileInfoList == null) {
            Intrinsics.checkNotNullParameter(profileInfoList, "profileInfoList");
            throw null;
        }
        progressBar = (ProgressBar) this.profileFragment.findCachedViewById(R.id.profile_progress);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "profile_progress");
        ViewUtils.hide(progressBar);
        if (loadCompleted) {
            profileListFragment = this.profileFragment;
            profileListFragment.profiles.addAll(profileInfoList);
            profileAdapter = profileListFragment.adapter;
            // If the adapter has not been set yet, an uninitialized-property exception is thrown
            // rather than touching the list view.
            if (profileAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            profileAdapter.isLoading = false;
            profileAdapter.showLoadMore = false;
            profileAdapter.loadMoreCallback = null;
            // Only success notifies the adapter, since only then did the backing list change.
            profileAdapter.notifyDataSetChanged();
        } else {
            Fragment fragment = this.profileFragment;
            String msg = fragment.getString(R.string.something_went_wrong);
            Intrinsics.checkExpressionValueIsNotNull(msg, "getString(R.string.something_went_wrong)");
            Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_LONG).show();
            // The failure path checks the adapter the same way, so a failed load before setup also
            // throws.
            profileAdapter = this.profileFragment.adapter;
            if (profileAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            profileAdapter.isLoading = false;
            profileAdapter.showLoadMore = false;
            profileAdapter.loadMoreCallback = null;
        }
        return Unit.INSTANCE;
    }

    public ProfileListLoadedLambda(ProfileListFragment profileFragment) {
        super(2);
        this.profileFragment = profileFragment;
    }
}
