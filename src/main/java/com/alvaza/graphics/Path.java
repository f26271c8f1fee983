package com.alvaza.graphics;

/**
 * The SDK's path, over android.graphics.Path. {@link #nativePtr} is the handle the SDK's native
 * renderer reads the path through; no renderer is here, so it stays 0.
 */
public class Path extends android.graphics.Path {

    public long nativePtr;
}
