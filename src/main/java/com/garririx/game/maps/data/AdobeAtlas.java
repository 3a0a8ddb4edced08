/*
 * Holds a sprite-sheet description: frames sorted by name in a TreeMap, each with its rectangle on
 * the sheet, rotation and trim flags, source sizes and a float registration point, plus sheet-wide
 * metadata such as image name, size and scale. The libGDX atlas and texture fields sit beside this
 * data and are not filled by anything here.
 */
package com.garririx.game.maps.data;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.TreeMap;

@SuppressWarnings("unused")
public class AdobeAtlas {

	public TreeMap<String, FrameData> frames;
	public MetaData meta;

	public TextureAtlas atlas;
	public Texture texture;

	public static class FrameData {
		public RectData frame;
		public boolean rotated;
		public boolean trimmed;
		public RectData spriteSourceSize;
		public SizeData sourceSize;
		public Point regPoint;
	}

	public static class Point {
		public float x;
		public float y;
	}

	public static class RectData {
		public int x;
		public int y;
		public int w;
		public int h;
	}

	public static class SizeData {
		public int w;
		public int h;
	}

	public static class MetaData {
		public String app;
		public String version;
		public String image;
		public String format;
		public SizeData size;
		public float scale;
	}
}
