package com.galtenor.packageplugin.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * The plug-in's own resources, in which ConvertSource and Style look names up.
 */
public class ResContext {

    static final String PLUGIN_PACKAGE = "com.galtenor.packageplugin";

    final Resources resources;

    public ResContext(Context context) {
        resources = context.getResources();
    }

    int getIdentifier(String name, String type) {
        return resources.getIdentifier(name, type, PLUGIN_PACKAGE);
    }
}
