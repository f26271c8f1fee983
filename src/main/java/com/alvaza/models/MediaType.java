/*
 * Names the two kinds of media an item can be: still image or video.
 */
package com.alvaza.models;

/**
 * 媒体类型
 */
public enum MediaType {
    MEDIA_IMAGE_TYPE,
    MEDIA_VIDEO_TYPE
}
