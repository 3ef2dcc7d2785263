package unnamed;

import android.view.Window;

/** API 26 to 29: the legacy flags, unchanged for these calls. */
public class InsetsControllerApi26 extends InsetsControllerApi23 {

    public InsetsControllerApi26(Window window, DecorViewWrapper decorViewWrapper) {
        super(window, decorViewWrapper);
    }
}
