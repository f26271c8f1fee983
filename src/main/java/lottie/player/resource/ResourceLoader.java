package lottie.player.resource;

import sdk.anim.core.resource.ResourceResult;

/**
 * Supplies the content of image assets to a player. Each result is released by whoever asked
 * for it once drawn.
 */
public interface ResourceLoader {
    /**
     * Content for an asset the user can replace; null when there is none yet.
     */
    ResourceResult<?> fetchResource(ResourceRequest request);

    /**
     * Content for an asset that stays as the animation ships it.
     */
    ResourceResult<?> fetchBitmap(ResourceRequest request);

    /**
     * Forgets what the loader remembers between fetches.
     */
    void recycle();
}
