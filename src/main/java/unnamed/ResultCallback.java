package unnamed;

/** Gets the result of a launch: a LauncherResult, or a Boolean for a permission. */
public interface ResultCallback<O> {
    void onResult(O result);
}
