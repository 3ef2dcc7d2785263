/*
 * Passes the remote-input history texts to the builder, using a setter added in API 24.
 */
package unnamed;

import android.app.Notification;

public final class BuilderApi24 {

    public static void setRemoteInputHistory(Notification.Builder builder, CharSequence[] text) {
        builder.setRemoteInputHistory(text);
    }
}
