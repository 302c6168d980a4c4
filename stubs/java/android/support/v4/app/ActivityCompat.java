// Stand-in for the Android support library's ActivityCompat: each call is handed on to the
// framework method of the same name (API 23+), which does the actual work.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * Works on API 23 only, unlike the support library, which also handles older levels.
 */
public final class ActivityCompat {

    private ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
