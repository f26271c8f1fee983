/*
 * Stand-in for RongCloud IMLib's MessageContent (RongCloud's SDK is not served from Maven Central):
 * the body of a message, with the extra text the project's code tags messages with.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
