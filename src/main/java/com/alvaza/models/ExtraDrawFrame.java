package com.alvaza.models;

import com.alvaza.models.internal.ExtraDrawBridge;

/**
 * A frame handed to an extra-draw listener: the texture to draw into, its size and rotation, and
 * the bridge back to the renderer that owns it.
 */
public class ExtraDrawFrame {
    public int textureId;
    public int width;
    public int height;
    public int degress;
    public int flags;
    public ExtraDrawBridge internalObj;
}
