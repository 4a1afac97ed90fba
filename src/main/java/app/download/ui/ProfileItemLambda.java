package app.download.ui;

import app.model.UserInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Moves the selected position and profile onto the fragment's handler, so the result is handled in
 * a later message, not inside the caller.
 */
public final class ProfileItemLambda extends Lambda<Unit> implements Function2<Integer, UserInfo, Unit> {

    public final ProfileInputFragment profileFragment;

    @Override
    public Unit invoke(Integer o, UserInfo o2) {
        int position = ((Number) o).intValue();
        UserInfo profile = (UserInfo) o2;
        profileFragment.handler.post(new ProfileResultRunnable(this, position, profile));
        return Unit.INSTANCE;
    }

    public ProfileItemLambda(ProfileInputFragment profileFragment) {
        super(2);
        this.profileFragment = profileFragment;
    }
}
