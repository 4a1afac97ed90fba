/*
 * Runs the popular-images screen with the same sign-in flow as the gallery screen. onStart reads
 * the shared FirebaseAuth user once. handleUser then starts data store initialization through
 * PopularResultHandler, or, when a session exists, adds a single PopularImagesFragment. Sign-in
 * results come back through two callback objects that hide the loading frame and call handleUser
 * again. signedIn is the only menu flag and governs both sign-out and the NSFW toggle. The toggle
 * resets the fragment's paging fields directly and reloads its list.
 */
package com.solrora.a500pxdownloader.ui;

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
import androidx.recyclerview.widget.RecyclerView;

import app.downloader.GoogleSignInHelper;
import app.datastore.DataStore;
import app.download.ui.PopularImagesFragment;
import app.download.ui.PopularResultHandler;
import app.download.util.ViewUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.solrora.a500pxdownloader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.Dispatchers;

import java.util.HashMap;

public final class PopularActivity extends AppCompatActivity {
    public static final int initialValue = 0;
    public HashMap viewCache;
    /**
     * Chooses between data store initialization and showing the images fragment directly in
     * handleUser.
     */
    public boolean hasSession;
    public boolean signedIn;
    public FirebaseUser user;
    /**
     * Makes onStart call handleUser only once per activity instance, while the current user is
     * still refreshed on every start.
     */
    public boolean initialized;

    /**
     * Creates the cache on first use and stores each findViewById result by id. A stored null
     * reads back as null, so that id is looked up again later.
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
     * Makes the toolbar Up arrow act like Back. No back stack is used here, so this normally
     * leaves the activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One-argument success callback for handleSignInResult. It hides the loading frame shown in
     * onActivityResult, stores the user and re-enters handleUser.
     */
    public class SignInSuccessLambda extends Lambda implements Function1 {
        public SignInSuccessLambda() {
            super(1);
        }

        public Unit invoke(Object result) {
            FirebaseUser firebaseUser = (FirebaseUser) result;
            FrameLayout loadingFrame = (FrameLayout) PopularActivity.this.findCachedView(R.id.loading_frame);
            ViewUtils.hide(loadingFrame);
            PopularActivity.this.user = firebaseUser;
            PopularActivity.this.handleUser(firebaseUser);
            return Unit.INSTANCE;
        }
    }

    /**
     * No-argument failure callback. It hides the loading frame and shows a long toast, leaving
     * signedIn and user unchanged.
     */
    public class SignInFailedLambda extends Lambda implements Function0 {
        public SignInFailedLambda() {
            super(0);
        }

        public Unit invoke() {
            FrameLayout loadingFrame = (FrameLayout) PopularActivity.this.findCachedView(R.id.loading_frame);
            ViewUtils.hide(loadingFrame);
            PopularActivity popularActivity = PopularActivity.this;
            String message = popularActivity.getString(R.string.sign_in_failed_try_again);
            Toast.makeText(popularActivity, message, Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
        }
    }

    /**
     * A null user clears signedIn. A user with no session shows loading and either runs
     * PopularResultHandler at once with TRUE, when the data store is already initialized, or
     * launches the initialization coroutine on IO.
     */
    public final void handleUser(FirebaseUser user) {
        if (user != null) {
            LinearLayout loginView = (LinearLayout) findCachedView(R.id.login_view);
            ViewUtils.hide(loginView);
            if (!this.hasSession) {
                FrameLayout loadingFrame = (FrameLayout) findCachedView(R.id.loading_frame);
                ViewUtils.show(loadingFrame);
                Function1 resultHandler = new PopularResultHandler(this);
                if (DataStore.initialized) {
                    resultHandler.invoke(Boolean.TRUE);
                    return;
                }
                DataStore.INSTANCE.getApiFileAndInit(this, resultHandler);
                return;
            }
            // Only this branch sets signedIn, which makes both sign-out and the NSFW toggle
            // visible.
            this.signedIn = true;
            invalidateOptionsMenu();
            FrameLayout loadingFrame = (FrameLayout) findCachedView(R.id.loading_frame);
            ViewUtils.hide(loadingFrame);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // A screen rebuilt after a turn already holds its restored images fragment.
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null) return;
            Fragment fragment = new PopularImagesFragment();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Added with no back-stack entry, so the images fragment is the whole screen and Back
            // leaves the activity.
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
            return;
        }
        this.signedIn = false;
        invalidateOptionsMenu();
    }

