/*
 * Wraps Notification.Builder features from API 26. createBuilder makes a builder bound to a
 * notification channel id. The setters then pass along the badge icon type, the settings text, the
 * shortcut id, the timeout, and which member of a group alerts. Call createBuilder first, because
 * the setters act on the builder it returns.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public final class BuilderApi26 {

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setBadgeIconType(Notification.Builder builder, int icon) {
        builder.setBadgeIconType(icon);
    }

    public static void setSettingsText(Notification.Builder builder, CharSequence text) {
        builder.setSettingsText(text);
    }

    public static void setShortcutId(Notification.Builder builder, String shortcutId) {
        builder.setShortcutId(shortcutId);
    }

    /**
     * durationMs is in milliseconds.
     */
    public static void setTimeoutAfter(Notification.Builder builder, long durationMs) {
        builder.setTimeoutAfter(durationMs);
    }

    public static void setGroupAlertBehavior(Notification.Builder builder, int groupAlertBehavior) {
        builder.setGroupAlertBehavior(groupAlertBehavior);
    }
}
