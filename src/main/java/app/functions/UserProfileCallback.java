/*
 * Turns a JSON user profile from an OkHttp response into a UserInfo and reports it through the
 * listener as (status, user). Status 0 carries the user, 102 means the body could not be read or
 * parsed, and 101 marks a transport failure. Both error cases pass a null user, so callers must
 * check the status before using it.
 */
package app.functions;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

import app.model.UserInfo;

public final class UserProfileCallback implements Callback {
    public final Function2<Integer, UserInfo, kotlin.Unit> listener;

    public UserProfileCallback(Function2<Integer, UserInfo, kotlin.Unit> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
        try {
            ResponseBody responseBody = response.body();
            String body = responseBody != null ? responseBody.string() : null;
            if (body == null) {
                throw new IllegalArgumentException("Required value was null.".toString());
            }
            // Everything lives under the user object; id, username and fullname are required and
            // throw if missing, sending the call to status 102.
            JSONObject userJson = new JSONObject(body).getJSONObject("user");
            long id = userJson.getLong("id");
            String username = userJson.getString("username");
            Intrinsics.checkExpressionValueIsNotNull(username, "userJson.getString(ApiConstants.PROFILE_USERNAME)");
            String fullName = userJson.getString("fullname");
            Intrinsics.checkExpressionValueIsNotNull(fullName, "userJson.getString(ApiConstants.PROFILE_FULL_NAME)");
            // photos_count is optional and becomes 0 when absent; missing picture fields become
            // empty strings via optString.
            UserInfo userInfo = new UserInfo(id, username, fullName, userJson.optInt("photos_count"));
            userInfo.avatarUrl = userJson.optString("userpic_https_url");
            userInfo.coverUrl = userJson.optString("cover_url");
            this.listener.invoke(0, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.invoke(102, null);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call != null) {
            this.listener.invoke(101, null);
        } else {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
    }
}
