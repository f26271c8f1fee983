package com.alvaza.models.internal;

/**
 * A theme's default media for one AE layer: the layer's ref id, the file, and its size.
 */
public class AEDefaultMedia {
    private final String id;
    private final String path;
    private int width, height;

    public AEDefaultMedia(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
