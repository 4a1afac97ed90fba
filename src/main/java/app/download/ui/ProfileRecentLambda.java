package app.download.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.UserInfo;
import app.download.util.CoroutineUtils;

import com.google.android.material.button.MaterialButton;
import com.solrora.a500pxdownloader.R;

/**
 * Shows or hides the most recent profile card once its lookup ends.
 */
public final class ProfileRecentLambda extends i.q.c.j_2 implements i.q.b.p<Boolean, UserInfo, i.k_2> {

    public final ProfileInputFragment profileFragment;

    @Override
    public Object e(Object o, Object o2) {
        boolean loadCompleted = ((Boolean) o);
        UserInfo profile = ((UserInfo) o2);
        ProgressBar progressBar = (ProgressBar) profileFragment.findCachedViewById(R.id.profile_recent_loader);
        i.q.c.i_2.b(progressBar, "profile_recent_loader");
        // The loader is hidden whatever the outcome.
        CoroutineUtils.hide(progressBar);
        if (loadCompleted) {
            TextView textView;
            // Success must carry a profile; a null one throws rather than showing an empty card.
            if(profile == null) throw new IllegalArgumentException("Required value was null.".toString());
            LinearLayout recent_profile_view = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            i.q.c.i_2.b(recent_profile_view, "recent_profile_view");
            CoroutineUtils.show(recent_profile_view);
            View view = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            i.q.c.i_2.b(view, "recent_profile_view");
            textView = (TextView) view.findViewById(R.id.profile_name_text);
            i.q.c.i_2.b(textView, "recent_profile_view.profile_name_text");
            textView.setText(profile.fullName);
            View buttonParent = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            i.q.c.i_2.b(buttonParent, "recent_profile_view");
            MaterialButton materialButton = (MaterialButton) buttonParent.findViewById(R.id.view_all_profile_button);
            // Both listeners are set on every successful load, replacing earlier ones.
            materialButton.setOnClickListener(new ProfileListOpenListener(this));
            View button = profileFragment.findCachedViewById(R.id.profile_recent_item);
            button.setOnClickListener(new ProfileItemClickListener(this, profile));
        } else {
            LinearLayout recent_profile_view = (LinearLayout) profileFragment.findCachedViewById(R.id.recent_profile_view);
            i.q.c.i_2.b(recent_profile_view, "recent_profile_view");
            // On failure the card is hidden, not left showing stale data.
            CoroutineUtils.hide(recent_profile_view);
        }
        return i.k_2.a;
    }

    public ProfileRecentLambda(ProfileInputFragment profileFragment) {
        super(2);
        this.profileFragment = profileFragment;
    }
}
