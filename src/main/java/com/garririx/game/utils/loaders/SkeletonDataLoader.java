/*
 * Loads Spine SkeletonData in two phases for the AssetManager. getDependencies names a
 * TextureAtlas, either parameter.texturePath or the .atlas file beside the skeleton. loadAsync
 * fetches that atlas, reads the skeleton file with SkeletonJson at the requested scale and parks
 * the result in skeletonData, and loadSync returns it. The field is the only link between the
 * phases, so loadSync must follow the loadAsync of the same asset.
 */
package com.garririx.game.utils.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.SkeletonDataLoaderParameter> {
    private SkeletonData skeletonData;

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkeletonDataLoaderParameter parameter) {
        Array<AssetDescriptor> array = new Array<>();

        if (parameter != null
            && parameter.texturePath != null) {
            if (parameter.texturePath != null) {
                array.add(new AssetDescriptor(parameter.texturePath, TextureAtlas.class));
            }

            return array;
        }

        array.add(new AssetDescriptor(file.pathWithoutExtension() + ".atlas", TextureAtlas.class));
        return array;
    }

    @Override
    public void loadAsync(AssetManager assetManager, String fileName, FileHandle file, SkeletonDataLoaderParameter parameter) {
        // Clearing first means a failed read leaves null rather than an earlier asset's data.
        skeletonData = null;

        String atlasPath = file.pathWithoutExtension() + ".atlas";
        float scale = 1f;

        if (parameter != null) {
            if (parameter.texturePath != null)
                atlasPath = parameter.texturePath;

            // Scale comes from any given parameter: the String constructor sets 1, while the float
            // constructor leaves texturePath null, so the default .atlas path is used.
            scale = parameter.scale;
        }

        TextureAtlas atlas = assetManager.get(atlasPath, TextureAtlas.class);
        SkeletonJson json = new SkeletonJson(atlas);
        // The scale must be set before readSkeletonData, since it is applied while the file is
        // parsed.
        json.setScale(scale);
        skeletonData = json.readSkeletonData(file);
    }

    @Override
    public SkeletonData loadSync(AssetManager assetManager, String fileName, FileHandle file, SkeletonDataLoaderParameter parameter) {
        SkeletonData data = this.skeletonData;
        // Clearing the field drops the loader's reference once the asset is handed over.
        this.skeletonData = null;
        return data;
    }

    public SkeletonDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public static class SkeletonDataLoaderParameter extends AssetLoaderParameters<SkeletonData> {
        public String texturePath;
        public float scale;

        public SkeletonDataLoaderParameter(String texturePath) {
            this.texturePath = texturePath;
            this.scale = 1f;
        }

        public SkeletonDataLoaderParameter(float scale) {
            this.scale = scale;
        }
    }
}
