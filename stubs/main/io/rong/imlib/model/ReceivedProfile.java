/*
 * Stand-in for RongCloud IMLib's ReceivedProfile: how a received message arrived (messages still
 * to come in the same batch, and whether it waited on the server while the user was offline).
 */
package io.rong.imlib.model;

public class ReceivedProfile {
    private final int left;
    private final boolean offline;

    public ReceivedProfile(int left, boolean offline) {
        this.left = left;
        this.offline = offline;
    }

    public int getLeft() { return left; }

    public boolean isOffline() { return offline; }
}
