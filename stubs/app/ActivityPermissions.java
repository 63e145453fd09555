// Stand-in for the support library's activity permission helper, which is not served here:
// it asks through the platform's own permission request.
package app;

import android.app.Activity;

public class ActivityPermissions {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
