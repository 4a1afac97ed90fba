package app.download.ui;

import app.model.GalleryInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Posts the looked-up gallery and its result code through the main handler, so handling runs after the
 * current call returns.
 */
public final class GalleryChangedLambda extends Lambda<Unit> implements Function2<Integer, GalleryInfo, Unit> {

    public final GalleryInputFragment galleryFragment;

    @Override
    public Unit invoke(Integer resultCode, GalleryInfo gallery) {
        galleryFragment.mainHandler.post(new GalleryResultRunnable(this, resultCode, gallery));
        return Unit.INSTANCE;
    }

    public GalleryChangedLambda(GalleryInputFragment galleryFragment) {
        super(2);
        this.galleryFragment = galleryFragment;
    }
}
