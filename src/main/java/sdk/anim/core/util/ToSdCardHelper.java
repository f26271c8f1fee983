package sdk.anim.core.util;

/**
 * Scale of image assets as loaded against their size in the composition; assets are loaded at
 * their own size.
 */
public class ToSdCardHelper {
    public static float getScale() {
        return 1f;
    }
}
