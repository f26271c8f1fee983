package com.dalrivio.api;

/**
 * A saved short-video draft as the SDK's API hands it out; the UI layer's implementation is
 * {@link com.dalrivio.publik.model.ShortVideoInfoImp}.
 */
public interface IShortVideoInfo {
}
