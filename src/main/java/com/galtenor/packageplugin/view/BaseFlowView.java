package com.galtenor.packageplugin.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the floating ball: a LinearLayout that keeps the guest activity it is shown over.
 */
public class BaseFlowView extends LinearLayout {

    protected Activity mActivity;

    public BaseFlowView(Context context) {
        super(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }
}
