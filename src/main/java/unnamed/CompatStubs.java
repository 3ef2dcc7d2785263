package unnamed;

public final class CompatStubs {

    /** Reached only for notification actions and persons, which this app never adds. */
    public static void fail() {
        throw new UnsupportedOperationException("Notification actions and persons are not supported");
    }
}
