/*
 * Parses a JSON file into TpmapData for the AssetManager: loadAsync stores the result in data, and
 * loadSync returns it and clears the field, so the two calls must be paired per asset.
 * getDependencies returns null rather than an array, and the parameter type has no fields.
 */
package com.garririx.game.utils.loaders;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.garririx.game.maps.data.TpmapData;

public class TpmapLoader extends AsynchronousAssetLoader<TpmapData, TpmapLoader.TpmapParameter> {
    private TpmapData data;

    @Override
    public Array getDependencies(String fileName, FileHandle file, TpmapParameter parameter) {
        return null;
    }

    @Override
    public void loadAsync(AssetManager assetManager, String fileName, FileHandle file, TpmapParameter parameter) {
        // Reset first so a parse failure leaves no result from a previous load.
        data = null;

        Json json = new Json();
        data = json.fromJson(TpmapData.class, file.readString());
    }

    @Override
    public TpmapData loadSync(AssetManager assetManager, String fileName, FileHandle file, TpmapParameter parameter) {
        TpmapData data = this.data;
        this.data = null;

        return data;
    }

    public TpmapLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public static class TpmapParameter extends AssetLoaderParameters<TpmapData> {}
}
