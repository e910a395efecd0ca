package com.calvenia.uikit.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide-backed image loading. Requests are skipped for activities that are finishing or destroyed,
 * because Glide throws for those.
 */
public final class ImageUtil {
    public interface UrlFactory {
        GlideUrl create(String url);
    }

    public static volatile ImageUtil instance;

    /**
     * Turns an image URL into the Glide model; replaceable, e.g. to add headers.
     */
    public UrlFactory urlFactory = GlideUrl::new;

    public static ImageUtil getInstance() {
        if (instance == null) {
            synchronized (ImageUtil.class) {
                if (instance == null) {
                    instance = new ImageUtil();
                }
            }
        }
        return instance;
    }

    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Loads the URL into the view. A placeholder of 0 means none; an empty URL shows only the
     * placeholder.
     */
    public void load(Context context, String url, ImageView view, int placeholder) {
        if (view == null || !isContextValid(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            return;
        }
        RequestBuilder<?> request = Glide.with(context).load(urlFactory.create(url));
        if (placeholder != 0) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        request.into(view);
    }

    /**
     * Cancels any pending load into the view, so a recycled row does not get an old image.
     */
    public void clear(Context context, ImageView view) {
        if (view == null || !isContextValid(context)) {
            return;
        }
        Glide.with(context).clear(view);
    }
}
