package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

/** The notification's fields that MainActivity sets before it copies them onto the platform builder. */
public class NotificationBuilder {

    public int priority;
    public boolean allowGeneratedActions;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bundle extras;
    public TextStyle style;

    public void setStyle(TextStyle style) {
        this.style = style;
    }
}
