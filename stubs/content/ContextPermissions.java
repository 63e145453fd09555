// Stand-in for the support library's context permission helper, which is not served here:
// it checks through the platform's own permission check.
package content;

import android.content.Context;

public class ContextPermissions {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
