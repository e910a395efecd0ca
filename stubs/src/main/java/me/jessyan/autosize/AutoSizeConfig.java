// Stand-in for AndroidAutoSize's AutoSizeConfig: the singleton that holds the application and the
// design width in dp that screens are scaled against.
package me.jessyan.autosize;

import android.app.Application;

public class AutoSizeConfig {
    private static final AutoSizeConfig instance = new AutoSizeConfig();

    /** Set by AutoSize.checkAndInit; null until then. */
    public Application application;

    /** 0 means "not set", and AutoSizeCompat then leaves the density alone. */
    public int designWidthInDp;

    public static AutoSizeConfig getInstance() {
        return instance;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }
}
