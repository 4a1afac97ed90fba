package app.download.ui;

import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model.UserInfo;
import app.gallery.adapter.ProfileAdapter;
import app.download.util.CoroutineUtils;

import com.solrora.a500pxdownloader.R;

import java.util.List;

/**
 * Callback run when a page of profiles finishes loading; the first argument says whether the load
 * succeeded, the second holds the profiles.
 */
public final class ProfileListLoadedLambda extends i.q.c.j_2 implements i.q.b.p<Boolean, List<? extends UserInfo>, i.k_2> {

    public final ProfileListFragment profileFragment;

    @Override
    public Object e(Object o, Object o2) {
        ProgressBar progressBar;
        ProfileAdapter profileAdapter;
        ProfileListFragment profileListFragment;
        boolean loadCompleted = (Boolean) o;
        List<UserInfo> profileInfoList = (List<UserInfo>) o2;
        // A null list is rejected before any view is touched, even on the failure path.
        if (profileInfoList == null) {
            i.q.c.i_2.e("profileInfoList");
            throw null;
        }
        // The spinner is hidden on both outcomes, so it never stays visible after a load attempt
        // ends.
        progressBar = (ProgressBar) this.profileFragment.findCachedViewById(R.id.profile_progress);
        i.q.c.i_2.b(progressBar, "profile_progress");
        CoroutineUtils.hide(progressBar);
        if (loadCompleted) {
            profileListFragment = this.profileFragment;
            // Profiles are appended, not replaced, so earlier pages stay in the list.
            profileListFragment.profiles.addAll(profileInfoList);
            profileAdapter = profileListFragment.adapter;
            if (profileAdapter == null) {
                i.q.c.i_2.f("adapter");
                throw null;
            }
            profileAdapter.loading = false;
            profileAdapter.footerVisible = false;
            profileAdapter.footerMessage = null;
            // Only the success path notifies the adapter; on failure no rows changed.
            profileAdapter.a_4.b();
        } else {
            Fragment fragment = this.profileFragment;
            String msg = fragment.getString(R.string.something_went_wrong);
            i.q.c.i_2.b(msg, "getString(R.string.something_went_wrong)");
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(fragment.requireContext(), msg, 1).show();
            profileAdapter = this.profileFragment.adapter;
            if (profileAdapter == null) {
                i.q.c.i_2.f("adapter");
                throw null;
            }
            // Clearing loading lets a later scroll retry the page.
            profileAdapter.loading = false;
            profileAdapter.footerVisible = false;
            profileAdapter.footerMessage = null;
        }
        return i.k_2.a;
    }

    public ProfileListLoadedLambda(ProfileListFragment profileFragment) {
        super(2);
        this.profileFragment = profileFragment;
    }
}
