/*
 * Holds one emoji's name, set at construction and changeable afterwards.
 */
package com.ds.bean;

public class EmojiEntity {
    private String emojiName;

    public EmojiEntity(String emojiName) {
        this.emojiName = emojiName;
    }

    public String getEmojiName() {
        return emojiName;
    }

    public void setEmojiName(String emojiName) {
        this.emojiName = emojiName;
    }
}
