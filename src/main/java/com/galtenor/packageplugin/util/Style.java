package com.galtenor.packageplugin.util;

import android.graphics.drawable.Drawable;

public class Style {

    /**
     * The drawable of that name, null when there is none.
     */
    public static Drawable getDrawable(ResContext resContext, String name) {
        int id = resContext.getIdentifier(name, "drawable");
        return id == 0 ? null : resContext.resources.getDrawable(id, null);
    }
}
