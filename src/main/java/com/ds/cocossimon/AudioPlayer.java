/*
 * Bridges Lua script calls from the Cocos2d-x engine to Player objects kept in a map keyed by
 * player id, and answers by calling Lua function handles on the GL thread. init must run first,
 * because every static entry point uses the stored activity and the singleton instance. play moves
 * its Player work onto the UI thread, while resume, pause, stop and release act on the calling
 * thread; each of them acknowledges with the string "1". The stream handlers turn events into JSON
 * for the one listener set by setAudioPlayerListener, and a Handler-driven callback polls the
 * playing players every 200 ms for duration and position.
 */
package com.ds.cocossimon;

import android.os.Handler;

import com.ds.utils.audio.Player;
import com.ds.utils.audio.ReleaseMode;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AudioPlayer {
    /**
     * Activity captured by init; it is used for the thread hops and supplies the application
     * context passed into the Player calls.
     */
    private static Cocos2dxActivity mContext ;
    private static AudioPlayer audioPlayer;
    /**
     * Players are keyed by the decimal string of the id, so playerId 3 is looked up as "3".
     */
    private final Map<String, Player> mediaPlayers = new HashMap<>();

    public static void init(Cocos2dxActivity ccc){
        mContext = ccc;
        audioPlayer = new AudioPlayer();
    }

    /**
     * Posts the Lua call to the GL thread, where Cocos2dxLuaJavaBridge calls are made; listener is
     * the Lua function handle and data is its single string argument.
     */
    private static void toCocos(final int listener, final String data){
        mContext.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener,data);
            }
        });
    }

    /**
     * Lua handle that receives every JSON event built by sendAudioPlayerListener; one value is
     * shared by all players.
     */
    private static int playListener;

    public static void setAudioPlayerListener(int l){
        playListener = l;
    }
    /**
     * Writes the event name into the caller's map under "method", so a map from buildArguments is
     * sent as {playerId, value, method} once Gson serializes it.
     */
    private static void sendAudioPlayerListener(String method, Map<String, Object> arguments){
        arguments.put("method",method);
        Gson gson = new Gson();
        toCocos(playListener,gson.toJson(arguments));
    }

    /**
     * -999 marks that no completion callback is pending; play, stop and handleCompletion each read
     * or reset this value.
     */
    private static volatile int completeListener = -999;

    public static void play(final int listener, final int completeListener,final int playerId, final String url, final boolean isLocal){
        // A new play replaces the previous one: a completion callback that is still pending is
        // fired with "1" first, so the script does not go on waiting for it.
        if (AudioPlayer.completeListener != -999)
            toCocos(AudioPlayer.completeListener,"1");
        // Set on the calling thread right after the check, so the next play sees this value.
        AudioPlayer.completeListener = completeListener;

        // Player setup runs on the UI thread, and listener gets its acknowledgment only after
        // player.play has been called.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Player player = audioPlayer.getPlayer("" + playerId, "PlayerMode.MEDIA_PLAYER");
                player.configAttributes(false, false, mContext.getApplicationContext());
                player.setVolume(1.0);
                player.setUrl(url, isLocal,mContext.getApplicationContext());
                player.play(mContext.getApplicationContext());

                toCocos(listener,"1");
            }
        });
    }

    /**
     * Unlike play, resume works on the calling thread and acknowledges straight after the Player
     * call.
     */
    public static void resume(final int listener,final int playerId){
        Player player = audioPlayer.getPlayer("" + playerId, "PlayerMode.MEDIA_PLAYER");
        player.play(mContext.getApplicationContext());
        toCocos(listener,"1");
    }

    public static void pause(final int listener,final int playerId){
        Player player = audioPlayer.getPlayer("" + playerId, "PlayerMode.MEDIA_PLAYER");
        player.pause();
        toCocos(listener,"1");
    }

    public static void stop(final int listener,final int playerId){
        Player player = audioPlayer.getPlayer("" + playerId, "PlayerMode.MEDIA_PLAYER");
        player.stop();
        // Clearing the pending handle means the stopped track's callback is never fired, neither
        // by handleCompletion nor by the next play.
        AudioPlayer.completeListener = -999;
        toCocos(listener,"1");
    }

    public static void release(final int listener,final int playerId){
        Player player = audioPlayer.getPlayer("" + playerId, "PlayerMode.MEDIA_PLAYER");
        player.release();
        toCocos(listener,"1");
    }

    /**
     * Runs a named command against the player whose id is in call. The three commands that yield a
     * value (rate success, duration, position) send that value to listener and return early. An
     * unknown name returns without any reply, and every other command replies "1" after the
     * switch.
     */
    private void handleMethodCall(int listener, String method,Map<String, Object> call) {
        String playerId = (String) call.get("playerId");
        String mode = "PlayerMode.MEDIA_PLAYER";
        Player player = getPlayer(playerId, mode);

        switch (method) {
            case "play": {
                final String url = (String) call.get("url");
                // The cast unboxes, so the map must hold a Boolean under isLocal; a missing key
                // throws NullPointerException.
                final boolean isLocal = (boolean) call.get("isLocal");
                player.configAttributes(false, false, mContext.getApplicationContext());
                player.setVolume(1.0);
                player.setUrl(url, isLocal,mContext.getApplicationContext());
                player.play(mContext.getApplicationContext());
            } break;
            case "resume": {
                player.play(mContext.getApplicationContext());
                break;
            }
            case "pause": {
                player.pause();
                break;
            }
            case "stop": {
                player.stop();
                break;
            }
            case "release": {
                player.release();
                break;
            }
            case "seek": {
                final int position = (Integer) call.get("position");
                player.seek(position);
                break;
            }
            case "setVolume": {
                final double volume = (double) call.get("volume");
                player.setVolume(volume);
                break;
            }
            case "setUrl": {
                final String url = (String) call.get("url");
                final boolean isLocal = (boolean) call.get("isLocal");
                player.setUrl(url, isLocal,mContext.getApplicationContext());
                break;
            }
            case "setPlaybackRate": {
                final double playbackRate = (double) call.get("playbackRate");
                final boolean succcess = player.setRate(playbackRate);
                toCocos(listener,succcess+"");
                return;
            }
            case "getDuration":{

                toCocos(listener, player.getDuration()+"");
                return;
            }
            case "getCurrentPosition":{
                toCocos(listener, player.getCurrentPosition()+"");
                return;
            }
            case "setReleaseMode": {
                // Cuts the first 12 characters before the enum lookup, so "ReleaseMode.NAME"
                // becomes "NAME"; a name with no matching constant makes valueOf throw
                // IllegalArgumentException.
                ReleaseMode releaseMode = ReleaseMode.valueOf(((String) call.get("releaseMode")).substring(12));
                player.setReleaseMode(releaseMode);
                break;
            }
            case "earpieceOrSpeakersToggle": {
                String playingRoute = (String) call.get("playingRoute");
                player.setPlayingRoute(playingRoute, mContext.getApplicationContext());
                break;
            }
            default: {
                return;
            }
        }

        toCocos(listener,"1");
    }

    /**
     * Plain map lookup, which returns null for an id that has no entry.
     */
    private Player getPlayer(String playerId, String mode) {
        Player player = mediaPlayers.get(playerId);

        return player;
    }

    // --- STREAM HANDLERS ---

    public void handleIsPlaying(Player player) {
        // Starts polling when a player reports that it is playing; startPositionUpdates ignores
        // repeat calls while a poll loop exists.
        startPositionUpdates();
    }

    public void handleDuration(Player player) {
        sendAudioPlayerListener("audio.onDuration", buildArguments(player.getPlayerId(), player.getDuration()));
    }

    /**
     * Reports completion as a JSON event to the shared listener and, when one is pending, through
     * the per-play callback that was handed to play.
     */
    public void handleCompletion(Player player) {
        sendAudioPlayerListener("audio.onComplete", buildArguments(player.getPlayerId(), true));
        // Fires the pending callback once, then resets the value to -999.
        if (completeListener != -999) {
            toCocos(completeListener, "1");
            completeListener = -999;
        }
    }

    /**
     * Set by handleSeekComplete and used up by the next poll tick, which sends one onSeekComplete
     * event and clears the flag.
     */
    private boolean seekFinish = false;

    public void handleSeekComplete(Player player) {
        seekFinish = true;
    }

    private Runnable positionUpdates;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this AudioPlayer, which is the thread calling init.
     */
    private final Handler handler = new Handler();

    /**
     * The non-null runnable serves as the "loop running" flag, so repeated calls never post a
     * second poll chain.
     */
    private void startPositionUpdates() {
        if (positionUpdates != null) return;
        positionUpdates = new UpdateCallback(mediaPlayers,handler,this);
        handler.post(positionUpdates);
    }

    /**
     * Clearing the field lets the next startPositionUpdates begin a new loop;
     * removeCallbacksAndMessages(null) drops every pending post on this handler, including the
     * scheduled tick.
     */
    private void stopPositionUpdates() {
        positionUpdates = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static Map<String, Object> buildArguments(String playerId, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("playerId", playerId);
        map.put("value", value);
        return map;
    }

    /**
     * Static nested class holding only weak references, so a pending post on the handler does not
     * keep the AudioPlayer, its map or its handler reachable.
     */
    private static final class UpdateCallback implements Runnable {

        private final WeakReference<Map<String, Player>> mediaPlayers;
        private final WeakReference<Handler> handler;
        private final WeakReference<AudioPlayer> audioPlayer;

        private UpdateCallback(Map<String, Player> mediaPlayers, Handler handler, AudioPlayer audioPlayer) {
            this.mediaPlayers = new WeakReference<>(mediaPlayers);
            this.handler = new WeakReference<>(handler);
            this.audioPlayer = new WeakReference<>(audioPlayer);
        }

        @Override
        public void run() {
            final Map<String, Player> mediaPlayers = this.mediaPlayers.get();
            final Handler currentHandler = this.handler.get();
            final AudioPlayer currentAudioPlayer = this.audioPlayer.get();

            // If any referent has been collected the loop ends, and the AudioPlayer's loop state
            // is cleared if it can still be reached.
            if (mediaPlayers == null || currentHandler == null || currentAudioPlayer == null)
            {
                if (currentAudioPlayer != null) {
                    currentAudioPlayer.stopPositionUpdates();
                }
                return;
            }

            boolean nonePlaying = true;

            // For each player that is actually playing, sends duration and then current position;
            // a pending seek flag is reported for the first playing player reached and then
            // cleared.
            for (Player player: mediaPlayers.values()) {
                if (!player.isActuallyPlaying()) continue;

                // A player that throws UnsupportedOperationException while being queried is
                // skipped quietly but still counts as playing, so the loop keeps running.
                try {
                    String playerId = player.getPlayerId();
                    int duration = player.getDuration();
                    int time = player.getCurrentPosition();

                    sendAudioPlayerListener("audio.onDuration",buildArguments(playerId, duration));
                    sendAudioPlayerListener("audio.onCurrentPosition",buildArguments(playerId, time));
                    if (currentAudioPlayer.seekFinish) {
                        sendAudioPlayerListener("audio.onSeekComplete",buildArguments(player.getPlayerId(), true));
                        currentAudioPlayer.seekFinish = false;
                    }
                } catch (UnsupportedOperationException e) {
                }

                nonePlaying = false;
            }

            // Reschedules itself every 200 ms while at least one player is playing; when none is,
            // the loop stops until handleIsPlaying starts it again.
            if (nonePlaying) {
                currentAudioPlayer.stopPositionUpdates();
            } else {
                currentHandler.postDelayed(this, 200);
            }
        }
    }
}
