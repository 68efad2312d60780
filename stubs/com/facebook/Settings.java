// Stand-in for the Facebook SDK's Settings: install reporting goes nowhere here.
package com.facebook;

import android.content.Context;

public final class Settings {
    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
