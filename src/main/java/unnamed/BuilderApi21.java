/*
 * Static pass-throughs to the Notification.Builder setters added in API 21. They cover the
 * category, the accent color, lock-screen visibility and the public version shown there, a sound
 * with its audio attributes, and a person linked to the notification.
 */
package unnamed;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

public final class BuilderApi21 {

    public static void setCategory(Notification.Builder builder, String category) {
        builder.setCategory(category);
    }

    /**
     * argb holds alpha, red, green and blue in one int, for example 0xFF2196F3.
     */
    public static void setColor(Notification.Builder builder, int argb) {
        builder.setColor(argb);
    }

    public static void setVisibility(Notification.Builder builder, int visibility) {
        builder.setVisibility(visibility);
    }

    public static void setPublicVersion(Notification.Builder builder, Notification publicVersion) {
        builder.setPublicVersion(publicVersion);
    }

    public static void setSound(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        builder.setSound(sound, audioAttributes);
    }

    public static void addPerson(Notification.Builder builder, String uri) {
        builder.addPerson(uri);
    }
}
