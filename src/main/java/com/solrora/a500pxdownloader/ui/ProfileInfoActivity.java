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

import androidx.fragment.app.Fragment;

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
import app.lib.core.util.CoroutineUtils;
import b.e.c.p.p;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.solrora.a500pxdownloader.App;
import com.solrora.a500pxdownloader.R;

import e.a.b0;

import g.b.c.h_2;
import g.b.c.t;
import g.k.b.r;

import i.k_2;
import i.q.b.l;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the profile download flow: a login view until a user is known, then profile input, list
 * and images fragments that share fragment_container.
 */
public final class ProfileInfoActivity extends h_2  {

    /**
     * Request code that onActivityResult matches to pick out the sign-in result; other results
     * only reach super.
     */
    private static final int RC_SIGN_IN = 1;

    /**
     * Drives visibility of the sign_out menu item; change it only with a following
     * invalidateOptionsMenu so the menu is rebuilt.
     */
    public boolean signedIn;
    public p currentUser;

    /**
     * Set by the back-stack listener from the top fragment; read when the menu is rebuilt.
     */
    public boolean showsNsfwToggle;

    public boolean showsClearRecent;
    /**
     * While false, handleUser shows loading and asks DataStore to init instead of showing the
     * input screen.
     */
    public boolean userKnown;
    /**
     * Makes onStart call handleUser only on the first start of this instance, not on every return
     * to the foreground.
     */
    public boolean started;

    public HashMap _$_findViewCache;

    @Override
    public boolean B() {
        j.a();
        return super.B();
    }

