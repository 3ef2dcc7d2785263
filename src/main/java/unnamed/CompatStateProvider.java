package unnamed;

import android.app.Activity;
import android.os.Bundle;

/** Gives the base activity's state to save under the key it is registered with. */
public final class CompatStateProvider {

    public CompatStateProvider(Activity activity) {
    }

    /** Empty: the activity keeps nothing here that a caller reads back. */
    Bundle saveState() {
        return new Bundle();
    }
}
