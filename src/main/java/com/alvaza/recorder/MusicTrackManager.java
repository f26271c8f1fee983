/*
 * Keeps a list of music players and drives them from the recording clock. Each updatePosition call
 * anchors newly prepared players, then starts, pauses or seeks each one to match the position
 * relative to its anchor. Play-state events suspend, restart or resume the players, and speed
 * changes are inverted into player speed. Music is matched to players by reference, and all
 * methods lock the manager.
 */
package com.alvaza.recorder;

import com.alvaza.Music;
import com.alvaza.recorder.modal.TimeListener;
import com.alvaza.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MusicTrackManager implements TimeListener {
    private final List<MusicPlayer> players;
    private long position;
    /**
     * While this is true, updatePosition ignores incoming positions. It takes the state flag of
     * each onPlayStateChanged call.
     */
    private boolean suspended;
    private RecorderPreviewUtil previewUtil;


    public void setPreviewUtil(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
    }

    public MusicTrackManager() {
        players = new ArrayList<>();
    }


    public synchronized boolean removeMusic(Music file) {
        for (int i = 0; i < players.size(); i++) {
            MusicPlayer item = players.get(i);
            // Matching is by reference, and only the first matching player is reset, released and
            // removed.
            if (item.pausePlayback() == file) {
                item.reset();
                item.release();
                players.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean clearAll() {
        if (players.size() > 0) {
            for (MusicPlayer item : players) {
                item.reset();
                item.release();
            }
            players.clear();
            return true;
        }
        return false;
    }

    public synchronized void reset() {
        position = 0;
        suspended = false;
        for (MusicPlayer item : players) {
            // Clearing ready makes the next updatePosition re-anchor every prepared player, as on
            // its first tick.
            item.ready = false;
        }
    }

    /**
     * Music that has already been added returns true without loading again. A load failure
     * releases the new player and returns false.
     */
    public synchronized boolean addMusic(Music file) {
        for (MusicPlayer item : players) {
            if (item.pausePlayback() == file) {
                return true;
            }
        }
        MusicPlayer p = new MusicPlayer();
        try {
            p.load(file);
            players.add(p);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            p.release();
        }
        return false;
    }

    synchronized void setRecorder(Recorder recorder) {
        for (MusicPlayer p : players) {
            // The recorder becomes the mix handle only while preview is enabled; otherwise the
            // handle is set to null.
            p.setMixHandle(RecorderConfig2.getInstance().isPreviewEnabled() ? recorder : null);
        }
    }

    public synchronized void updatePosition(long pos) {
        if (suspended) {
            return;
        }
        position = pos;
        for (MusicPlayer item : players) {
            if (!item.isPrepared()) {
                continue;
            }
            // The first tick after a player is prepared only arms it. Looping is turned on, and
            // when not capturing, the current position becomes the player's anchor
            // pendingPosition. Playback starts on a later tick.
            if (!item.ready) {
                item.ready = true;
                item.setLooping(true);
                if (!RecorderConfig2.getInstance().isCapturing()) {
                    item.pendingPosition = pos;
                }
                continue;
            }
            // Example: anchor 2000 and position 7500 give currLoc 5500. With resetVideoSize() 1000
            // and startPlayback() 9000 this is inside the window, and with a duration of 3000 the
            // target is (5500 - 1000) % 3000 = 1500 ms.
            int currLoc = (int) (position - item.pendingPosition);
            if (currLoc < item.resetVideoSize() || currLoc > item.startPlayback()) {
                if (item.isPlaying()) {
                    item.pause();
                }
                continue;
            }
            int time = (currLoc - item.resetVideoSize()) % item.getDuration();
            // The looping flag set when arming allows one seek, when the player is more than 1000
            // ms from the target. Clearing the flag afterwards stops later seeks.
            if (item.isLooping() && Math.abs(item.getCurrentPosition() - time) > 1000) {
                Log.d("RecorderCore(Music)", "Player seek, current:" + item.getCurrentPosition() + ", update pts:" + time);
                item.seekTo(time);
                item.setLooping(false);
            }

            if (!item.isPlaying()) {
                item.start();
            }
        }
    }

    @Override
    public synchronized void onPlayStateChanged(boolean state, boolean pause) {
        suspended = state;
        if (state) {
            //pause all
            for (RecordMediaPlayer p : players) {
                if (p.isPlaying())
                    p.pause();
            }
        } else if (pause) {
            //restart from the current record duration
            for (MusicPlayer p : players) {

                // Anchors and position are cleared so the following updatePosition re-arms each
                // player at the record duration. suspended is already false here because state is
                // false.
                p.ready = false;
                p.pendingPosition = 0;
                position = 0;
            }
            updatePosition(RecorderConfig2.getInstance().getRecordDuration());

        } else {
            //resume
            for (RecordMediaPlayer p : players) {
                if (!p.isPlaying())
                    p.start();
            }
        }
    }

    @Override
    public synchronized void onTimeChanged(double speed) {
        for (MusicPlayer p : players) {
            // Speed is inverted: a time speed of 2 sets a player speed of 0.5.
            p.setSpeed(1 / speed);
        }
    }
}
