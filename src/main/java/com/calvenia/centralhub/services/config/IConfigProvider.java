package com.calvenia.centralhub.services.config;

import com.calvenia.centralhub.services.config.beans.AppConfigBean;
import com.calvenia.centralhub.services.config.beans.LocalConfigBean;
import com.calvenia.centralhub.services.config.beans.PackageConfigBean;

/**
 * The app's build-time settings. The package and local configs are the product's hidden,
 * encrypted files; what the rest of the app reads comes through {@link #getConfig()} and
 * {@link #getAlbumDirName()}, which are the project's own settings.
 */
public interface IConfigProvider {
    String getAppName();

    PackageConfigBean getPackageConfig();

    LocalConfigBean getLocalConfig();

    /** Google sign-in client id and whether privacy consent must be asked. */
    AppConfigBean getConfig();

    /** The folder name (under the pictures/DCIM folder) that saved images go to. */
    String getAlbumDirName();
}
