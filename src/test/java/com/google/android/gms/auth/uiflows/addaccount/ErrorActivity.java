package com.google.android.gms.auth.uiflows.addaccount;

import android.app.Activity;

/** Test double of the add-account error page that the master's hooks report to ViewUtils. */
public class ErrorActivity extends Activity {

    @Override
    public String getPackageName() {
        return "com.google.android.gms";
    }
}
