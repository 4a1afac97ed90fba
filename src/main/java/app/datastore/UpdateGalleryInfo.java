/*
 * Adds or replaces one gallery's record in gallery_info.json in the app's files directory, as a
 * coroutine body that never suspends. The GalleryInfo is captured at construction. create copies
 * it into a fresh instance bound to a scope, and invoke runs that instance's invokeSuspend at
 * once. The body reads the whole file, changes one entry and writes it all back.
 * ClearGalleryInfoList empties the same file.
 */
package app.datastore;

import app.model.GalleryInfo;

import com.solrora.a500pxdownloader.App;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

@DebugMetadata(m = "invokeSuspend", c = "com.solrora.a500pxdownloader.datastore.DataStore$updateGalleryInfo$1", f = "DataStore.kt", l = {})
public final class UpdateGalleryInfo extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public CoroutineScope p$;
    public final GalleryInfo galleryInfo;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        UpdateGalleryInfo updateGalleryInfo = new UpdateGalleryInfo(this.galleryInfo, completion);
        updateGalleryInfo.p$ = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) updateGalleryInfo;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        return ((UpdateGalleryInfo) (Object) create(value, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            ResultKt.throwOnFailure($result);
            StringBuilder sb = new StringBuilder();
            sb.append(App.getContext().getFilesDir().getPath()).append(File.separator).append("gallery_info.json");
            String file = sb.toString();
            File it = new File(file);
            // A missing file is first given an empty JSON object so the parse below has a file to
            // read. A malformed existing file makes the JSONObject constructor throw, and the file
            // is not rewritten.
            if (!it.exists()) {
                it.createNewFile();
                String emptyJson = new JSONObject().toString();
                FilesKt.writeText(it, emptyJson, Charsets.UTF_8);
            }
            String content = FilesKt.readText(it, Charsets.UTF_8);
            // Galleries are stored as a JSON map keyed by gallery id
            JSONObject jsonObject = new JSONObject(content);
            // The key is the decimal text of galleryId, so updating gallery 7 again overwrites the
            // entry under "7" instead of adding another.
            String key = String.valueOf(this.galleryInfo.galleryId);
            GalleryInfo info = this.galleryInfo;
            // JSONObject.put removes the key when given null, so a null field is missing from the
            // entry rather than stored as null.
            JSONObject galleryJson = new JSONObject().put("gallery_id", info.galleryId).put("gallery_name", info.galleryName)
                    .put("gallery_at", info.galleryAt).put("nsfw", info.hasNsfw).put("items_count", info.itemsCount);
            // The value is the text of galleryJson rather than a nested object, so a reader must
            // parse each entry's string a second time.
            jsonObject.put(key, galleryJson.toString());
            String updatedJson = jsonObject.toString();
            FilesKt.writeText(it, updatedJson, Charsets.UTF_8);
            return Unit.INSTANCE;
        } catch (Throwable undeclared$) {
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
