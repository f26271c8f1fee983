/*
 * Gives Lua control over audio players, looked up by a string id and created on first use as media
 * players. init stores the activity and creates the single shared instance. The static play,
 * resume, pause, stop and release methods move to the UI thread, act on the player and then send
 * "1" to the given Lua callback on the GL thread. Players report back through the handle methods,
 * which forward JSON events to the listener set by setAudioPlayerListener. handleIsPlaying also
 * starts a 200 ms loop that reports duration and position while any player is playing.
 */
package com.ds.cocos;

import android.os.Handler;

import com.ds.utils.audio.Player;
import com.ds.utils.audio.ReleaseMode;
import com.ds.utils.audio.WrappedMediaPlayer;
import com.ds.utils.audio.WrappedSoundPool;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AudioPlayer {

  private static Cocos2dxActivity mContext;
  private static AudioPlayer audioPlayer;
  private static int playListener;
  /**
   * -999 means no completion callback is pending; only one can be pending at a time.
   */
  private static int completeListener=-999;
  public static void init(Cocos2dxActivity activity){
    mContext = activity;
    audioPlayer = new AudioPlayer();
  }

  private static void toCocos(int listener,String data){
    mContext.runOnGLThread(()->{
      Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, data);
    });
  }

  /**
   * Maps a player id string to its Player; entries are added by getPlayer, and release does not
   * remove them.
   */
  private final Map<String, Player> mediaPlayers = new HashMap<>();
  /**
   * A Handler built without a Looper binds to the constructing thread's looper, which is the
   * thread that called init, so the position loop runs there.
   */
  private final Handler handler = new Handler();
  private Runnable positionUpdates;
  /**
   * Set by handleSeekComplete and cleared by the next polling tick that sees a playing player.
   */
  private boolean seekFinish = false;

  public AudioPlayer() {

  }

  public static void setAudioPlayerListener(int listener){
    playListener = listener;
  }

  /**
   * Adds a "method" key to the argument map before serializing, so Lua receives an object with
   * playerId, value and method, for example method "audio.onDuration" with the duration as value.
   */
  private static void sendAudioPlayerListener(String method,Map<String,Object> map){
    map.put("method",method);
    Gson gson = new Gson();
    toCocos(playListener,gson.toJson(map));
  }

  public static void play(int listener,int listener1,int playerId, String url, boolean isLocal) {
    mContext.runOnUiThread(()->{
      // A new play first fires any pending completion callback with "1", so the earlier caller is
      // released before listener1 replaces it.
      if (completeListener!=-999){
        toCocos(completeListener,"1");
      }
      completeListener = listener1;
      // The int id becomes a string key, so playerId 7 and the map key "7" refer to the same
      // Player.
      Player player = audioPlayer.getPlayer("" + playerId, "PlayerMode.MEDIA_PLAYER");
      player.configAttributes(false, false, mContext.getApplicationContext());
      player.setVolume(1.0);
      player.setUrl(url, isLocal, mContext.getApplicationContext());
      player.play(mContext.getApplicationContext());

      // The acknowledgement is sent once play has been requested, not when audio output actually
      // begins.
      toCocos(listener,"1");
    });
  }
  /**
   * Like play, resume, pause, stop and release run on the UI thread.
   */
  public static void resume(int listener,int playerId){
    mContext.runOnUiThread(()->{
      Player player = audioPlayer.getPlayer("" + playerId, "PlayerMode.MEDIA_PLAYER");
      player.play(mContext.getApplicationContext());
      toCocos(listener,"1");
    });
  }

  public static void pause(int listener,int playerId){
    mContext.runOnUiThread(()->{
      Player player = audioPlayer.getPlayer(""+playerId, "PlayerMode.MEDIA_PLAYER");
      player.pause();
      toCocos(listener,"1");
    });
  }
  public static void stop(int listener,int playerId){
    mContext.runOnUiThread(()->{
      Player player = audioPlayer.getPlayer(""+playerId, "PlayerMode.MEDIA_PLAYER");
      player.stop();
      // Stopping clears the pending completion callback without invoking it.
      completeListener = -999;
      toCocos(listener,"1");
    });
  }
  public static void release(int listener,int playerId){
    mContext.runOnUiThread(()->{
      Player player = audioPlayer.getPlayer(""+playerId, "PlayerMode.MEDIA_PLAYER");
      player.release();
      toCocos(listener,"1");
    });
  }

  /**
   * Reads its arguments from the map and dispatches on the method name. Query methods send their
   * own numeric result and return early; the other known methods send "1"; an unknown name sends
   * nothing. A missing isLocal or a wrongly typed value fails at the cast.
   */
  private void handleMethodCall(int callback,String method,Map<String,Object> call) {
    Player player = getPlayer((String) call.get("playerId"), "PlayerMode.MEDIA_PLAYER");
    switch (method){
      case "play": {
        String url = (String) call.get("url");
        boolean isLocal = (boolean) call.get("isLocal");
        player.configAttributes(false,false,mContext.getApplicationContext());
        player.setVolume(1.0);
        player.setUrl(url, isLocal,mContext.getApplicationContext());
        player.play(mContext.getApplicationContext());
        break;
      }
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
        int position = (int) call.get("position");
        player.seek(position);
        break;
      }
      case "setVolume": {
        double volume = (double) call.get("volume");
        player.setVolume(volume);
        break;
      }
      case "setUrl": {
        String url = (String) call.get("url");
        boolean isLocal = (boolean) call.get("isLocal");
        player.setUrl(url, isLocal, mContext.getApplicationContext());
        break;
      }
      case "setPlaybackRate": {
        double playbackRate = (double) call.get("playbackRate");
        int result = player.setRate(playbackRate);
        toCocos(callback,""+result);
        return;
      }
      case "getDuration": {
        int result = player.getDuration();
        toCocos(callback,""+result);

        return;
      }
      case "getCurrentPosition": {
        int result = player.getCurrentPosition();
        toCocos(callback,""+result);
        return;
      }
      case "setReleaseMode": {
        String releaseModeName = (String) call.get("releaseMode");
        // Strips the "ReleaseMode." prefix, so "ReleaseMode.X" looks up the constant X; an unknown
        // name makes valueOf throw IllegalArgumentException.
        ReleaseMode releaseMode = ReleaseMode.valueOf(releaseModeName.substring("ReleaseMode.".length()));
        player.setReleaseMode(releaseMode);
        break;
      }
      case "earpieceOrSpeakersToggle": {
        String playingRoute = (String) call.get("playingRoute");
        player.setPlayingRoute(playingRoute, mContext.getApplicationContext());
        break;
      }
      default:{
        return;
      }

    }
    toCocos(callback,"1");
  }

  /**
   * Creates a player the first time an id is seen. The mode string is compared ignoring case, and
   * any other mode gives a WrappedSoundPool, although every call in this class passes the
   * media-player mode.
   */
  private Player getPlayer(String playerId, String mode) {
    if (!mediaPlayers.containsKey(playerId)) {
      Player player = mode.equalsIgnoreCase("PlayerMode.MEDIA_PLAYER")
              ? new WrappedMediaPlayer(this, playerId)
              : new WrappedSoundPool(this, playerId);
      mediaPlayers.put(playerId, player);
    }
    Player player = mediaPlayers.get(playerId);
    return player;
  }


  /**
   * Repeated calls while the loop is already running leave it alone, because startPositionUpdates
   * returns when positionUpdates is set.
   */
  public void handleIsPlaying(Player player) {
    startPositionUpdates();
  }

  public void handleDuration(Player player) {
    sendAudioPlayerListener("audio.onDuration", buildArguments(player.getPlayerId(), player.getDuration()));
  }

  /**
   * The completion event always goes to the general listener; the pending completion callback
   * fires at most once and is then cleared.
   */
  public void handleCompletion(Player player) {
    sendAudioPlayerListener("audio.onComplete", buildArguments(player.getPlayerId(), true));
    if (completeListener!=-999){
      toCocos(completeListener,"1");
      completeListener = -999;
    }
  }

  public void handleSeekComplete(Player player) {
    seekFinish = true;
  }

  /**
   * Holds weak references, so a runnable still queued on the handler does not keep the player map,
   * the handler or the AudioPlayer instance alive.
   */
  private static final class UpdateCallback implements Runnable {
    private final WeakReference<Map<String, Player>> mediaPlayers;
    private final WeakReference<Handler> handler;
    private final WeakReference<AudioPlayer> plugin;

    private UpdateCallback(Map<String, Player> mediaPlayers, Handler handler, AudioPlayer plugin) {
      this.mediaPlayers = new WeakReference<>(mediaPlayers);
      this.handler = new WeakReference<>(handler);
      this.plugin = new WeakReference<>(plugin);
    }

    @Override
    public void run() {
      Map<String, Player> mediaPlayers = this.mediaPlayers.get();
      Handler handler = this.handler.get();
      AudioPlayer plugin = this.plugin.get();

      // If any reference has been collected, the loop ends; the plugin can only be told to stop if
      // it still exists.
      if (mediaPlayers == null || handler == null || plugin == null) {
        if (plugin != null) {
          plugin.stopPositionUpdates();
        }
        return;
      }

      boolean nobodyPlaying = true;

      for (Player player : mediaPlayers.values()) {
        if (!player.isActuallyPlaying()) {
          continue;
        }
        nobodyPlaying = false;

        // If a player throws UnsupportedOperationException while reporting, its events are skipped
        // for this tick, but it still counts as playing.
        try {
          String playerId = player.getPlayerId();
          int duration = player.getDuration();
          int position = player.getCurrentPosition();
          sendAudioPlayerListener("audio.onDuration", buildArguments(playerId, duration));
          sendAudioPlayerListener("audio.onCurrentPosition", buildArguments(playerId, position));
          // The seek-complete event is sent once, under the id of the first playing player visited
          // on this tick.
          if(plugin.seekFinish){
            sendAudioPlayerListener("audio.onSeekComplete", buildArguments(player.getPlayerId(), true));
            plugin.seekFinish = false;
          }
        } catch (UnsupportedOperationException exception) {
        }

      }

      // The loop reposts itself every 200 ms until no player is playing; for example, 3 seconds of
      // playback gives about 15 ticks.
      if (nobodyPlaying) {
        plugin.stopPositionUpdates();
      } else {
        handler.postDelayed(this, 200);
      }
    }
  }

  private void startPositionUpdates() {
    // The guard keeps at most one polling loop queued.
    if (positionUpdates != null) {
      return;
    }

    positionUpdates = new UpdateCallback(mediaPlayers, handler, this);
    handler.post(positionUpdates);
  }

  private void stopPositionUpdates() {
    // Clearing positionUpdates lets a later handleIsPlaying start a new loop.
    // removeCallbacksAndMessages(null) drops every pending post on this handler, including the
    // queued tick.
    positionUpdates = null;
    handler.removeCallbacksAndMessages(null);
  }

  private static Map<String, Object> buildArguments(String playerId, Object value) {
    Map<String, Object> result = new HashMap<>();
    result.put("playerId", playerId);
    result.put("value", value);
    return result;
  }

}
