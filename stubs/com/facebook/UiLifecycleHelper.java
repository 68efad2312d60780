// Stand-in for the Facebook SDK's UiLifecycleHelper: the plug-in only creates it.
package com.facebook;

import android.app.Activity;

public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }
}