    /**
     * Opens the images screen, then stores this profile as the latest one, overwriting any
     * previous value. It also records the profile in the background and logs an analytics event.
     */
    public final void startProfileImagesFragment(UserInfo profileInfo) {
        Bundle bundle = new Bundle();
        bundle.putLong("profileId", profileInfo.id);
        bundle.putString("profileName", profileInfo.fullName);
        bundle.putString("profileAvatarUrl", profileInfo.avatarUrl);
        bundle.putString("coverUrl", profileInfo.coverUrl);
        r fragmentManager = s();
        g.k.b.a fragmentTransaction = new g.k.b.a(fragmentManager);
        Fragment fragment = new ProfileImagesFragment();
        fragment.q0(bundle);
        fragmentTransaction.g(R.id.fragment_container, fragment);
        fragmentTransaction.d("ProfileImagesFragment");
        fragmentTransaction.e();
        setToolbarTitle(profileInfo.fullName);
        Context context = App.getAppContext();
        SharedPreferences preferences = g.r.a.a(context);
        SharedPreferences.Editor editor = preferences.edit();
        JSONObject profileObject;
        try {
            profileObject = new JSONObject()
                    .put("profile_id", profileInfo.id)
                    .put("profile_username", profileInfo.username)
                    .put("profile_full_name", profileInfo.fullName)
                    .put("items_count", profileInfo.itemsCount)
                    .put("profile_avatar", profileInfo.avatarUrl)
                    .put("profile_cover", profileInfo.coverUrl);
        } catch (JSONException e) {
            // Rethrown unchecked so the method needs no throws clause; a failure here stops before
            // the preference write but after the fragment step above.
            throw sneakyThrow(e);
        }
        // apply() writes asynchronously, so a read right after may still see the old value.
        editor.putString("latest_profile_info", profileObject.toString())
                .apply();
        CoroutineUtils.launch(CoroutineUtils.scope(b0.b), null, null, new AddProfileInfo(profileInfo, null), 3, null);

        long profileId = profileInfo.id;
        // Analytics errors are printed and swallowed so they never stop a profile from opening.
        try {
            Bundle eventBundle = new Bundle();
            eventBundle.putLong("value", profileId);
            ImageAnalytics.analytics.a("profile_open", eventBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setToolbarTitle(String title) {
        g.b.c.a actionBar = x();
        if (actionBar != null) {
            ((t) actionBar).e.setTitle(title);
        }
    }

    /**
     * A null user means signed out: only the flag and menu change, and the login view is left as
     * it is.
     */
    public final void handleUser(p user) {
        if (user != null) {
            LinearLayout loginView = (LinearLayout) _$_findCachedViewById(R.id.login_view);
            CoroutineUtils.hideView(loginView);
        }
        if (user != null) {
            if (!userKnown) {
                showLoading();
                DataStore.INSTANCE.getApiFileAndInit(this, new ProfileResultHandler(this));
            } else {
                signedIn = true;
                invalidateOptionsMenu();
                hideLoading();
                Fragment fragment = new ProfileInputFragment();
                Intent intent = getIntent();
                // The launching intent's extras are handed on unchanged and may be null.
                fragment.q0(intent.getExtras());
                r fragmentManager = s();
                g.k.b.a transaction = new g.k.b.a(fragmentManager);
                transaction.b(R.id.fragment_container, fragment);
                transaction.e();
            }
        } else {
            signedIn = false;
            invalidateOptionsMenu();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        g.b.c.a actionBar = x();
        if (actionBar != null) {
            ((t) actionBar).e.o(true);
        }
        g.b.c.a actionBar2 = x();
        if (actionBar2 != null) {
            actionBar2.c(true);
        }
        // Same default title that the back-stack listener restores for every screen except the
        // images one.
        String title = getString(R.string.profile_download);
        g.b.c.a actionBar3 = x();
        if (actionBar3 != null) {
            ((t) actionBar3).e.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.profile_info_menu, menu);
        if (menu != null) {
            MenuItem findItem = menu.findItem(R.id.sign_out);
            if (findItem != null) {
                findItem.setVisible(signedIn);
            }
        }
        if (menu != null) {
            MenuItem findItem2 = menu.findItem(R.id.clear_recent_list);
            if (findItem2 != null) {
                findItem2.setVisible(showsClearRecent);
            }
        }
        if (menu != null) {
            MenuItem findItem3 = menu.findItem(R.id.include_nsfw);
            if (findItem3 != null) {
                findItem3.setVisible(showsNsfwToggle);
            }
        }
        if (menu != null) {
            MenuItem findItem4 = menu.findItem(R.id.include_nsfw);
            if (findItem4 != null) {
                // Checked state is read fresh from "nsfwEnabled" (default false) on every rebuild,
                // so it always follows the stored value.
                findItem4.setChecked(g.r.a.a(this).getBoolean("nsfwEnabled", false));

            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.sign_out) {
            FirebaseAuth auth = GoogleSignInHelper.auth;
            // Finishes without returning, so the item still falls through to super.
            auth.e();
            finish();
        }

        if (item != null && item.getItemId() == R.id.include_nsfw) {

            // The new value is derived from the stored preference, not the item's checked state,
            // so the preference stays the source of truth.
            boolean isEnabled = !g.r.a.a(this).getBoolean("nsfwEnabled", false);

            SharedPreferences preferences = g.r.a.a(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("nsfwEnabled", isEnabled)
                    .apply();
            item.setChecked(isEnabled);

            // Each attached ProfileImagesFragment is told the new value directly.
            r fragmentManager = s();
            Iterable fragments = fragmentManager.M();
            Collection imageFragments = new ArrayList();
            for (Object candidate : fragments) {
                Fragment it = (Fragment) candidate;
                if (it instanceof ProfileImagesFragment) {
                    imageFragments.add(candidate);
                }
            }
            List list = (List) imageFragments;
            for (Object it : list) {
                ((ProfileImagesFragment) it).setIncludeNsfw(isEnabled);
            }
            return true;
        }

        // Removes the saved latest profile and clears the stored list in the background; falls
        // through to super.
        if (item != null && item.getItemId() == R.id.clear_recent_list) {
            Context context = App.getAppContext();
            SharedPreferences preferences = g.r.a.a(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("latest_profile_info")
                    .apply();

            CoroutineUtils.launch(CoroutineUtils.scope(b0.b), null, null, new ClearProfileInfoList(null), 3, null);

            r fragmentManager = s();
            List<Fragment> fragments = fragmentManager.M();
            Fragment fragment = i.l.e_2.i(fragments);

            if (fragment instanceof ProfileListFragment) {
                j.a();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public final void onSignInClicked(View view) {
        GoogleSignInOptions gso = GoogleSignInHelper.buildSignInOptions();
        b.e.a.a.b.a.e.a googleSignInClient = new b.e.a.a.b.a.e.a(this, gso);
        googleSignInClient.d();
        // The result comes back through onActivityResult with RC_SIGN_IN.
        Intent signInIntent = googleSignInClient.c();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shared FirebaseAuth is created lazily on the first start and reused afterwards.
        if (GoogleSignInHelper.auth == null) {
            FirebaseAuth instance = FirebaseAuth.getInstance();
            GoogleSignInHelper.auth = instance;
        }
        FirebaseAuth auth = GoogleSignInHelper.auth;
        currentUser = auth.f;
        if (!started) {
            started = true;

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String targetUrl = bundle.getString("profileUrl");
            }

            handleUser(currentUser);
        }

        r fragmentManager = s();
        if (fragmentManager.j == null) {
            fragmentManager.j = new ArrayList();
        }
        fragmentManager.j.add(action);
    }

    // Updates the menu and title whenever the back stack changes.
    private final r.e_2 action = new r.e_2() {
        @Override
        public final void a() {

            r fragmentManager = s();
            List<Fragment> fragments = fragmentManager.M();
            Fragment entry = i.l.e_2.i(fragments);
            if (entry != null) {
                boolean isImagesFragment = entry instanceof ProfileImagesFragment;
                showsNsfwToggle = isImagesFragment;
                showsClearRecent = entry instanceof ProfileListFragment;
                if (!isImagesFragment) {
                    String title = getString(R.string.profile_download);
                    g.b.c.a actionBar = x();
                    if (actionBar != null) {
                        ((t) actionBar).e.setTitle(title);
                    }
                }
                invalidateOptionsMenu();
            }
        }
    };

    /**
     * A lookup that finds nothing is cached as null, so it is looked up again on the next call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }
        return view;
    }

    public final void hideLoading() {
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.loading_frame);
        CoroutineUtils.hideView(frameLayout);
    }

    public final void showLoading() {
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.loading_frame);
        CoroutineUtils.showView(frameLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loading stays visible until one of the two callbacks hides it.
        if (requestCode == RC_SIGN_IN) {
            showLoading();
            GoogleSignInHelper.handleSignInResult(data, emptyCall, call);
        }
    }

    /**
     * Sign-in failure: hide loading and show a long toast asking the user to try again.
     */
    private final i.q.b.a<k_2> emptyCall = new i.q.b.a<k_2>() {
        @Override
        public k_2 a() {
            hideLoading();
            Activity activity = ProfileInfoActivity.this;
            Activity activity2 = activity;
            String string = activity.getString(R.string.sign_in_failed_try_again);
            Toast.makeText(activity2, string, Toast.LENGTH_LONG).show();

            return k_2.a;
        }
    };

    /**
     * Sign-in success: keep the user and run the same path as an already signed-in start.
     */
    private final l<p, k_2> call = new l<p, k_2>() {
        @Override
        public k_2 j(p user) {

            hideLoading();
            currentUser = user;
            handleUser(user);
            return k_2.a;
        }
    };

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, yet the checked exception itself is
        // what gets thrown.
        throw (T) thrown;
    }
}
