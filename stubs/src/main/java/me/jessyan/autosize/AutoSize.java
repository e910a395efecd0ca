// Stand-in for AndroidAutoSize's AutoSize: the entry point that binds the library to the
// application. Here it only records the application in AutoSizeConfig.
package me.jessyan.autosize;

import android.app.Application;

public final class AutoSize {
    private AutoSize() {
    }

    /** Safe to call more than once; the first application given is kept. */
    public static void checkAndInit(Application application) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.application == null) {
            config.application = application;
        }
    }
}
