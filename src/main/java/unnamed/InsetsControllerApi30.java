/*
 * Hides the status and navigation bars together, as systemBars, through the WindowInsetsController
 * that the window supplies. It also sets the behavior under which a swipe brings the hidden bars
 * back only for a short time.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** API 30+: through the window's insets controller. */
public class InsetsControllerApi30 extends InsetsController {

    private final WindowInsetsController controller;

    public InsetsControllerApi30(Window window, DecorViewWrapper decorViewWrapper) {
        this.controller = window.getInsetsController();
    }

    @Override
    public void hideSystemBars() {
        controller.hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void setSwipeBehavior() {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
