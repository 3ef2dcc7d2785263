package unnamed;

import android.app.Notification;
import android.app.NotificationManager;

/** A notification queued to the side channel, to be posted under its id. */
public class NotifyTask {

    private final int id;
    private final Notification notification;

    /** The package is the caller's own, the one the notification manager posts for. */
    public NotifyTask(String packageName, int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }

    void send(NotificationManager manager) {
        manager.notify(null, id, notification);
    }
}
