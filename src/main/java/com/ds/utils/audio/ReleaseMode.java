package com.ds.utils.audio;

/**
 * What a player does when its sound ends or is stopped: RELEASE frees the MediaPlayer, LOOP plays
 * the sound again, STOP keeps it prepared at the start. Lua names them as "ReleaseMode.NAME".
 */
public enum ReleaseMode {
    RELEASE, LOOP, STOP
}
