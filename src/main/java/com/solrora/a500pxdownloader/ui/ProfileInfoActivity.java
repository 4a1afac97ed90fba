/*
 * Runs a profile-download screen that stays behind Firebase sign-in. onStart reads the current
 * user once, and handleUser then either loads API data through DataStore or, when userKnown is
 * set, adds a ProfileInputFragment. Choosing a profile in startProfileImagesFragment pushes a
 * ProfileImagesFragment onto the back stack, saves the profile as JSON, stores it on a background
 * coroutine and logs an analytics event. A back-stack listener sets the flags that
 * onCreateOptionsMenu reads, so the menu shows only the items for the top fragment. Google sign-in
 * results come back through onActivityResult into two callbacks, and the success callback ends in
 * handleUser.
 */
package com.solrora.a500pxdownloader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.analytics.ImageAnalytics;
import app.datastore.AddProfileInfo;
import app.datastore.ClearProfileInfoList;
import app.datastore.DataStore;
import app.downloader.GoogleSignInHelper;
import app.model.UserInfo;
import app.download.ui.ProfileImagesFragment;
import app.download.ui.ProfileInputFragment;
import app.download.ui.ProfileListFragment;
import app.download.ui.ProfileResultHandler;
import app.download.util.ViewUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.solrora.a500pxdownloader.App;
import com.solrora.a500pxdownloader.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileInfoActivity extends AppCompatActivity  {

    /**
     * Request code that onActivityResult matches to send only the Google sign-in result to
     * GoogleSignInHelper.
     */
    private static final int RC_SIGN_IN = 1;

    /**
     * Set by handleUser and read by onCreateOptionsMenu to show or hide the sign-out item.
     */
    public boolean signedIn;
    public FirebaseUser currentUser;

    /**
     * Set by the back-stack listener when the top fragment is a ProfileImagesFragment, and read
     * when the menu is rebuilt.
     */
    public boolean showsNsfwToggle;

    /**
     * Set when the top fragment is a ProfileListFragment, and read by onCreateOptionsMenu for the
     * clear-recent item.
     */
    public boolean showsClearRecent;
    /**
     * When false, handleUser loads the API file first instead of showing the input fragment.
     */
    public boolean userKnown;
    /**
     * Guards onStart so the first handleUser call runs once per instance, because onStart repeats
     * each time the screen becomes visible again.
     */
    public boolean started;

    /**
     * Maps a view id to the View that findCachedView found, filled lazily on first lookup.
     */
    public HashMap viewCache;

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the up button through the back dispatcher, so up pops a pushed fragment the same
        // way the back key does.
        getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void startProfileImagesFragment(UserInfo profileInfo) {
        Bundle bundle = new Bundle();
        bundle.putLong("profileId", profileInfo.userId);
        bundle.putString("profileName", profileInfo.fullName);
        bundle.putString("profileAvatarUrl", profileInfo.avatarUrl);
        bundle.putString("coverUrl", profileInfo.coverUrl);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new ProfileImagesFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // Adding to the back stack lets back return to the previous fragment, and the back-stack
        // listener then resets the menu and title.
        fragmentTransaction.addToBackStack("ProfileImagesFragment");
        fragmentTransaction.commit();
        setToolbarTitle(profileInfo.fullName);
        Context context = App.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        JSONObject profileObject;
        try {
            // The JSON is saved under "latest_profile_info", and the clear-recent menu item
            // removes it again.
            profileObject = new JSONObject()
                    .put("profile_id", profileInfo.userId)
                    .put("profile_username", profileInfo.username)
                    .put("profile_full_name", profileInfo.fullName)
                    .put("items_count", profileInfo.photosCount)
                    .put("profile_avatar", profileInfo.avatarUrl)
                    .put("profile_cover", profileInfo.coverUrl);
        } catch (JSONException e) {
            // JSONException is a checked exception, so sneakyThrow rethrows it unchecked and this
            // method need not declare it.
            throw sneakyThrow(e);
        }
        editor.putString("latest_profile_info", profileObject.toString())
                .apply();
        // Runs AddProfileInfo on a new IO-dispatcher scope created for this call, so the store is
        // not tied to this activity's lifecycle.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AddProfileInfo(profileInfo, null));

        long profileId = profileInfo.userId;
        // Analytics errors are caught and printed so a failed event never stops the navigation
        // already committed above.
        try {
            Bundle eventBundle = new Bundle();
            eventBundle.putLong("value", profileId);
            ImageAnalytics.analytics.logEvent("profile_open", eventBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be absent for some themes, so the title is set only when one exists.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public final void handleUser(FirebaseUser user) {
        if (user != null) {
            // A signed-in user needs no login prompt, so the login view is hidden before either
            // branch below runs.
            LinearLayout loginView = (LinearLayout) findCachedView(R.id.login_view);
            ViewUtils.hide(loginView);
        }
        if (user != null) {
            if (!userKnown) {
                showLoading();
                // The loading frame stays visible until the handler or the other branch hides it.
                DataStore.INSTANCE.getApiFileAndInit(this, new ProfileResultHandler(this));
            } else {
                signedIn = true;
                invalidateOptionsMenu();
                hideLoading();
                FragmentManager fragmentManager = getSupportFragmentManager();
                // A screen rebuilt after a turn already holds its restored fragments.
                if (fragmentManager.findFragmentById(R.id.fragment_container) != null) return;
                Fragment fragment = new ProfileInputFragment();
                Intent intent = getIntent();
                // The launching intent's extras go to the input fragment as its arguments.
                fragment.setArguments(intent.getExtras());
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, fragment);
                transaction.commit();
            }
        } else {
            // With no user, only the menu is refreshed, and the sign-out item then hides because
            // signedIn is false.
            signedIn = false;
            invalidateOptionsMenu();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayShowHomeEnabled(true);
        }
        String title = getString(R.string.profile_download);
        ActionBar actionBar3 = getSupportActionBar();
        if (actionBar3 != null) {
            actionBar3.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.profile_info_menu, menu);
        // The null checks mean a null menu skips every item update but still reaches the super
        // call.
        if (menu != null) {
            MenuItem signOutItem = menu.findItem(R.id.sign_out);
            if (signOutItem != null) {
                signOutItem.setVisible(signedIn);
            }
        }
        if (menu != null) {
            MenuItem clearRecentItem = menu.findItem(R.id.clear_recent_list);
            if (clearRecentItem != null) {
                clearRecentItem.setVisible(showsClearRecent);
            }
        }
        if (menu != null) {
            MenuItem nsfwItem = menu.findItem(R.id.include_nsfw);
            if (nsfwItem != null) {
                nsfwItem.setVisible(showsNsfwToggle);
            }
        }
        if (menu != null) {
            MenuItem nsfwItem = menu.findItem(R.id.include_nsfw);
            if (nsfwItem != null) {
                // The checked state is read from preferences on each rebuild, defaulting to false
                // when "nsfwEnabled" was never stored.
                nsfwItem.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nsfwEnabled", false));

            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Signing out finishes the screen, but control still falls through to the later checks and
        // the super call.
        if (item != null && item.getItemId() == R.id.sign_out) {
            FirebaseAuth auth = GoogleSignInHelper.auth;
            auth.signOut();
            finish();
        }

        if (item != null && item.getItemId() == R.id.include_nsfw) {

            // Toggles the stored flag: a missing or false value becomes true, and a stored true
            // becomes false.
            boolean isEnabled = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nsfwEnabled", false);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("nsfwEnabled", isEnabled)
                    .apply();
            item.setChecked(isEnabled);

            FragmentManager fragmentManager = getSupportFragmentManager();
            Iterable fragments = fragmentManager.getFragments();
            Collection imageFragments = new ArrayList();
            // Collects every ProfileImagesFragment in the manager first, then reloads each with
            // the new flag.
            for (Object candidate : fragments) {
                Fragment it = (Fragment) candidate;
                if (it instanceof ProfileImagesFragment) {
                    imageFragments.add(candidate);
                }
            }
            List list = (List) imageFragments;
            for (Object it : list) {
                ((ProfileImagesFragment) it).reload(isEnabled);
            }
            // Returning true marks the toggle as handled, so super is not called for it.
            return true;
        }

        if (item != null && item.getItemId() == R.id.clear_recent_list) {
            Context context = App.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("latest_profile_info")
                    .apply();

            // The stored profile list is cleared on a background IO scope, apart from the
            // preference removal above.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClearProfileInfoList(null));

            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            Fragment fragment = CollectionsKt.lastOrNull(fragments);

            // The last fragment in the manager's list is taken as the top one, and the list screen
            // is left only when it is on top.
            if (fragment instanceof ProfileListFragment) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public final void onSignInClicked(View view) {
        GoogleSignInOptions gso = GoogleSignInHelper.buildSignInOptions();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Signs the Google client out before building the intent, so a cached account is not
        // reused without the chooser.
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lazily creates the FirebaseAuth instance that GoogleSignInHelper shares, so the calls
        // below never see a null auth.
        if (GoogleSignInHelper.auth == null) {
            GoogleSignInHelper.auth = FirebaseAuth.getInstance();
        }
        FirebaseAuth auth = GoogleSignInHelper.auth;
        currentUser = auth.getCurrentUser();
        if (!started) {
            started = true;

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bundle.getString("profileUrl");
            }

            handleUser(currentUser);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The listener is registered on each onStart after the one-time user check.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
    }

    // Updates the menu and title whenever the back stack changes.
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public final void onBackStackChanged() {

            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            // The last entry of getFragments is treated as the fragment now on top.
            Fragment entry = CollectionsKt.lastOrNull(fragments);
            if (entry != null) {
                boolean isImagesFragment = entry instanceof ProfileImagesFragment;
                showsNsfwToggle = isImagesFragment;
                showsClearRecent = entry instanceof ProfileListFragment;
                // An images fragment keeps the profile-name title set in
                // startProfileImagesFragment, while any other fragment gets the default title.
                if (!isImagesFragment) {
                    String title = getString(R.string.profile_download);
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(title);
                    }
                }
                invalidateOptionsMenu();
            }
        }
    };

    /**
     * The first call for an id runs findViewById and stores the result, and later calls return the
     * stored View. A null result is stored as null, so that lookup repeats next time.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    public final void hideLoading() {
        FrameLayout frameLayout = (FrameLayout) findCachedView(R.id.loading_frame);
        ViewUtils.hide(frameLayout);
    }

    public final void showLoading() {
        FrameLayout frameLayout = (FrameLayout) findCachedView(R.id.loading_frame);
        ViewUtils.show(frameLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            showLoading();
            // Passes both callbacks, so exactly the one for the outcome hides the loading frame
            // shown above.
            GoogleSignInHelper.handleSignInResult(data, signInFailed, signInSucceeded);
        }
    }

    /**
     * On failure, hides the loading frame and shows a long toast, leaving the login view as it
     * was.
     */
    private final Function0<Unit> signInFailed = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            hideLoading();
            Activity activity = ProfileInfoActivity.this;
            String message = activity.getString(R.string.sign_in_failed_try_again);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

            return Unit.INSTANCE;
        }
    };

    /**
     * On success, records the user and runs handleUser, which shows either the data load or the
     * input fragment.
     */
    private final Function1<FirebaseUser, Unit> signInSucceeded = new Function1<FirebaseUser, Unit>() {
        @Override
        public Unit invoke(FirebaseUser user) {

            hideLoading();
            currentUser = user;
            handleUser(user);
            return Unit.INSTANCE;
        }
    };

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T is not checked at run time, so the original checked
        // exception is thrown as is. The RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
