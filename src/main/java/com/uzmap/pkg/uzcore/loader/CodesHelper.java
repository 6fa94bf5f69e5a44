/*
 * Reads bundled assets from the app package and hands their contents on: key bytes go to a new
 * SecKeystore, a JSON string goes to the shared ModuleRegistry, and one encoded asset is decoded
 * through ContentDecoder. Every read goes through openAsset and then readAssetBytes, which turns a
 * missing asset or a failed read into an empty array. Both loaders return their target object even
 * when loading throws.
 */
package com.uzmap.pkg.uzcore.loader;

import android.content.Context;

import com.evdavex.AppContext;
import com.evdavex.kit.codec.ContentDecoder;
import com.evdavex.kit.codec.StringDecoder;
import com.evdavex.kit.log.Logger;
import com.evdavex.kit.util.StreamUtils;
import com.uzmap.pkg.uzcore.security.SecKeystore;
import com.uzmap.pkg.uzcore.uzmodule.ModuleRegistry;

import java.io.InputStream;

/**
 * 外部资源加载
 */
public final class CodesHelper {

    /**
     * The three asset paths are stored encoded and decoded once by StringDecoder when the class
     * initialises.
     */
    private static final String KEY_FILE_PATH = StringDecoder.decode("d2lkZ2V0L3Jlcy9rZXkueG1s");
    private static final String MODULE_CONFIG_PATH = StringDecoder.decode("dXptYXAvbW9kdWxlLmpzb24=");
    private static final String ENCODED_ASSET_PATH = StringDecoder.decode("ZGlzdC9hcGkubWluLmpzLnNlYw==");

    /**
     * An exception from SecKeystore.load is only logged, so the caller still gets the keystore
     * object back.
     */
    public static SecKeystore loadSecKeystore(Context ctx) {
        SecKeystore keystore = new SecKeystore();
        try {
            byte[] key = readAssetBytes(ctx, KEY_FILE_PATH);
            keystore.load(key);
        } catch (Exception ex) {
            Logger.e("CodesHelper.loadSecKeystore: key.xml exception!");
        }
        return keystore;
    }

    /**
     * Reads through the app's context, so AppContext must be initialised first; the whole
     * asset is decoded in memory.
     */
    public static String readEncodedAsset() {
        byte[] data = readAssetBytes(AppContext.getContext(), ENCODED_ASSET_PATH);
        return ContentDecoder.decode(data);
    }

    private static String readAssetString(Context ctx, String path) {
        byte[] buf = readAssetBytes(ctx, path);
        // Bytes become text using the platform default charset, and an empty asset gives an empty
        // string.
        return buf != null ? new String(buf) : "";
    }

    public static ModuleRegistry loadModuleJson(Context ctx) {
        // Because the registry is a singleton, every call loads into and returns the same
        // instance.
        ModuleRegistry registry = ModuleRegistry.getInstance();
        try {
            String json = readAssetString(ctx, MODULE_CONFIG_PATH);
            registry.load(json);
        } catch (Exception ex) {
            Logger.d("CodesHelper.loadModuleJSON: init modules exception!");
        }
        return registry;
    }

    /**
     * When the asset can't be opened, this logs the path and returns null, which readAssetBytes
     * has to tolerate.
     */
    private static InputStream openAsset(Context ctx, String path) {
        try {
            return ctx.getAssets().open(path);
        } catch (Exception ignored) {
            Logger.e("CodesHelper.openAssets: " + path + " not found!");
        }
        return null;
    }

    private static byte[] readAssetBytes(Context ctx, String path) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = openAsset(ctx, path);
            data = StreamUtils.readBytes(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
        // A missing or unreadable asset comes back as a zero-length array rather than null.
        return data != null ? data : new byte[0];
    }

}
