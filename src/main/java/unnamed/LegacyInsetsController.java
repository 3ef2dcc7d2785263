/*
 * Hides the system bars by OR-ing the fullscreen and hide-navigation flags into the decor view's
 * current system UI visibility, so flags set elsewhere are kept.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/** Before API 30: through the decor view's system UI visibility flags. */
public class LegacyInsetsController extends InsetsController {

    private final View decorView;

    public LegacyInsetsController(Window window, DecorViewWrapper decorViewWrapper) {
        this.decorView = decorViewWrapper.view;
    }

    @Override
    public void hideSystemBars() {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void setSwipeBehavior() {
        // Clears IMMERSIVE before setting IMMERSIVE_STICKY, because the two flags pick different
        // swipe behaviors.
        decorView.setSystemUiVisibility((decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE)
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
