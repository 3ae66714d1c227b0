/*
 * Resolves resources by their name at run time, in the context's own package, rather than through
 * compiled ids.
 */
package com.dalterio.framework.util;

import android.content.Context;

/**
 * Looks resources up by name in the context's package.
 */
public class ResourceUtil {
    public static int getLayoutId(String name, Context context) {
        return getId(name, "layout", context);
    }

    public static int getViewId(String name, Context context) {
        return getId(name, "id", context);
    }

    public static int getDrawableId(String name, Context context) {
        return getId(name, "drawable", context);
    }

    public static String getString(String name, Context context) {
        // For a name that does not exist the id is 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(getId(name, "string", context));
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and callers receive
     * that 0 unchanged.
     */
    private static int getId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
