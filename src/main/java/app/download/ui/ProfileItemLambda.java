package app.download.ui;

import app.model.UserInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Moves the result code and profile onto the fragment's handler, so the result is handled in
 * a later message, not inside the caller.
 */
public final class ProfileItemLambda extends Lambda<Unit> implements Function2<Integer, UserInfo, Unit> {

    public final ProfileInputFragment profileFragment;

    @Override
    public Unit invoke(Integer resultCode, UserInfo profile) {
        profileFragment.handler.post(new ProfileResultRunnable(this, resultCode, profile));
        return Unit.INSTANCE;
    }

    public ProfileItemLambda(ProfileInputFragment profileFragment) {
        super(2);
        this.profileFragment = profileFragment;
    }
}
