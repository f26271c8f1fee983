/*
 * Stand-in for the Aliyun video player (not served from Maven Central; a native decoder and
 * renderer). It keeps the source it is given and its state; it decodes and draws nothing.
 */
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

public class AliPlayer {
    private UrlSource source;
    private boolean prepared;

    public void setDataSource(UrlSource source) {
        this.source = source;
        prepared = false;
    }

    public void prepare() {
        prepared = source != null;
    }

    public void stop() {
        prepared = false;
    }

    public UrlSource getDataSource() {
        return source;
    }

    public boolean isPrepared() {
        return prepared;
    }
}
