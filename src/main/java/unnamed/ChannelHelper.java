package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The app's one notification channel; its id is the one MainActivity's builder posts to. */
public final class ChannelHelper {

    public static NotificationChannel createChannel() {
        return new NotificationChannel("pln_mobile_channel", "Notifikasi Petugas", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("Pemberitahuan penugasan dari sistem PLN.");
    }

    public static void configureChannelFeatures(NotificationChannel channel) {
        channel.enableLights(true);
        channel.enableVibration(true);
    }
}
