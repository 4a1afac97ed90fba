/*
 * Runs the gallery download screen. On start it reads the current Firebase user once. A signed-in
 * user then either starts data store initialization through a result handler or, when a session
 * exists, gets a GalleryInputFragment built from the launching intent's extras. Google sign-in is
 * started for a result, and its outcome goes to two callback objects that hide the loading frame
 * and re-enter handleUser. signedIn, recentListShown and galleryFragmentShown are state that
 * onCreateOptionsMenu reads, so each change to them is followed by invalidateOptionsMenu. A
 * back-stack listener recomputes the last two from the top fragment, and openGallery pushes
 * gallery fragments onto that stack.
 */
package com.solrora.a500pxdownloader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
import app.downloader.GoogleSignInHelper;
import app.datastore.ClearGalleryInfoList;
import app.datastore.DataStore;
import app.model.GalleryInfo;
import app.download.ui.GalleryImagesFragment;
import app.download.ui.GalleryInfoLoadedLambda;
import app.download.ui.GalleryInputFragment;
import app.download.ui.GalleryListFragment;
import app.download.util.ViewUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.solrora.a500pxdownloader.App;
import com.solrora.a500pxdownloader.R;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.HashMap;
import java.util.List;

public final class GalleryInfoActivity extends AppCompatActivity {
    /**
     * Shows the sign-out item. handleUser sets it to true only on the session branch and to false
     * for a null user.
     */
    public boolean signedIn;
    public boolean recentListShown;
    public boolean galleryFragmentShown;
    public FirebaseUser user;
    public boolean hasSession;
    /**
     * Guards onStart: the user is re-read on every start, but handleUser and the listener
     * registration run only once per activity instance.
     */
    public boolean initialized;
    public ReviewInfo reviewInfo;

    /**
     * Creates the cache on first use and stores each findViewById result by id. A null result is
     * stored too, but it reads back as null, so that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Hides the shared loading frame. showLoading is called before each asynchronous step and this
     * is called at its end.
     */
    public final void hideLoading() {
        FrameLayout loadingFrame = (FrameLayout) findCachedView(R.id.loading_frame);
        ViewUtils.hide(loadingFrame);
    }

    public final void showLoading() {
        FrameLayout loadingFrame = (FrameLayout) findCachedView(R.id.loading_frame);
        ViewUtils.show(loadingFrame);
    }

    /**
     * Stays null until the first findCachedView call.
     */
    public HashMap viewCache;

    /**
     * One-argument callback passed as the success handler to handleSignInResult. It hides the
     * loading frame that onActivityResult showed, stores the user, and then takes the same
     * handleUser path that onStart uses.
     */
    public class SignInSuccessLambda extends Lambda implements Function1 {
        public SignInSuccessLambda() {
            super(1);
        }

        public Unit invoke(Object result) {
            FirebaseUser firebaseUser = (FirebaseUser) result;
            GalleryInfoActivity.this.hideLoading();
            GalleryInfoActivity.this.user = firebaseUser;
            GalleryInfoActivity.this.handleUser(firebaseUser);
            return Unit.INSTANCE;
        }
    }

    /**
     * No-argument failure callback. It hides the loading frame and shows a long toast, leaving
     * user and the menu flags unchanged, so the login view stays as it was.
     */
    public class SignInFailedLambda extends Lambda implements Function0 {
        public SignInFailedLambda() {
            super(0);
        }

        public Unit invoke() {
            GalleryInfoActivity.this.hideLoading();
            GalleryInfoActivity galleryInfoActivity = GalleryInfoActivity.this;
            String message = galleryInfoActivity.getString(R.string.sign_in_failed_try_again);
            Toast.makeText(galleryInfoActivity, message, Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
        }
    }

