/*
 * Adds or replaces one user's profile in a JSON file, profile_info.json in the app's files
 * directory, as a coroutine body that never suspends. The UserInfo is captured at construction.
 * create copies it into a fresh instance bound to a scope, and invoke runs that instance's
 * invokeSuspend at once with Unit, which passes the throwOnFailure check. The body reads the whole
 * file, changes one entry and writes the whole file back.
 */
package app.datastore;

import app.model.UserInfo;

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

@DebugMetadata(c = "com.solrora.a500pxdownloader.datastore.DataStore$addProfileInfo$1", f = "DataStore.kt", l = {}, m = "invokeSuspend")
public final class AddProfileInfo extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public CoroutineScope p$;
    public final UserInfo profileInfo;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        AddProfileInfo addProfileInfo = new AddProfileInfo(this.profileInfo, completion);
        addProfileInfo.p$ = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) addProfileInfo;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            ResultKt.throwOnFailure($result);
            StringBuilder append = new StringBuilder().append(App.getContext().getFilesDir().getPath()).append(File.separator).append("profile_info.json");
            String filePath = append.toString();
            File file = new File(filePath);
            // A missing file is created holding an empty JSON object, so the read and parse below
            // always find a file. An existing file that holds malformed JSON makes the JSONObject
            // constructor throw, and the file is left unchanged.
            if (!file.exists()) {
                file.createNewFile();
                String emptyJson = new JSONObject().toString();
                FilesKt.writeText(file, emptyJson, Charsets.UTF_8);
            }
            String content = FilesKt.readText(file, Charsets.UTF_8);
            // Profiles are stored as a JSON map keyed by profile id
            JSONObject profiles = new JSONObject(content);
            // The key is the decimal text of userId, so saving user 42 twice replaces the entry
            // under "42" rather than adding a second one.
            String key = String.valueOf(this.profileInfo.userId);
            UserInfo userInfo = this.profileInfo;
            // JSONObject.put with a null value removes that key, so any null field is absent from
            // the entry rather than stored as null.
            JSONObject profileJson = new JSONObject().put("profile_id", userInfo.userId).put("profile_username", userInfo.username)
                    .put("profile_full_name", userInfo.fullName).put("items_count", userInfo.photosCount).put("profile_avatar", userInfo.avatarUrl)
                    .put("profile_cover", userInfo.coverUrl);
            // The entry is stored as the text of profileJson, not as a nested object, so the value
            // under "42" is a string that a reader must parse again.
            profiles.put(key, profileJson.toString());
            String updatedJson = profiles.toString();
            FilesKt.writeText(file, updatedJson, Charsets.UTF_8);
            return Unit.INSTANCE;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public AddProfileInfo(UserInfo userInfo, Continuation completion) {
        super(2, completion);
        this.profileInfo = userInfo;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        return ((AddProfileInfo) (Object) create(value, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
