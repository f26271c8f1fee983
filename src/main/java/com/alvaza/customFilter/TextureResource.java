/*
 * Describes one texture that a custom filter binds by name, and writes it to a ParcelWriter. A
 * texture is either an SDK-internal one chosen by index or an external image given by path. Adding
 * timed paths switches it to the path type. writeParcel emits the name, type, index, and the warp
 * and filter ordinals. For path types it then writes a count followed by (time, path) pairs,
 * falling back to a single entry at time 0 built from resourcePath when no timed paths were added.
 */
package com.alvaza.customFilter;

import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class TextureResource {
	public static final int TEXTURE_RES_TYPE_INTERNAL = 1; ///< 使用该索引的SDK内部纹理
	public static final int TEXTURE_RES_TYPE_PATH = 2; ///< 使用该索引的外部图片

	public enum TextureWarpMode {
		ClampToEdge, Repeat, MirroredRepeat
	}

	public enum TextureFilterMode {
		Nearest, Linear
	}

	/**
	 * Pairs an image path with a millisecond time; writeParcel writes the time before the path.
	 */
	private static class TimedPath {
		private final String path;
		private final long timeMs;

		private TimedPath(String path, int timeMs) {
			super();
			this.path = path;
			this.timeMs = timeMs;
		}
	}

	private String textureName;
	private int resourceType = TEXTURE_RES_TYPE_INTERNAL;
	private String resourcePath;
	/**
	 * Stays -1 unless the index constructor sets it, and writeParcel writes it as-is even for path
	 * textures.
	 */
	private int textureIndex = -1;
	private TextureWarpMode warpMode = TextureWarpMode.ClampToEdge;
	private TextureFilterMode filterMode = TextureFilterMode.Linear;
	private List<TimedPath> pathList = new ArrayList<TimedPath>();

	public TextureResource(String textureName) {
		this.textureName = textureName;
	}

	public TextureResource(String textureName, int textureIndex) {
		this.textureName = textureName;
		this.textureIndex = textureIndex;
	}

	public TextureResource(String textureName, String resourcePath) {
		this(textureName, TEXTURE_RES_TYPE_PATH, resourcePath,
				TextureWarpMode.ClampToEdge, TextureFilterMode.Linear);
	}

	public TextureResource(String textureName, int resourceType,
			String resourcePath, TextureWarpMode warpMode) {
		this(textureName, resourceType, resourcePath, warpMode,
				TextureFilterMode.Linear);
	}

	public TextureResource(String textureName, int resourceType,
			String resourcePath, TextureWarpMode warpMode,
			TextureFilterMode filterMode) {
		super();
		this.textureName = textureName;
		this.resourceType = resourceType;
		this.resourcePath = resourcePath;
		this.warpMode = warpMode;
		this.filterMode = filterMode;
	}

	public TextureResource addResourcePathAtTime(String path, int timeMs) {
		pathList.add(new TimedPath(path, timeMs));
		// Any timed path forces the path type so that writeParcel emits the path list.
		this.resourceType = TEXTURE_RES_TYPE_PATH;
		return this;
	}

	/**
	 * Empties only the timed paths; the resource type is kept, so a path texture then falls back
	 * to resourcePath when written.
	 */
	public TextureResource clear() {
		pathList.clear();
		return this;
	}

	public TextureFilterMode getFilterMode() {
		// Null-safe default, since the full constructor accepts a null mode and writeParcel needs
		// its ordinal.
		return this.filterMode == null ? TextureFilterMode.Linear
				: this.filterMode;
	}

	public String getResourcePath() {
		return this.resourcePath;
	}

	public int getResourceType() {
		return this.resourceType;
	}

	public String getTextureName() {
		return this.textureName;
	}

	public TextureWarpMode getWarpMode() {
		return this.warpMode == null ? TextureWarpMode.ClampToEdge
				: this.warpMode;
	}

	public TextureResource writeParcel(ParcelWriter out) {
		out.writeString(getTextureName());
		out.writeInt(getResourceType());
		out.writeInt(this.textureIndex);
		out.writeInt(getWarpMode().ordinal());
		out.writeInt(getFilterMode().ordinal());
		// Any type above the internal one, such as the path type 2, gets a path list.
		if (getResourceType() > TEXTURE_RES_TYPE_INTERNAL) {
			// The count is at least 1 because the else branch writes exactly one entry: 0 timed
			// paths gives count 1, time 0 and resourcePath, while 3 timed paths give count 3 and
			// three pairs.
			out.writeInt(Math.max(1, pathList.size()));
			if (pathList.size() > 0) {
				for (TimedPath path : pathList) {
					out.writeLong(path.timeMs);
					out.writeString(path.path);
				}
			} else {
				out.writeLong(0L);
				out.writeString(getResourcePath());
			}
		}
		return this;
	}

}
