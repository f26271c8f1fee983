package lottie.player.resource;

/**
 * An image asset of a composition: its id (the refId layers name it by), size, folder prefix
 * and file name.
 */
public class ResourceRequest {
    private final String refId;
    private final int width;
    private final int height;
    private final String prefix;
    private final String fileName;

    public ResourceRequest(String refId, int width, int height, String prefix, String fileName) {
        this.refId = refId;
        this.width = width;
        this.height = height;
        this.prefix = prefix;
        this.fileName = fileName;
    }

    public String getRefId() {
        return refId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The folder part of the asset path, such as "images/"; empty when there is none.
     */
    public String getPrefix() {
        return prefix;
    }

    public String getFileName() {
        return fileName;
    }
}