    /**
     * Makes the toolbar Up arrow act like Back. It pops a GalleryImagesFragment when one is on the
     * back stack; otherwise the default back handling applies.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void setToolbarTitle(String title) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    /**
     * Passes the gallery's id, name, item count, access string and NSFW flag to a new
     * GalleryImagesFragment under fixed string keys, then logs an open event.
     */
    public final void openGallery(GalleryInfo galleryInfo) {
        Bundle args = new Bundle();
        args.putLong("galleryId", galleryInfo.galleryId);
        args.putString("galleryName", galleryInfo.galleryName);
        args.putLong("itemsCount", galleryInfo.itemsCount);
        args.putString("galleryAT", galleryInfo.galleryAt);
        args.putBoolean("galleryHasNSFW", galleryInfo.hasNsfw);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Fragment galleryImagesFragment = new GalleryImagesFragment();
        galleryImagesFragment.setArguments(args);
        // add rather than replace keeps the input fragment underneath. addToBackStack lets Back
        // remove the gallery again, which fires the listener that restores the default title.
        transaction.add(R.id.fragment_container, galleryImagesFragment);
        transaction.addToBackStack("GalleryImagesFragment");
        transaction.commit();
        // Set here because the back-stack listener only resets the title when the top fragment is
        // not a gallery.
        setToolbarTitle(galleryInfo.galleryName);
        long galleryId = galleryInfo.galleryId;
        String galleryAt = galleryInfo.galleryAt;
        // The fragment is already committed at this point, so a failure while logging is only
        // printed and never stops the gallery from opening.
        try {
            Bundle bundle = new Bundle();
            bundle.putLong("value", galleryId);
            bundle.putString("gallery_at", galleryAt);
            ImageAnalytics.analytics.logEvent("gallery_open", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has three outcomes. A null user clears signedIn. A user without a session goes through data
     * store initialization. A user with a session gets the input fragment added directly.
     */
    public final void handleUser(FirebaseUser user) {
        if (user != null) {
            // Any non-null user hides the login prompt before the branch on hasSession.
            LinearLayout loginView = (LinearLayout) findCachedView(R.id.login_view);
            ViewUtils.hide(loginView);
            if (!this.hasSession) {
                showLoading();
                GalleryInfoLoadedLambda resultHandler = new GalleryInfoLoadedLambda(this);
                // If the data store is already initialized, the handler runs at once on this
                // thread with TRUE. Otherwise an IO coroutine is launched with this activity and
                // the same handler.
                DataStore.INSTANCE.getApiFileAndInit(this, resultHandler);
                return;
            }
            this.signedIn = true;
            invalidateOptionsMenu();
            hideLoading();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // A screen rebuilt after a turn already holds its restored fragments.
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null) return;
            Fragment galleryInputFragment = new GalleryInputFragment();
            Intent intent = getIntent();
            // The launching intent's extras, possibly null, become the input fragment's arguments.
            galleryInputFragment.setArguments(intent.getExtras());
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, galleryInputFragment);
            // Added without a back-stack entry, so Back from this fragment leaves the activity.
            transaction.commit();
            return;
        }
        this.signedIn = false;
        invalidateOptionsMenu();
    }

    /**
     * Only sets up the layout and the action bar here. Sign-in state is handled in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_info);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayShowHomeEnabled(true);
        }
        String title = getString(R.string.gallery_download);
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle(title);
        }
    }

    /**
     * Item visibility follows the flags, so each state change must call invalidateOptionsMenu for
     * this to run again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_info_menu, menu);
        if (menu != null) {
            MenuItem signOutItem = menu.findItem(R.id.sign_out);
            if (signOutItem != null) {
                signOutItem.setVisible(this.signedIn);
            }
        }
        if (menu != null) {
            MenuItem clearRecentItem = menu.findItem(R.id.clear_recent_list);
            if (clearRecentItem != null) {
                clearRecentItem.setVisible(this.recentListShown);
            }
        }
        if (menu != null) {
            MenuItem nsfwItem = menu.findItem(R.id.include_nsfw);
            if (nsfwItem != null) {
                nsfwItem.setVisible(this.galleryFragmentShown);
            }
        }
        // The checked state is re-read from the nsfwEnabled preference, default false, each time
        // the menu is rebuilt. This keeps it in step after a toggle.
        if (menu != null) {
            MenuItem nsfwItem = menu.findItem(R.id.include_nsfw);
            if (nsfwItem != null) {
                nsfwItem.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nsfwEnabled", false));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Signs out through the shared FirebaseAuth and finishes. There is no early return, so
        // control falls through to the superclass call at the end.
        if (item != null && item.getItemId() == R.id.sign_out) {
            FirebaseAuth firebaseAuth = GoogleSignInHelper.auth;
            firebaseAuth.signOut();
            finish();
        }
        // Flips the stored preference; for example, a missing key reads as false and is written as
        // true. The new value is pushed to every GalleryImagesFragment currently added, and true
        // is returned to consume the event.
        if (item != null && item.getItemId() == R.id.include_nsfw) {
            boolean enabled = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nsfwEnabled", false);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nsfwEnabled", enabled).apply();
            item.setChecked(enabled);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            for (Fragment next : supportFragmentManager.getFragments()) {
                if (next instanceof GalleryImagesFragment) {
                    ((GalleryImagesFragment) next).reload(enabled);
                }
            }
            return true;
        } else if (item != null && item.getItemId() == R.id.clear_recent_list) {
            Context appContext = App.getContext();
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove("latest_gallery_info").apply();
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClearGalleryInfoList(null));
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = supportFragmentManager.getFragments();
            // Leave the recent list once it has been cleared
            if (CollectionsKt.last(fragments) instanceof GalleryListFragment) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signs the Google client out first so the sign-in intent asks for an account again. Request
     * code 1 is the value onActivityResult checks.
     */
    public final void onSignInClicked(View view) {
        GoogleSignInOptions options = GoogleSignInHelper.buildSignInOptions();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, options);
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 1);
    }

