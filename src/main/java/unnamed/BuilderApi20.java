/*
 * Static pass-throughs to the Notification.Builder setters added in API 20. They cover grouping,
 * sort order and whether the notification stays on this device, and each one passes its arguments
 * straight to the builder.
 */
package unnamed;

import android.app.Notification;

public final class BuilderApi20 {

    public static void setLocalOnly(Notification.Builder builder, boolean localOnly) {
        builder.setLocalOnly(localOnly);
    }

    public static void setGroup(Notification.Builder builder, String groupKey) {
        builder.setGroup(groupKey);
    }

    public static void setSortKey(Notification.Builder builder, String sortKey) {
        builder.setSortKey(sortKey);
    }

    public static void setGroupSummary(Notification.Builder builder, boolean isGroupSummary) {
        builder.setGroupSummary(isGroupSummary);
    }
}
