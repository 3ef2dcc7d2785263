package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Starts its contract's work under its request code; the activity hands the result to callback. */
public final class ResultLauncher {

    private final Activity activity;
    private final int requestCode;
    private final ResultContract contract;
    final ResultCallback callback;

    ResultLauncher(Activity activity, int requestCode, ResultContract contract, ResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    /** Takes a permission name or an Intent, as the contract says. */
    public void launch(Object input) {
        if (contract.kind == ResultContract.REQUEST_PERMISSION) {
            activity.requestPermissions(new String[]{(String) input}, requestCode);
        } else {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }
}
