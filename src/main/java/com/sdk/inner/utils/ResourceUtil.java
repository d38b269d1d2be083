package com.sdk.inner.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package (0 when there is no such resource).
 */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        // Names are resolved in the package of the given context, so the resource must be merged
        // into that app's resources to be found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * All five getters differ only in the resource type string passed to get.
     */
    public static int getLayoutResIDByName(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getIdResIDByName(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStyleResIDByName(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getStringResIDByName(Context context, String name) {
        return get(context, name, "string");
    }
}
