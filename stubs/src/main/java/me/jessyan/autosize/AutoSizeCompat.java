// Stand-in for AndroidAutoSize's AutoSizeCompat: rescales a Resources' display metrics so that
// the screen width equals the configured design width in dp.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /**
     * Sets density, densityDpi and scaledDensity of the given resources from the screen width in
     * pixels and the design width. The result depends only on the pixel width and font scale, so
     * calling it on every getResources() gives the same metrics each time. Does nothing before
     * AutoSize.checkAndInit or while no design width is set.
     */
    @SuppressWarnings("deprecation") // scaledDensity is what text sizes still scale by
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (resources == null || config.application == null || config.designWidthInDp <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics.widthPixels <= 0) {
            return;
        }
        float density = metrics.widthPixels / (float) config.designWidthInDp;
        float fontScale = resources.getConfiguration().fontScale;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * (fontScale > 0 ? fontScale : 1f);
    }
}
