package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;

/**
 * A texture the editor's renderer owns, fed through a SurfaceTexture (a player or camera writes
 * into it).
 */
public interface ManagedTexture {

    SurfaceTexture getSurfaceTexture();
}
