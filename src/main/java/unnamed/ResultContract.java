package unnamed;

/** What a launcher starts: 1 requests a permission, 2 starts an Intent for its result. */
public final class ResultContract {

    public static final int REQUEST_PERMISSION = 1;

    final int kind;

    public ResultContract(int kind) {
        this.kind = kind;
    }
}
