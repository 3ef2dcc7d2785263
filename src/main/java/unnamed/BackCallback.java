package unnamed;

/** Handles a back press while enabled. */
public abstract class BackCallback {

    final boolean enabled;

    public BackCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
