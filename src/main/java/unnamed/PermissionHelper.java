/*
 * Checks a permission for the calling process itself by passing its own pid and uid to
 * Context.checkPermission.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

public final class PermissionHelper {

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
