package com.dalrivio.publik.listener;

/**
 * Gives views the player's position.
 */
public interface IPlayerCallBack {
    /** Current player position in ms. */
    int getPlayerProgress();
}
