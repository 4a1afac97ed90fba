package app.datastore;

import app.download.coroutine.CoroutineUtils;

import app.model.GalleryInfo;

import com.solrora.a500pxdownloader.App;

import e.a.t;

import i.p.b_2;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Coroutine body that adds or replaces one gallery entry in gallery_info.json.
 */
@DebugMetadata(m = "invokeSuspend", c = "com.solrora.a500pxdownloader.datastore.DataStore$updateGalleryInfo$1", f = "DataStore.kt", l = {})
public final class UpdateGalleryInfo extends SuspendLambda implements Function2<t, Continuation<? super Unit>, Object> {
    public t p$;
    public final GalleryInfo galleryInfo;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        UpdateGalleryInfo updateGalleryInfo = new UpdateGalleryInfo(this.galleryInfo, completion);
        updateGalleryInfo.p$ = (t) value;
        return (Continuation<Unit>) (Continuation) updateGalleryInfo;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((UpdateGalleryInfo) (Object) create(value, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            CoroutineUtils.throwOnFailure($result);
            StringBuilder sb = new StringBuilder();
            sb.append(App.getContext().getFilesDir().getPath()).append(File.separator).append("gallery_info.json");
            String file = sb.toString();
            File it = new File(file);
            // The file is seeded with "{}" so the JSON parse below never meets an empty file.
            if (!it.exists()) {
                it.createNewFile();
                String emptyJson = new JSONObject().toString();
                b_2.c(it, emptyJson, null, 2);
            }
            String content = b_2.b(it, null, 1);
            // Galleries are stored as a JSON map keyed by gallery id
            JSONObject jsonObject = new JSONObject(content);
            // Keying by gallery id makes repeat saves of a gallery overwrite its entry.
            String valueOf = String.valueOf(this.galleryInfo.id);
            GalleryInfo it2 = this.galleryInfo;
            JSONObject galleryJson = new JSONObject().put("gallery_id", it2.id).put("gallery_name", it2.name)
                    .put("gallery_at", it2.createdAt).put("nsfw", it2.isNsfwProgressBar).put("items_count", it2.itemsCount);
            // The entry goes in as a JSON string, so readers must parse each value again.
            jsonObject.put(valueOf, galleryJson.toString());
            String jSONObject2 = jsonObject.toString();
            // The whole map is rewritten each time; concurrent updates can overwrite each other.
            b_2.c(it, jSONObject2, null, 2);
            return Unit.INSTANCE;
        } catch (Throwable undeclared$) {
            // Checked I/O and JSON exceptions escape unwrapped to the coroutine's caller.
            throw rethrow$(undeclared$);
        }
    }

    public UpdateGalleryInfo(GalleryInfo galleryInfo, Continuation completion) {
        super(2, completion);
        this.galleryInfo = galleryInfo;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
