/*
 * Stand-in for RongCloud IMLib's receive listener. The client calls onReceivedMessage for each
 * message it receives; unless overridden, that hands on to onReceived.
 */
package io.rong.imlib.listener;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;

public abstract class OnReceiveMessageWrapperListener {
    public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
        return false;
    }

    public void onReceivedMessage(Message message, ReceivedProfile profile) {
        onReceived(message, profile.getLeft(), false, profile.isOffline());
    }
}
