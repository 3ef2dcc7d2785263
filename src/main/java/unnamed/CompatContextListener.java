package unnamed;

/** Run by the base activity at the start of onCreate: takes back the state saved for it. */
public final class CompatContextListener {

    private final CompatActivity activity;

    public CompatContextListener(CompatActivity activity) {
        this.activity = activity;
    }

    void onContextAvailable() {
        activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
    }
}
