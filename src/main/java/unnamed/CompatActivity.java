package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base activity: a saved-state registry, listeners called once the context is ready, launchers
 * whose results come back matched by request code, and a back dispatcher. All of them can be
 * registered during construction, before onCreate.
 */
public class CompatActivity extends Activity {

    private static final String KEY_SAVED_STATE = "unnamed:saved_state";

    private final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();
    private final List<CompatContextListener> contextListeners = new ArrayList<>();
    /** A launcher's request code is its index here. */
    private final List<ResultLauncher> launchers = new ArrayList<>();
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public void addOnContextAvailableListener(CompatContextListener listener) {
        contextListeners.add(listener);
    }

    public <O> ResultLauncher registerForActivityResult(ResultContract contract, ResultCallback<O> callback) {
        ResultLauncher launcher = new ResultLauncher(this, launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    public BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is handed back before the listeners run, so they can read it.
        savedStateRegistry.restored = savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_SAVED_STATE);
        for (CompatContextListener listener : contextListeners) {
            listener.onContextAvailable();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle states = new Bundle();
        for (Map.Entry<String, CompatStateProvider> entry : savedStateRegistry.providers.entrySet()) {
            states.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outState.putBundle(KEY_SAVED_STATE, states);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        launchers.get(requestCode).callback.onResult(new LauncherResult(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        launchers.get(requestCode).callback.onResult(
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onBackPressed() {
        if (!backDispatcher.dispatch()) super.onBackPressed();
    }

    /** Keeps each provider's state under its key across re-creation. */
    public static final class SavedStateRegistry {
        private final Map<String, CompatStateProvider> providers = new HashMap<>();
        private Bundle restored;

        public void registerProvider(String key, CompatStateProvider provider) {
            providers.put(key, provider);
        }

        /** The state saved under key before re-creation, handed out once; null on a fresh start. */
        public Bundle consumeRestoredStateForKey(String key) {
            if (restored == null) return null;
            Bundle state = restored.getBundle(key);
            restored.remove(key);
            return state;
        }
    }

    /** Gives a back press to the newest enabled callback. */
    public static final class BackDispatcher {
        private final List<BackCallback> callbacks = new ArrayList<>();

        /** The owner is the activity that holds this dispatcher, so the callback lives as long as it. */
        public void addCallback(Activity owner, BackCallback callback) {
            callbacks.add(callback);
        }

        boolean dispatch() {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i).enabled) {
                    callbacks.get(i).handleOnBackPressed();
                    return true;
                }
            }
            return false;
        }
    }
}
