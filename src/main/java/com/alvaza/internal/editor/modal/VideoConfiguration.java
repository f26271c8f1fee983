package com.alvaza.internal.editor.modal;

/**
 * The video part of an export configuration: the output's MediaInfo.
 */
public class VideoConfiguration extends MediaInfo {
}