    /**
     * Only request code 1, the value used by onSignInClicked, is handled. The loading frame shown
     * here is hidden by whichever callback handleSignInResult calls.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            FrameLayout loadingFrame = (FrameLayout) findCachedView(R.id.loading_frame);
            ViewUtils.show(loadingFrame);
            GoogleSignInHelper.handleSignInResult(data, new SignInFailedLambda(), new SignInSuccessLambda());
        }
    }

    /**
     * Only sets up the layout and the action bar here. Sign-in state is handled in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayShowHomeEnabled(true);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            String title = getString(R.string.popular_images);
            supportActionBar3.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popular_images_menu, menu);
        if (menu != null) {
            MenuItem signOutItem = menu.findItem(R.id.sign_out);
            if (signOutItem != null) {
                signOutItem.setVisible(this.signedIn);
            }
        }
        // Unlike the gallery screen, the NSFW item is shown whenever the user is signed in,
        // because there is only one fragment.
        if (menu != null) {
            MenuItem nsfwItem = menu.findItem(R.id.include_nsfw);
            if (nsfwItem != null) {
                nsfwItem.setVisible(this.signedIn);
            }
        }
        // The checked state is re-read from the nsfwEnabled preference, default false, each time
        // the menu is rebuilt.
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
        // Signs out and finishes without returning, so control falls through to the NSFW check and
        // then to the superclass call.
        if (item != null && item.getItemId() == R.id.sign_out) {
            FirebaseAuth firebaseAuth = GoogleSignInHelper.auth;
            firebaseAuth.signOut();
            finish();
        }
        // Flips the stored preference and applies it to every added PopularImagesFragment. For
        // example, stored false becomes true and is written asynchronously with apply.
        if (item != null && item.getItemId() == R.id.include_nsfw) {
            boolean enabled = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nsfwEnabled", false);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nsfwEnabled", enabled).apply();
            item.setChecked(enabled);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            for (Fragment next : supportFragmentManager.getFragments()) {
                if (next instanceof PopularImagesFragment) {
                    // Reload the images from the first page with the new setting
                    PopularImagesFragment popularFragment = (PopularImagesFragment) next;
                    popularFragment.nsfwEnabled = enabled;
                    // Paging goes back to 1 and the image list is emptied before loadNextPage, so
                    // the reload starts from the first page and does not append to the old list.
                    popularFragment.page = PopularImagesFragment.START_PAGE;
                    popularFragment.loadFailed = false;
                    popularFragment.images.clear();
                    // The adapter may still be null, and then only the backing list is cleared.
                    // When one exists it is notified so the emptied list is shown before the new
                    // page arrives.
                    RecyclerView recyclerView = (RecyclerView) popularFragment.requireView().findViewById(R.id.popular_images_recycler_view);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    popularFragment.loadNextPage();
                }
            }
            // Returning true consumes the toggle so the superclass handler is skipped.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signs the Google client out first so the sign-in intent asks for an account again. It starts
     * the sign-in with request code 1, which onActivityResult matches.
     */
    public final void onSignInClicked(View view) {
        GoogleSignInOptions options = GoogleSignInHelper.buildSignInOptions();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, options);
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 1);
    }

    /**
     * Creates the FirebaseAuth instance lazily in the static GoogleSignInHelper.auth, which
     * sign-out reads. The user is refreshed on every start, but handleUser runs only on the first.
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
        handleUser(this.user);
    }
}
