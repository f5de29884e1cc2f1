package com.galtenor.packageplugin.util;

public class ConvertSource {

    /**
     * The id resource of that name, 0 when there is none.
     */
    public static int getId(ResContext resContext, String name) {
        return resContext.getIdentifier(name, "id");
    }
}