    /**
     * Only request code 1 is handled. resultCode is not checked here: the data intent goes to
     * handleSignInResult, which calls one of the two callbacks, and each callback hides the
     * loading frame shown here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            showLoading();
            GoogleSignInHelper.handleSignInResult(data, new SignInFailedLambda(), new SignInSuccessLambda());
        }
    }

    /**
     * Creates the FirebaseAuth instance lazily and shares it through the static
     * GoogleSignInHelper.auth, which sign-out also uses.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (GoogleSignInHelper.auth == null) {
            GoogleSignInHelper.auth = FirebaseAuth.getInstance();
        }
        FirebaseAuth firebaseAuth = GoogleSignInHelper.auth;
        this.user = firebaseAuth.getCurrentUser();
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            extras.getString("galleryUrl");
        }
        // Runs before the listener is registered, so the fragment committed here does not pass
        // through the listener.
        handleUser(this.user);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Tracks the top fragment to update the menu items and the title
        FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                FragmentManager supportFragmentManager = GalleryInfoActivity.this.getSupportFragmentManager();
                List<Fragment> fragments = supportFragmentManager.getFragments();
                // The last entry of getFragments is taken as the top fragment. With an empty list
                // nothing changes.
                Fragment fragment = (Fragment) (!fragments.isEmpty() ? fragments.get(fragments.size() - 1) : null);
                if (fragment != null) {
                    GalleryInfoActivity galleryInfoActivity = GalleryInfoActivity.this;
                    boolean isGallery = fragment instanceof GalleryImagesFragment;
                    galleryInfoActivity.galleryFragmentShown = isGallery;
                    galleryInfoActivity.recentListShown = fragment instanceof GalleryListFragment;
                    // Gallery titles come from openGallery, so only non-gallery tops fall back to
                    // the default title.
                    if (!isGallery) {
                        String title = galleryInfoActivity.getString(R.string.gallery_download);
                        ActionBar supportActionBar = galleryInfoActivity.getSupportActionBar();
                        if (supportActionBar != null) {
                            supportActionBar.setTitle(title);
                        }
                    }
                    GalleryInfoActivity.this.invalidateOptionsMenu();
                }
            }
        };
        // Registered only once thanks to the initialized guard, so repeated onStart calls do not
        // stack duplicate listeners.
        supportFragmentManager.addOnBackStackChangedListener(listener);
    }
}
