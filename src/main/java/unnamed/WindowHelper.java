package unnamed;

import android.view.Window;

public final class WindowHelper {

    /** API 30+: false lays the content out behind the system bars. */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
