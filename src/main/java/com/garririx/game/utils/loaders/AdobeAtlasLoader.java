/*
 * Turns a JSON frame list plus one texture into an AdobeAtlas for the libGDX AssetManager.
 * getDependencies names the texture so the manager loads it first. load then looks it up by the
 * same path, decodes the data file and hands both to get. get adds one atlas region per frame and
 * stores the atlas and texture on the parsed object. Flip flags from the parameter apply to every
 * region.
 */
package com.garririx.game.utils.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.garririx.game.maps.data.AdobeAtlas;

import java.util.Map;

public class AdobeAtlasLoader extends SynchronousAssetLoader<AdobeAtlas, AdobeAtlasLoader.AdobeAtlasParameter> {

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AdobeAtlasParameter parameter) {
        // Without a parameter the texture descriptor carries no texture parameters; with one,
        // parameter.textureParam is passed whichever path is used.
        Array<AssetDescriptor> array = new Array<>();

        if (parameter != null) {
            if (parameter.texturePath != null) {
                array.add(new AssetDescriptor(parameter.texturePath, Texture.class, parameter.textureParam));
                return array;
            }

            array.add(new AssetDescriptor(file.pathWithoutExtension() + ".png", Texture.class, parameter.textureParam));
            return array;
        }

        array.add(new AssetDescriptor(file.pathWithoutExtension() + ".png", Texture.class));
        return array;
    }

    @Override
    public AdobeAtlas load(AssetManager assetManager, String fileName, FileHandle file, AdobeAtlasParameter parameter) {
        // The default texture sits next to the data file with ".png" appended to file.pathWithoutExtension(). A
        // non-null parameter.texturePath overrides it, as in getDependencies.
        String texturePath = file.pathWithoutExtension() + ".png";
        boolean flipX = false;
        boolean flipY = false;

        if (parameter != null) {
            if (parameter.texturePath != null) {
                texturePath = parameter.texturePath;
            }

            flipX = parameter.flipX;
            flipY = parameter.flipY;
        }

        // The lookup only finds the texture if this path equals the one declared in
        // getDependencies.
        Texture tex = assetManager.get(texturePath, Texture.class);
        // The data file is decoded as UTF-16 little-endian, so it must be stored in that encoding
        // for the JSON to parse.
        return get(tex, file.readString("UTF-16LE"), flipX, flipY);
    }

    public AdobeAtlasLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    private AdobeAtlas get(Texture tex, String atlasData, boolean flipX, boolean flipY) {
        TextureAtlas atlas = new TextureAtlas();

        Json reader = new Json();
        AdobeAtlas data = reader.fromJson(AdobeAtlas.class, atlasData);

        for (Map.Entry<String, AdobeAtlas.FrameData> entry : data.frames.entrySet()) {
            String key = entry.getKey();
            AdobeAtlas.FrameData frameData = entry.getValue();

            // The frame rectangle is in texture pixels, so a frame at x 10, y 20 of size 32 by 48
            // becomes a 32 by 48 region cut from that point.
            int x = frameData.frame.x;
            int y = frameData.frame.y;
            int w = frameData.frame.w;
            int h = frameData.frame.h;

            TextureAtlas.AtlasRegion textureRegion = atlas.addRegion(key, tex, x, y, w, h);
            // Rotation and offsets are copied from the frame data before flipping; flip with both
            // flags false leaves the region as cut.
            textureRegion.rotate = frameData.rotated;
            textureRegion.offsetX = frameData.spriteSourceSize.x;
            textureRegion.offsetY = frameData.spriteSourceSize.y;
            textureRegion.flip(flipX, flipY);
        }

        // Attaching atlas and texture lets callers reach regions by frame key, and the backing
        // texture, from the one returned object.
        data.atlas = atlas;
        data.texture = tex;

        return data;
    }

    public static class AdobeAtlasParameter extends AssetLoaderParameters<AdobeAtlas> {
        /**
         * A null texturePath falls back to the .png beside the data file; textureParam starts as a
         * fresh default TextureParameter per instance.
         */
        public boolean flipX;
        public boolean flipY;
        public String texturePath;
        public TextureLoader.TextureParameter textureParam = new TextureLoader.TextureParameter();

        public AdobeAtlasParameter(String texturePath) {
            this(texturePath, false, false);
        }

        public AdobeAtlasParameter(String texturePath, boolean flipX, boolean flipY) {
            this.texturePath = texturePath;
            this.flipX = flipX;
            this.flipY = flipY;
        }
    }
}
