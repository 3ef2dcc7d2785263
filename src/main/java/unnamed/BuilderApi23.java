/*
 * Passes an Icon to the builder as its large icon, using the Icon setter added in API 23.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;

public final class BuilderApi23 {

    public static void setLargeIcon(Notification.Builder builder, Icon icon) {
        builder.setLargeIcon(icon);
    }
}
