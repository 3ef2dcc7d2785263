package unnamed;

import android.view.View;

/** The window's decor view, held for the insets controllers. */
public final class DecorViewWrapper {

    final View view;

    public DecorViewWrapper(View decorView) {
        this.view = decorView;
    }
}
