package unnamed;

import android.content.Intent;

/** An activity's result: its result code and the Intent it sent back. */
public final class LauncherResult {

    public final int resultCode;
    public final Intent data;

    LauncherResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
