/*
 * Builds a handler on the main looper that posts each queued NotifyTask through a notification
 * manager fetched once at construction. Delivery therefore runs on the main thread, in queue
 * order.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Delivers the NotifyTask of each message 0 queued to its handler. */
public class SideChannel {

    public final Handler handler;

    public SideChannel(Context context) {
        NotificationManager manager = SystemServices.getNotificationManager(context);
        handler = new Handler(Looper.getMainLooper(), message -> {
            // Returning false passes any other message code on to the Handler's own handleMessage.
            if (message.what != 0) return false;
            ((NotifyTask) message.obj).send(manager);
            return true;
        });
    }
}
