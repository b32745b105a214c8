/*
 * Mode picker: each of five buttons stores a mode number under the "mt" preference and opens
 * either the selection screen or the maze screen. When the "hce" preference is true, the toolbar
 * turns black and each button gets a black fill with an outline and text in its own color. A
 * banner ad is loaded once the container's posted task runs, and it is paused, resumed and
 * destroyed along with the activity.
 */
package com.ixteto.amazeng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixteto.amazeng.maze.MazeActivity;
import com.ixteto.amazeng.selection.SelectionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressWarnings("Convert2MethodRef")
public class PlayActivity extends AppCompatActivity {

    private FrameLayout adContainer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adView = null;
        adContainer = null;
        setContentView(R.layout.activity_play);
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This one read of "hce" decides all the styling below; a changed preference takes effect
        // only when the activity is created again.
        boolean hce = prefs.getBoolean("hce", false);
        if (hce)
            toolbar.setBackgroundColor(Color.BLACK);
        // play button
        Button button = findViewById(R.id.buttonPlay);
        button.setOnClickListener(v -> openSelection(v));
        if (hce)
            styleButton(button, Color.YELLOW);
        button = findViewById(R.id.buttonDaily);
        button.setOnClickListener(v -> openDaily(v));
        if (hce)
            styleButton(button, Color.MAGENTA);
        button = findViewById(R.id.buttonEasy);
        button.setOnClickListener(v -> openEasy(v));
        if (hce)
            styleButton(button, Color.CYAN);
        button = findViewById(R.id.buttonMedium);
        button.setOnClickListener(v -> openMedium(v));
        if (hce)
            styleButton(button, Color.GREEN);
        button = findViewById(R.id.buttonDifficult);
        button.setOnClickListener(v -> openDifficult(v));
        if (hce)
            styleButton(button, 0xFFFF5F5F);
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(() -> loadAd());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Reverse slide for going back, the mirror of the animation MainActivity uses when it
        // opens this screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        return true;
    }

    /**
     * Replaces the button's background with a black shape whose 10-pixel outline matches the text
     * color.
     */
    private void styleButton(Button button, @ColorInt int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLACK);
        shape.setStroke(10, color);
        button.setTextColor(color);
        button.setBackground(shape);
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    //region ads
    private void loadAd() {
        // Same banner setup as on the home screen: a new AdView replaces the container's contents
        // and gets its size before the request; adView stays null until then, which the lifecycle
        // methods check for.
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

    //region Play / Daily buttons
    private void openSelection(View v) {
        launchMaze(0, v, SelectionActivity.class);
    }

    private void openDaily(View v) {
        launchMaze(1, v, MazeActivity.class);
    }

    private void openEasy(View v) {
        launchMaze(2, v, MazeActivity.class);
    }

    private void openMedium(View v) {
        launchMaze(3, v, MazeActivity.class);
    }

    private void openDifficult(View v) {
        launchMaze(4, v, MazeActivity.class);
    }

    /**
     * Saves mazeType under "mt" before starting the activity: 0 from openSelection, 1 from
     * openDaily, 2 easy, 3 medium, 4 difficult. apply() updates the in-memory preferences at once
     * and writes to disk later, so the started activity, reading the same default preferences,
     * already sees the new value.
     */
    private void launchMaze(int mazeType, View v, Class cls) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("mt", mazeType)
                .apply();
        startActivity(new Intent(this, cls), null);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    //endregion
}
