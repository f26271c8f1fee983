package com.alvaza.graphics;

/**
 * The SDK's PorterDuff, over android.graphics.PorterDuff; {@code PorterDuff.Mode} is android's.
 */
public class PorterDuff extends android.graphics.PorterDuff {
}
