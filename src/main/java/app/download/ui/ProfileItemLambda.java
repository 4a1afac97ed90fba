package app.download.ui;

import app.model.UserInfo;

/**
 * Moves the selected position and profile onto the fragment's handler, so the result is handled in
 * a later message, not inside the caller.
 */
public final class ProfileItemLambda extends i.q.c.j_2 implements i.q.b.p<Integer, UserInfo, i.k_2> {

    public final ProfileInputFragment profileFragment;

    @Override
    public Object e(Object o, Object o2) {
        int position = ((Number) o).intValue();
        UserInfo profile = (UserInfo) o2;
        profileFragment.handler.post(new ProfileResultRunnable(this, position, profile));
        return i.k_2.a;
    }

    public ProfileItemLambda(ProfileInputFragment profileFragment) {
        super(2);
        this.profileFragment = profileFragment;
    }
}
