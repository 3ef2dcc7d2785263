/*
 * Passes two API 29 builder options: whether the system may add contextual actions, and the bubble
 * metadata.
 */
package unnamed;

import android.app.Notification;

public final class BuilderApi29 {

    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata data) {
        builder.setBubbleMetadata(data);
    }
}
