/*
 * Home screen: it configures the ads SDK, wires the menu buttons, loads trophies in the
 * background, shows a banner ad and tracks whether the player is signed in to Play Games. View
 * work is posted to the main-thread handler, while trophy loading and the Play Games check go to
 * AppHelper's pool. The signedIn flag, set by the authentication check and by silent sign-in,
 * decides whether the leaderboards button opens the achievements screen or a sign-in flow, whose
 * result returns through onActivityResult under RCA_LB.
 */
package com.ixteto.amazeng;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.ixteto.amazeng.settings.SettingsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;

import java.util.Locale;

import p1.MoreAppsDialog;

import com.google.android.gms.tasks.Task;

@SuppressWarnings({"Convert2MethodRef", "Convert2Lambda"})
public class MainActivity extends AppCompatActivity {

    //region members
    private static final int RCA_LB = 342;
    // Request code of launchAchievementsUi. It must differ from RCA_LB so the two results can be
    // told apart.
    private static final int RCA_AC = 343;

    // Bound to the main looper; posting to it defers setupButtons and refreshBackground until the
    // current lifecycle callback has returned, still on the UI thread.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout adContainer;
    private AdView adView;
    // Starts false in onCreate, so a tap on leaderboards starts sign-in until a Play Games check
    // or silent sign-in reports success.
    private boolean signedIn;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized and its request settings applied here, before any banner is
        // requested, because loadAd only runs later from posted tasks.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus arg0) {
                // nothing to do
            }
        });
        RequestConfiguration.Builder config = MobileAds.getRequestConfiguration().toBuilder();
        // Marks requests for child-directed treatment and caps ad content at the G rating; the
        // settings apply to every later request, including the one in loadAd.
        config.setTagForChildDirectedTreatment(1).setMaxAdContentRating("G");
        MobileAds.setRequestConfiguration(config.build());

        adView = null;
        adContainer = null;
        signedIn = false;
        setContentView(R.layout.activity_main);
        // setupButtons is posted rather than called, so it runs after onCreate has returned and
        // the layout set just above is in place.
        handler.post(() -> setupButtons());
        // The trophy file is read on a pool thread to keep disk access off the UI thread; it fills
        // the shared AppHelper.trophyData.
        AppHelper.executor.execute(() -> initTrophies());
    }

    @Override
    protected void onPause() {
        // adView stays null until the posted loadAd runs, so every lifecycle use of it is guarded.
        if (adView != null)
            adView.pause();
        // The animation is stopped here and restarted by refreshBackground on resume; findViewById
        // returns null if the layout has no such view.
        BgMazeView bgMaze = findViewById(R.id.viewBackground);
        if (bgMaze != null)
            bgMaze.stopAnimation();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(() -> refreshBackground());
        // The Play Games authentication check starts on every resume from a pool thread; its
        // result updates signedIn through onPlayerResult.
        AppHelper.executor.execute(() -> loadPlayer());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the interactive sign-in result is handled; results under RCA_AC fall through with
        // no action.
        if (requestCode == RCA_LB) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess())
                result.getSignInAccount();
            else {
                // Unable to sign in
                String message = result.getStatus().getStatusMessage();
                // Falls back to a fixed message when the status carries no text, so the dialog
                // always shows something.
                if (message == null || message.isEmpty())
                    message = "Error signing-in to Google Play Games services";
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    //region UI

    private void initTrophies() {
        AppHelper.loadTrophies(this);
    }

    private void setupButtons() {
        findViewById(R.id.buttonPlay).setOnClickListener(v -> openPlay(v));
        findViewById(R.id.buttonInfo).setOnClickListener(v -> showInfo(v));
        findViewById(R.id.buttonSettings).setOnClickListener(v -> openSettings(v));
        findViewById(R.id.buttonLeaderboards).setOnClickListener(v -> openLeaderboards(v));
        findViewById(R.id.buttonApps).setOnClickListener(v -> openApps(v));
        adContainer = findViewById(R.id.ad_view_container);
        // Posted to the container, so it runs once the container is attached and after the button
        // listeners are set.
        adContainer.post(() -> loadAd());
    }

    // Runs on every resume: it resumes the ad, then hides the background maze when the "hce"
    // preference is true, or shows and animates it when the preference is false or missing. Last,
    // it starts a silent sign-in check.
    private void refreshBackground() {
        if (adView != null)
            adView.resume();

        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        boolean hce = prefs.getBoolean("hce", false);
        BgMazeView bgMaze = findViewById(R.id.viewBackground);
        if (hce) {
            if (bgMaze != null)
                bgMaze.setVisibility(View.GONE);
        } else {
            if (bgMaze != null) {
                bgMaze.setVisibility(View.VISIBLE);
                bgMaze.startAnimation();
            }
        }

        // silently check the Google sign-in state
        checkGoogleSignIn();
    }

    private void showInfo(View v) {
        showInfoDialog();
    }

    private void openSettings(View v) {
        openSettingsScreen();
    }

    private void openPlay(View v) {
        startActivity(new Intent(this, PlayActivity.class), null);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void openApps(View v) {
        MoreAppsDialog.newInstance("Amazeng", 0, new int[]{4, 2, 1, 3}).show(getSupportFragmentManager(), "appslist");
    }

    private void openLeaderboards(View v) {
        openLeaderboardsOrSignIn();
    }

    private void showInfoDialog() {
        com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog =
                new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setContentView(R.layout.firstscr_infodlg);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.findViewById(R.id.buttonSuggestApp).setOnClickListener(v -> suggestApp(v));
        bottomSheetDialog.findViewById(R.id.buttonFeedback).setOnClickListener(v -> sendFeedback(v));
        bottomSheetDialog.findViewById(R.id.buttonPrivacyPolicy).setOnClickListener(v -> openPrivacyPolicy(v));
        bottomSheetDialog.show();
    }

    private void suggestApp(View view) {
        shareInvite();
    }

    private void sendFeedback(View view) {
        sendFeedbackEmail();
    }

    private void openPrivacyPolicy(View v) {
        o1.LinkHelper.openUrl(this, "https://www.developer.example/apps/amazeng/privacy.html");
    }

    //endregion

    //region ads
    private void loadAd() {
        // Each call creates a new banner and clears the container first, so the container holds
        // only this AdView; the size is set before loadAd because the SDK needs a size before it
        // can request an ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.b_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Size the banner to the screen width.
        AdSize adSize = AppHelper.getAdSize(this);
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    //endregion

    //region methods
    private void shareInvite() {
        o1.LinkHelper.shareInvitation(this,
                R.drawable.qr_amazeng,
                getString(R.string.invitation_title),
                getString(R.string.invitation_deep_link));
    }

    private void sendFeedbackEmail() {
        // info
        StringBuilder info = new StringBuilder();
        // Builds a bracketed line holding the device maker and model, the Android release, a "tab"
        // marker on tablets, the language and country codes and the app version.
        info.append("\n[");
        info.append(Build.MANUFACTURER);
        info.append(" ");
        info.append(Build.MODEL);
        info.append(" a ");
        info.append(Build.VERSION.RELEASE);
        info.append(" ");
        // "tab" is appended with no separator, so on a tablet it runs straight into the ISO3
        // language code, as in "tabeng_USA"; on a phone the language code follows the space.
        if (getResources().getBoolean(R.bool.isTablet))
            info.append("tab");
        info.append(Locale.getDefault().getISO3Language());
        info.append("_");
        info.append(Locale.getDefault().getISO3Country());
        info.append(" ver ");
        info.append(getString(R.string.appVersion));
        info.append("]\n");

        // If no app can handle the email intent, a toast informs the user and the exception is
        // reported to Crashlytics instead of ending the activity.
        try {
            ShareCompat.IntentBuilder.from(this)
                    .setType("message/rfc822")
                    .addEmailTo("info@developer.example")
                    .setSubject(getString(R.string.feedback_emailtitle))
                    .setText(info.toString())
                    .setChooserTitle(R.string.feedback)
                    .startChooser();
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    //endregion

    //region Google Play Games Services API
    private void openLeaderboardsOrSignIn() {
        // When not signed in, this starts the interactive sign-in. When signed in, it fetches the
        // achievements intent and opens it once the task succeeds. Exceptions thrown while making
        // the request are printed and reported; a failed task has no listener and shows nothing.
        if (!signedIn) {
            startSignIn();
        } else {
            try {
                PlayGames.getAchievementsClient(this).getAchievementsIntent().addOnSuccessListener(intent -> launchAchievementsUi(intent));
            } catch (Exception e) {
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void loadPlayer() {
        PlayGames.getGamesSignInClient(this).isAuthenticated().addOnCompleteListener(result -> onPlayerResult(result));
    }

    private void onPlayerResult(Task<AuthenticationResult> result) {
        // Signed in only if the task succeeded and the result reports authenticated; getResult is
        // reached only after isSuccessful, because it throws on a failed task.
        signedIn = result.isSuccessful() && result.getResult().isAuthenticated();
    }

    private void onSignInResult(Task<GoogleSignInAccount> result) {
        // Result of the silent sign-in started by refreshBackground: success sets signedIn and any
        // failure clears it, so a lost sign-in is noticed on the next resume.
        if (result.isSuccessful()) {
            signedIn = true;
        } else {
            signedIn = false;
        }
    }

    private void launchAchievementsUi(Intent intent) {
        startActivityForResult(intent, RCA_AC);
    }

    private void openSettingsScreen() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void checkGoogleSignIn() {
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn().addOnCompleteListener(this, result -> onSignInResult(result));
    }

    private void startSignIn() {
        // Opens the games sign-in screen; its result returns to onActivityResult under RCA_LB.
        startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RCA_LB);
    }
    //endregion
}
