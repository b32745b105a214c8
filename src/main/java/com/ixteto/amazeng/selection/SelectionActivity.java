/*
 * Shows one grid entry per element of AppHelper.trophyData and starts a maze for the tapped level.
 * isEnabled reads the "ule" preference on every call, defaulting to 3, so positions 0 to 3 (shown
 * as 1 to 4) are open for a new player. A tap on an open level stores its position as "mn" and
 * then starts MazeActivity. onResume refreshes the grid so trophies and unlocks made meanwhile
 * show.
 */
package com.ixteto.amazeng.selection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.ixteto.amazeng.AppHelper;
import com.ixteto.amazeng.R;
import com.ixteto.amazeng.maze.MazeActivity;

/**
 * Lists the numbered levels with their trophies. Levels up to and including "ule" are open.
 */
public class SelectionActivity extends AppCompatActivity {

    private LevelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // With "hce" set the toolbar turns black; otherwise it keeps the background it already
        // has.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hce", false))
            toolbar.setBackgroundColor(Color.BLACK);
        adapter = new LevelAdapter();
        GridView grid = findViewById(R.id.gridLevels);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this::onLevelClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trophies and "ule" change when a level is solved in MazeActivity.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        return true;
    }

    private void onLevelClick(AdapterView<?> parent, View view, int position, long id) {
        // Locked levels return here before "mn" is stored or anything is started.
        if (!adapter.isEnabled(position))
            return;
        // apply updates the in-memory preferences at once and writes to disk later, so
        // MazeActivity started next already reads the new "mn".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("mn", position).apply();
        startActivity(new Intent(this, MazeActivity.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private class LevelAdapter extends ArrayAdapter<String> {

        LevelAdapter() {
            // No items are added to ArrayAdapter's own list. getCount and getItem are overridden,
            // and the base getView puts getItem's string into the row's TextView.
            super(SelectionActivity.this, android.R.layout.simple_list_item_1);
        }

        @Override
        public int getCount() {
            return AppHelper.trophyData.length;
        }

        @Override
        public boolean isEnabled(int position) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Example: with "ule" unset, position 3 is open and position 4 is locked.
            return position <= prefs.getInt("ule", 3);
        }

        @Override
        public String getItem(int position) {
            // Example: position 1 with trophyData[1] = 3 gives "2", a newline and three trophy
            // symbols; a locked position gets the locked text instead.
            StringBuilder text = new StringBuilder().append(position + 1).append('\n');
            if (!isEnabled(position))
                return text.append(getContext().getString(R.string.locked)).toString();
            for (int i = 0; i < AppHelper.trophyData[position]; i++)
                text.append("\uD83C\uDFC6");
            return text.toString();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            // Disabling the row greys a locked level. isEnabled is asked again each time, so a
            // reused convertView gets the right state.
            view.setEnabled(isEnabled(position));
            return view;
        }
    }
}
