package app.datastore;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Owner of DataStore's last init steps, SaveVersion and SetLoadingFalse: the result they set on
 * liveData reaches the caller's callback. Made on the main thread, as observeForever needs.
 */
public final class InitCallback {
    public final MutableLiveData<Boolean> liveData = new MutableLiveData<>();

    public InitCallback(Function1<? super Boolean, Unit> callback) {
        liveData.observeForever(callback::invoke);
    }
}
