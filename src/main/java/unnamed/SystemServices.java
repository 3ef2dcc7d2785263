/*
 * Fetches the NotificationManager system service from a context and casts it to that type.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class SystemServices {

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
