package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/** Posts through the notification manager; lock guards the lazy creation of the shared side channel. */
public class NotificationSender {

    public static final Object lock = new Object();
    public static SideChannel sideChannel;

    public final Context context;
    public final NotificationManager manager;

    public NotificationSender(Context context) {
        this.context = context;
        this.manager = SystemServices.getNotificationManager(context);
    }
}
