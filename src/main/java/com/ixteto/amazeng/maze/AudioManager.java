/*
 * Plays the maze screen's sounds through short-lived MediaPlayer objects. The move sound loops in
 * a single held player until stopLoop or pause releases it, and isMovePlaying only reports whether
 * that player exists. The dead-end and fanfare sounds each get an unheld player that releases
 * itself on completion. resume loads soundEnabled from the "snden" setting, defaulting to true;
 * none of the play methods here read it.
 */
package com.ixteto.amazeng.maze;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.preference.PreferenceManager;

import com.ixteto.amazeng.R;

/**
 * Sound cues of the maze screen. Each cue gets its own MediaPlayer when it starts; the cues that
 * play once release themselves when they end.
 */
public class AudioManager {
    public boolean soundEnabled = true;

    private MediaPlayer movePlayer = null;

    /**
     * MediaPlayer.create prepares each sound as it starts, so only the setting is read here.
     */
    public void resume(Context context) {
        soundEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("snden", true);
    }

    public void pause() {
        stopLoop();
    }

    public void playMove(Context context) {
        // create gives null where the sound can't be played.
        movePlayer = MediaPlayer.create(context, R.raw.move);
        if (movePlayer != null) {
            movePlayer.setLooping(true);
            movePlayer.start();
        }
    }

    public boolean isMovePlaying() {
        return movePlayer != null;
    }

    public void stopLoop() {
        if (movePlayer != null) {
            // Releasing frees the player. Nulling the field makes a second stopLoop do nothing and
            // makes isMovePlaying false.
            movePlayer.release();
            movePlayer = null;
        }
    }

    public void playDeadEnd(Context context) {
        playOnce(context, R.raw.dead_end);
    }

    public void playFanfare(Context context) {
        playOnce(context, R.raw.fanfare);
    }

    private static void playOnce(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null)
            return;
        // No reference is kept, so this player cannot be stopped early; its completion listener is
        // the only thing that releases it.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
