/*
 * Shows or hides the most recent profile once its lookup ends, and hides the spinner in both
 * outcomes. On success the recent profile card is made visible and its name text is set to the
 * profile's full name. Its view-all button and item are then given click listeners. On failure the
 * card is hidden.
 */
package app.download.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.UserInfo;
import app.download.util.ViewUtils;

import com.google.android.material.button.MaterialButton;
import com.solrora.a500pxdownloader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProfileRecentLambda extends Lambda<Unit> implements Function2<Boolean, UserInfo, Unit> {

    public final ProfileInputFragment profileFragment;

    @Override
    public Unit invoke(Boolean loadCompleted, UserInfo profile) {
        ProgressBar progressBar = (ProgressBar) profileFragment.findCachedViewById(R.id.profile_recent_loader);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "profile_recent_loader");
        ViewUtils.hide(progressBar);
        if (loadCompleted) {
            TextView textView;
            // A successful result needs a profile; a null one throws IllegalArgumentException
            // before the card is shown.
            if(profile == null) throw new IllegalArgumentException("Required value was null.".toString());
            LinearLayout recentProfileView = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            Intrinsics.checkExpressionValueIsNotNull(recentProfileView, "recent_profile_view");
            ViewUtils.show(recentProfileView);
            // Child views are found inside the card returned by a fresh cached lookup of the same
            // id.
            View view = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            Intrinsics.checkExpressionValueIsNotNull(view, "recent_profile_view");
            textView = (TextView) view.findViewById(R.id.profile_name_text);
            Intrinsics.checkExpressionValueIsNotNull(textView, "recent_profile_view.profile_name_text");
            textView.setText(profile.fullName);
            View buttonParent = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            Intrinsics.checkExpressionValueIsNotNull(buttonParent, "recent_profile_view");
            MaterialButton materialButton = (MaterialButton) buttonParent.findViewById(R.id.view_all_profile_button);
            // The view-all listener holds this lambda, which reaches the fragment through its
            // field.
            materialButton.setOnClickListener(new ProfileListOpenListener(this));
            View button = profileFragment.findCachedViewById(R.id.profile_recent_item);
            // The click listener keeps this profile, so it acts on the profile displayed here.
            button.setOnClickListener(new ProfileItemClickListener(this, profile));
        } else {
            // Failure only hides the card; listeners from an earlier success remain set.
            LinearLayout recentProfileView = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            Intrinsics.checkExpressionValueIsNotNull(recentProfileView, "recent_profile_view");
            ViewUtils.hide(recentProfileView);
        }
        return Unit.INSTANCE;
    }

    public ProfileRecentLambda(ProfileInputFragment profileFragment) {
        super(2);
        this.profileFragment = profileFragment;
    }
}
