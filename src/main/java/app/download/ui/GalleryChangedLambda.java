package app.download.ui;

import app.model.GalleryInfo;

/**
 * Posts the chosen gallery and its position through the main handler, so handling runs after the
 * current call returns.
 */
public final class GalleryChangedLambda extends i.q.c.j_2 implements i.q.b.p<Integer, GalleryInfo, i.k_2> {

    public final GalleryInputFragment galleryFragment;

    @Override
    public Object e(Object o, Object o2) {
        int position = ((Number) o).intValue();
        GalleryInfo gallery = (GalleryInfo) o2;
        galleryFragment.mainHandler.post(new GalleryResultRunnable(this, position, gallery));
        return i.k_2.a;
    }

    public GalleryChangedLambda(GalleryInputFragment galleryFragment) {
        super(2);
        this.galleryFragment = galleryFragment;
    }
}
