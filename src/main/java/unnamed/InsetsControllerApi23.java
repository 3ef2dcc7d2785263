package unnamed;

import android.view.Window;

/** API 23 to 25: the legacy flags, unchanged for these calls. */
public class InsetsControllerApi23 extends LegacyInsetsController {

    public InsetsControllerApi23(Window window, DecorViewWrapper decorViewWrapper) {
        super(window, decorViewWrapper);
    }
}
