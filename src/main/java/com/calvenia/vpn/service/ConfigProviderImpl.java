/*
 * Supplies the app's configuration objects. Two of them are read from bundled files, decrypted
 * with Secure and parsed by Gson from UTF-8 JSON; the third is built from resource values. Each of
 * these getters caches its result in a field on the first call, so file reads and decryption
 * happen once per instance. A missing file or a failed decryption surfaces as a RuntimeException
 * instead of a null config.
 */
package com.calvenia.vpn.service;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.AppConfigBean;
import com.calvenia.centralhub.services.config.beans.LocalConfigBean;
import com.calvenia.centralhub.services.config.beans.PackageConfigBean;
import com.calvenia.core.Secure;
import com.calvenia.uikit.util.FileIOUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stridedrift.silver.R;

import java.nio.charset.StandardCharsets;

public class ConfigProviderImpl implements IConfigProvider {
    public static ConfigProviderImpl  instance;
    public        PackageConfigBean   packageConfig;
    public        LocalConfigBean     localConfig;
    public        AppConfigBean       appConfig;

    @Override
    public final String getAppName() {
        return Utils.getApp().getString(R.string.app_name);
    }

    @Override
    public final PackageConfigBean getPackageConfig() {
        // Loaded lazily; if parsing yields null the field stays null, and the next call reads and
        // decrypts the file again.
        if (packageConfig == null) {
            final byte[] encrypted = FileIOUtils.readBytes("app/p");
            // A file that cannot be read comes back as null and fails at once with an unchecked
            // exception, so callers never get a null config from this path.
            if (encrypted == null) {
                throw new RuntimeException();
            }
            try {
                final byte[] bytes =
                        Secure.decryptBytes(encrypted);
                packageConfig = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8),
                                                                 new TypeToken<PackageConfigBean>() {
                                                                 }
                );
            } catch (Secure.CryptoException cryptoException) {
                // The checked CryptoException is wrapped so the interface method does not have to
                // declare it.
                throw new RuntimeException(cryptoException);
            }
        }
        return packageConfig;
    }

    @Override
    public final LocalConfigBean getLocalConfig() {
        // Follows the same load-once path as getPackageConfig, but reads the "app/c" file into a
        // LocalConfigBean.
        if (localConfig == null) {
            final byte[] encrypted= FileIOUtils.readBytes("app/c");
            if (encrypted == null) {
                throw new RuntimeException();
            }
            try {
                final byte[] bytes = Secure.decryptBytes(encrypted);
                localConfig = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8),
                                                                new TypeToken<LocalConfigBean>() {
                                                                });
            } catch (Secure.CryptoException cryptoException) {
                throw new RuntimeException(cryptoException);
            }
        }
        return localConfig;
    }

    /**
     * The project's own settings (Google sign-in client id, whether the privacy consent step
     * runs), read from res values once.
     */
    @Override
    public final AppConfigBean getConfig() {
        if (appConfig == null) {
            appConfig = new AppConfigBean(
                    new AppConfigBean.GoogleBean(Utils.getApp().getString(R.string.app_config_google_server_client_id)),
                    Utils.getApp().getResources().getBoolean(R.bool.app_config_need_check_privacy));
        }
        return appConfig;
    }

    /**
     * The folder under the shared pictures directory where saved images go.
     */
    @Override
    public final String getAlbumDirName() {
        // Unlike the cached getters, this reads the resource again on every call.
        return Utils.getApp().getString(R.string.app_config_album_dir_name);
    }
}
