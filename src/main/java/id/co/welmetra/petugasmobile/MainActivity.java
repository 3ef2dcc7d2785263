/*
 * Hosts a full-screen WebView that loads a server address saved in SharedPreferences, and links
 * the web page to native features: file upload, external link schemes, toasts and system
 * notifications. onCreate wires the views, WebView settings, button handlers, the notification
 * permission request and the channel. It then loads either a notification's target_url or the
 * saved server. Page JavaScript calls the bridge methods, which post to the main thread and end in
 * sendNativeNotification. Tapping that notification reopens this activity with target_url, which
 * loadCurrentServer or onNewIntent resolve against the saved server before loading. The saved
 * address is the shared state read by loading, URL resolution, the settings dialog and the error
 * screen.
 */
package id.co.welmetra.petugasmobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ArrayBackedSet;
import unnamed.BackCallback;
import unnamed.BuilderApi20;
import unnamed.BuilderApi21;
import unnamed.BuilderApi23;
import unnamed.BuilderApi24;
import unnamed.BuilderApi26;
import unnamed.BuilderApi29;
import unnamed.ChannelHelper;
import unnamed.CompatActivity;
import unnamed.CompatContextListener;
import unnamed.CompatStateProvider;
import unnamed.CompatStubs;
import unnamed.DecorViewWrapper;
import unnamed.InsetsController;
import unnamed.InsetsControllerApi23;
import unnamed.InsetsControllerApi26;
import unnamed.InsetsControllerApi30;
import unnamed.LauncherResult;
import unnamed.LegacyInsetsController;
import unnamed.NotificationBuilder;
import unnamed.NotificationSender;
import unnamed.NotifyTask;
import unnamed.PermissionHelper;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.SideChannel;
import unnamed.SystemServices;
import unnamed.TextStyle;
import unnamed.WindowHelper;

public class MainActivity extends CompatActivity {

    /**
     * SharedPreferences file holding the server address; KEY_SERVER_URL is the only key this class
     * reads or writes in it.
     */
    private static final String PREF_NAME = "PLN_SETTINGS";
    private static final String KEY_SERVER_URL = "server_url";
    /**
     * Fallback used whenever no address has been saved; every prefs.getString call in this class
     * passes it, so all readers agree on the same default.
     */
    private static final String DEFAULT_URL = "https://app-server.example";
    /**
     * Passed as the builder's channel id on API 26+; in sendNativeNotification its non-emptiness
     * is also what clears per-notification sound, lights and vibration there.
     */
    private static final String NOTIF_CHANNEL_ID = "pln_mobile_channel";

    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private LinearLayout layoutError;
    private TextView tvErrorMessage;
    private TextView tvCurrentUrl;
    private Button btnRetry;
    private Button btnChangeUrl;

    /**
     * Assigned in onCreate before any method that reads it runs; the click handlers and WebView
     * callbacks all depend on that ordering.
     */
    private SharedPreferences prefs;

    {
        // Registrasi penyimpanan state dan listener konteks dari activity dasar
        getSavedStateRegistry().registerProvider("androidx:appcompat", new CompatStateProvider(this));
        // The instance initializer runs during construction, before onCreate, so these
        // registrations are in place by the time the base class restores state.
        addOnContextAvailableListener(new CompatContextListener(this));
    }

    // Upload file ke Input File HTML
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Registered as a field initializer so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ResultLauncher fileChooserLauncher = registerForActivityResult(
            new ResultContract(2),
            (LauncherResult result) -> {
                if (filePathCallback != null) {
                    Uri[] results = null;
                    // A cancelled picker or a missing data intent leaves results null, which tells
                    // the page that no file was chosen.
                    if (result.resultCode == RESULT_OK && result.data != null) {
                        // Multi-select results arrive in ClipData; three picked photos give a
                        // three-element array in ClipData order. Without ClipData, the single Uri
                        // from getData is used.
                        if (result.data.getClipData() != null) {
                            int count = result.data.getClipData().getItemCount();
                            results = new Uri[count];
                            for (int i = 0; i < count; i++) {
                                results[i] = result.data.getClipData().getItemAt(i).getUri();
                            }
                        } else if (result.data.getData() != null) {
                            results = new Uri[]{result.data.getData()};
                        }
                    }
                    filePathCallback.onReceiveValue(results);
                    // Clearing after delivery lets onShowFileChooser tell a fresh request from one
                    // still waiting for an answer.
                    filePathCallback = null;
                }
            });

    // Izin notifikasi (Android 13+)
    private final ResultLauncher requestNotificationPermissionLauncher =
            registerForActivityResult(new ResultContract(ResultContract.REQUEST_PERMISSION), (Boolean isGranted) -> {
                // A denial is silent here; on API 33+ sendNativeNotification later returns early
                // without posting.
                if (isGranted) {
                    Toast.makeText(this, "Izin notifikasi aktif.", Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout Fullscreen: Konten menempel sampai ke navigasi bawah
        enableImmersiveMode();

        // Views are looked up only after this inflation, so every findViewById below depends on
        // it.
        setContentView(R.layout.activity_main); 

        // Inisiasi Database Lokal untuk alamat server
        prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Cari View di layout
        webView = findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        progressBar = findViewById(R.id.progressBar);
        layoutError = findViewById(R.id.layoutError);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        tvCurrentUrl = findViewById(R.id.tvCurrentUrl);
        btnRetry = findViewById(R.id.btnRetry);
        btnChangeUrl = findViewById(R.id.btnChangeUrl);

        // setupWebView and setupEvents need the views found above, and the channel exists before
        // any page can ask for a notification because the first load only starts in
        // loadCurrentServer at the end.
        setupWebView();
        setupEvents();
        checkPermissions();
        createNotificationChannel();

        // Dispatcher untuk tombol kembali
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back walks the WebView history first; only when there is no earlier page does it
                // close the activity.
                if (webView.canGoBack()) webView.goBack();
                else finish();
            }
        });

        // Loads last so the WebView is fully configured, clients and bridges included, before the
        // first request goes out.
        loadCurrentServer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied whenever focus returns, for example after the server dialog closes, since
        // system bars hidden in immersive mode can reappear while the window is unfocused.
        if (hasFocus) enableImmersiveMode();
    }

    // ===== IMMERSIVE MODE =====
    private void enableImmersiveMode() {
        Window window = getWindow();
        // On API 30+ content is laid out behind the system bars by turning off decor fitting;
        // older versions OR extra flags into the existing system UI visibility, keeping any flags
        // already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowHelper.setDecorFitsSystemWindows(window, false);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        DecorViewWrapper decorViewWrapper = new DecorViewWrapper(window.getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        InsetsController insets;
        // Picks the controller for the running API level, checking 30, then 26, then 23, with the
        // legacy one below that; each gets the same window and decor wrapper.
        if (sdk >= Build.VERSION_CODES.R) {
            insets = new InsetsControllerApi30(window, decorViewWrapper);
        } else if (sdk >= Build.VERSION_CODES.O) {
            insets = new InsetsControllerApi26(window, decorViewWrapper);
        } else if (sdk >= Build.VERSION_CODES.M) {
            insets = new InsetsControllerApi23(window, decorViewWrapper);
        } else {
            insets = new LegacyInsetsController(window, decorViewWrapper);
        }
        insets.hideSystemBars();
        insets.setSwipeBehavior();
    }

    // ===== NOTIFIKASI SISTEM =====
    private void createNotificationChannel() {
        // Channels exist only from API 26; on older versions each notification's own defaults
        // decide sound and vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelHelper.createChannel();
            ChannelHelper.configureChannel(channel);
            ChannelHelper.configureChannelFeatures(channel);
            // Pattern values are milliseconds and start with a wait: wait 100, vibrate 300, wait
            // 100, vibrate 300.
            channel.setVibrationPattern(new long[]{100, 300, 100, 300});

            NotificationManager manager = SystemServices.getNotificationManager(this);
            // Android treats re-creating an existing channel id as an update, so running this on
            // every onCreate does not add duplicates.
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    public class AndroidNotificationBridge {
        @JavascriptInterface
        public boolean isNativeApp() { return true; }

        @JavascriptInterface
        public void showToast(String message) {
            // Bridge calls arrive on a WebView background thread, and Toast needs the main looper,
            // so the toast is posted there.
            new Handler(Looper.getMainLooper()).post(() -> showToastOnMain(message));
        }

        private void showToastOnMain(String message) {
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showNotification(String title, String text, String targetUrl) {
            // Mengeksekusi notifikasi langsung tanpa jeda
            showDelayedNotification(title, text, targetUrl, 0);
        }

        @JavascriptInterface
        public void showDelayedNotification(String title, String text, String targetUrl, int delaySeconds) {
            // Seconds become milliseconds and negatives clamp to zero: 5 gives 5000, -3 gives 0.
            // Values above 2147483 seconds overflow the int product, and the wrapped value is what
            // gets clamped.
            int delayMs = Math.max(0, delaySeconds * 1000);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                sendNativeNotification(title, text, targetUrl);
            }, delayMs);
        }
    }

    /**
     * Builds the notification by hand with the platform Notification.Builder, applying fields held
     * on NotificationBuilder and a scratch Notification, then posts it directly or through the
     * side channel.
     */
    private void sendNativeNotification(String title, String text, String targetUrl) {
        // On API 33+ a missing notification permission drops the request silently; the page gets
        // no signal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // The tap target is this activity; target_url goes along only when non-empty, and
        // loadCurrentServer or onNewIntent resolve it later.
        Intent intent = new Intent(this, MainActivity.class);
        if (targetUrl != null && !targetUrl.isEmpty()) {
            intent.putExtra("target_url", targetUrl);
        }
        // With CLEAR_TOP and SINGLE_TOP, an instance already on top receives the intent in
        // onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; from API 31 a PendingIntent must declare either it or
        // FLAG_MUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the current time cast to int, so notifications sent at different
        // moments get distinct PendingIntents, and FLAG_UPDATE_CURRENT does not overwrite an
        // earlier one's target_url.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, (int) System.currentTimeMillis(), intent, pendingFlags
        );

        int sdk = Build.VERSION.SDK_INT;

        // Bangun notifikasi secara manual: teks panjang, prioritas tinggi, hilang saat diketuk
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        ArrayList actions = new ArrayList<>();
        ArrayList personList = new ArrayList<>();
        ArrayList invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notificationBuilder.priority = Notification.PRIORITY_DEFAULT;
        ArrayList people = new ArrayList<>();
        notificationBuilder.allowGeneratedActions = true;
        // The launcher mipmap doubles as the small status bar icon.
        notification.icon = R.mipmap.ic_launcher;

        // Judul dan isi dibatasi 5120 karakter
        CharSequence contentTitle;
        // A null title falls back to the fixed app label; either way it is cut to its first 5120
        // characters, so a 6000-character title keeps characters 0 to 5119.
        if (title != null) contentTitle = title; else contentTitle = "PLN Petugas Mobile";
        notificationBuilder.contentTitle = contentTitle.length() > 5120 ? contentTitle.subSequence(0, 5120) : contentTitle;

        CharSequence contentText;
        // A null text falls back to the fixed default, but the expanded big text below uses the
        // raw text, so it stays null in that case.
        if (text != null) contentText = text; else contentText = "Pemberitahuan penugasan dari sistem PLN.";
        notificationBuilder.contentText = contentText.length() > 5120 ? contentText.subSequence(0, 5120) : contentText;

        TextStyle bigTextStyle = new TextStyle(8);
        bigTextStyle.bigText = text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
        notificationBuilder.setStyle(bigTextStyle);
        // Priority ends as PRIORITY_HIGH, overriding the PRIORITY_DEFAULT set earlier; setPriority
        // below reads this final value.
        notificationBuilder.priority = Notification.PRIORITY_HIGH;
        // DEFAULT_ALL turns on all default sound, vibration and lights for pre-26 devices; on API
        // 26+ these defaults are reset to 0 further down.
        notification.defaults = Notification.DEFAULT_ALL;
        // FLAG_AUTO_CANCEL is the bit setAutoCancel tests below, so the notification disappears
        // when tapped.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notificationBuilder.contentIntent = pendingIntent;

        NotificationSender notificationSender = new NotificationSender(this);
        // The id also comes from the clock, so each call posts a separate notification; two calls
        // within the same millisecond share an id, and the later one replaces the earlier.
        int notificationId = (int) System.currentTimeMillis();
        Bundle compatExtras = new Bundle();
        Notification.Builder builder;
        // From API 26 the builder must be tied to a channel id, so NOTIF_CHANNEL_ID is passed;
        // older versions use the plain constructor.
        if (sdk >= Build.VERSION_CODES.O) {
            builder = BuilderApi26.createBuilder(this, NOTIF_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Copies the scratch Notification's fields onto the builder; bit tests decide ongoing,
        // alert-once, auto-cancel and full-screen, and of those only auto-cancel is set by the
        // flags above.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(notificationBuilder.contentTitle).setContentText(notificationBuilder.contentText)
                .setContentInfo(null).setContentIntent(notificationBuilder.contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0).setProgress(0, 0, false);
        if (sdk < Build.VERSION_CODES.M) {
            builder.setLargeIcon((Bitmap) null);
        } else {
            BuilderApi23.setLargeIcon(builder, null);
        }
        builder.setSubText(null).setUsesChronometer(false).setPriority(notificationBuilder.priority);

        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            CompatStubs.fail();
            return;
        }

        // Extras already on the builder are copied into compatExtras, which only pre-24 builds
        // attach, just before build.
        Bundle builderExtras = notificationBuilder.extras;
        if (builderExtras != null) {
            compatExtras.putAll(builderExtras);
        }
        builder.setShowWhen(true);
        BuilderApi20.setLocalOnly(builder, false);
        BuilderApi20.setGroup(builder, null);
        BuilderApi20.setSortKey(builder, null);
        BuilderApi20.setGroupSummary(builder, false);
        BuilderApi21.setCategory(builder, null);
        BuilderApi21.setColor(builder, Notification.COLOR_DEFAULT);
        BuilderApi21.setVisibility(builder, Notification.VISIBILITY_PRIVATE);
        BuilderApi21.setPublicVersion(builder, null);
        BuilderApi21.setSound(builder, notification.sound, notification.audioAttributes);
        if (sdk < Build.VERSION_CODES.P) {
            ArrayList personUris = new ArrayList<>(personList.size());
            Iterator personIterator = personList.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                CompatStubs.fail();
                return;
            }
            ArrayBackedSet mergedPeople = new ArrayBackedSet(personUris.size() + people.size());
            mergedPeople.addAll(personUris);
            mergedPeople.addAll(people);
            people = new ArrayList<>(mergedPeople);
        }
        if (!people.isEmpty()) {
            int peopleCount = people.size();
            int index = 0;
            while (index < peopleCount) {
                Object person = people.get(index);
                index++;
                BuilderApi21.addPerson(builder, (String) person);
            }
        }
        if (invisibleActions.size() > 0) {
            if (notificationBuilder.extras == null) {
                notificationBuilder.extras = new Bundle();
            }
            Bundle carExtensions = notificationBuilder.extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActionsBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                if (invisibleActions.get(0) == null) {
                    throw null;
                }
                CompatStubs.fail();
                return;
            }
            carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
            if (notificationBuilder.extras == null) {
                notificationBuilder.extras = new Bundle();
            }
            notificationBuilder.extras.putBundle("android.car.EXTENSIONS", carExtensions);
            compatExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        // From API 24 extras come straight from notificationBuilder.extras; older builds get
        // compatExtras at build time instead.
        if (sdk >= Build.VERSION_CODES.N) {
            builder.setExtras(notificationBuilder.extras);
            BuilderApi24.setRemoteInputHistory(builder, null);
        }
        if (sdk >= Build.VERSION_CODES.O) {
            BuilderApi26.setBadgeIconType(builder, Notification.BADGE_ICON_NONE);
            BuilderApi26.setSettingsText(builder, null);
            BuilderApi26.setShortcutId(builder, null);
            BuilderApi26.setTimeoutAfter(builder, 0L);
            BuilderApi26.setGroupAlertBehavior(builder, Notification.GROUP_ALERT_ALL);
            // The channel id is non-empty, so on API 26+ sound, defaults, lights and vibration are
            // cleared here and the channel's settings, including its vibration pattern, apply
            // instead.
            if (!TextUtils.isEmpty(NOTIF_CHANNEL_ID)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdk >= Build.VERSION_CODES.P) {
            Iterator personIterator = personList.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                CompatStubs.fail();
                return;
            }
        }
        if (sdk >= Build.VERSION_CODES.Q) {
            // allowGeneratedActions was set true above, so on API 29+ the system may add its own
            // contextual actions.
            BuilderApi29.setAllowSystemGeneratedContextualActions(builder, notificationBuilder.allowGeneratedActions);
            BuilderApi29.setBubbleMetadata(builder, null);
        }
        TextStyle style = notificationBuilder.style;
        if (style != null) {
            // The BigTextStyle wraps the builder and attaches the expanded text; when the text was
            // null, it attaches null.
            new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText(style.bigText);
        }
        Notification builtNotification;
        // API 26 and 24 build directly because extras were already applied; only pre-24 needs
        // compatExtras set right before build.
        if (sdk >= Build.VERSION_CODES.O) {
            builtNotification = builder.build();
        } else if (sdk >= Build.VERSION_CODES.N) {
            builtNotification = builder.build();
        } else {
            builder.setExtras(compatExtras);
            builtNotification = builder.build();
        }
        if (style != null) {
            // Tags the built notification's extras with the compat BigTextStyle template name, so
            // readers of those extras can tell which style produced it.
            Bundle styleExtras = builtNotification.extras;
            if (styleExtras != null) {
                styleExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                        "androidx.core.app.NotificationCompat$BigTextStyle");
            }
        }

        // Kirim lewat side channel bila extras notifikasi memintanya
        Bundle notificationExtras = builtNotification.extras;
        // When the built extras ask for the side channel, the notification is queued to the shared
        // SideChannel's handler instead of posted here; the lock guards lazy creation of that
        // single shared instance, built from the application context.
        if (notificationExtras != null && notificationExtras.getBoolean("android.support.useSideChannel")) {
            String packageName = notificationSender.context.getPackageName();
            NotifyTask notifyTask = new NotifyTask(packageName, notificationId, builtNotification);
            synchronized (NotificationSender.lock) {
                if (NotificationSender.sideChannel == null) {
                    NotificationSender.sideChannel = new SideChannel(notificationSender.context.getApplicationContext());
                }
                NotificationSender.sideChannel.handler.obtainMessage(0, notifyTask).sendToTarget();
            }
            // Any notification already shown under this id is cancelled, since delivery is now
            // left to the queued task.
            notificationSender.manager.cancel(null, notificationId);
            return;
        }
        // Normal path: posted with a null tag, so the id alone identifies it for any later cancel
        // or replace.
        notificationSender.manager.notify(null, notificationId, builtNotification);
    }

    // ===== PENGATURAN WEBVIEW =====
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is required by the page and by the bridge; DOM storage and database let the
        // page keep local data across loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Overview mode with wide viewport scales pages laid out for wider screens down to the
        // device width, and zoom controls are turned off entirely.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        String defaultUserAgent = settings.getUserAgentString();
        // Appends a fixed token to the default user agent, so every request from this WebView
        // carries it alongside the normal browser string.
        settings.setUserAgentString(defaultUserAgent + " PLNMobilePetugas/1.0");
        
        // Two separate instances are registered, one per name; the bridge has no fields, so both
        // names behave the same. Links to other hosts open outside (shouldOverrideUrlLoading), so
        // only the saved server's pages reach them.
        webView.addJavascriptInterface(new AndroidNotificationBridge(), "AndroidApp");
        webView.addJavascriptInterface(new AndroidNotificationBridge(), "AndroidBridge");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while progress is under 100 and hides once it reaches 100.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Mengaktifkan upload file di input form
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackValue,
                                             FileChooserParams fileChooserParams) {
                // An earlier callback still waiting is answered with null first, because WebView
                // expects each callback to be answered once before a new chooser starts.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePathCallbackValue;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // An input without accept gives one empty type, which keeps the */* filter.
                if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0
                        && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
                }

                // If no app can handle the chooser, the callback is dropped and false is returned,
                // telling WebView the chooser was not shown.
                try {
                    fileChooserLauncher.launch(Intent.createChooser(intent, "Pilih Berkas / Foto"));
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    Toast.makeText(MainActivity.this, "Aplikasi pengelola berkas tidak ditemukan", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // These four schemes, and links to a host other than the saved server's (for which
                // resolveTargetUrl gives null), go to an outside app through ACTION_VIEW; true is
                // returned even on failure so WebView never tries to load them itself, while all
                // other URLs, redirects included, return false and load inside the WebView.
                if (url.startsWith("tel:") || url.startsWith("whatsapp:") || url.startsWith("mailto:") || url.startsWith("tg:")
                        || (!request.isRedirect() && resolveTargetUrl(url) == null)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Aplikasi untuk membuka tautan ini tidak tersedia", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page start hides the error panel, so a successful reload after an error
                // brings the page view back.
                layoutError.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the pull-to-refresh spinner for both swipe reloads and ordinary loads.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures switch to the error screen; a failed image or script
                // leaves the page visible.
                if (request.isForMainFrame()) {
                    showErrorScreen("Gagal menghubungi server. Periksa jaringan atau alamat server.");
                }
            }
        });
    }

    private void setupEvents() {
        swipeRefresh.setColorSchemeColors(Color.parseColor("#063B75"), Color.parseColor("#F6C928"));
        // Pull-to-refresh reloads the current page, not the saved server address.
        swipeRefresh.setOnRefreshListener(() -> webView.reload());
        btnRetry.setOnClickListener(v -> {
            layoutError.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Retry goes through loadCurrentServer, so a target_url in the latest intent is tried
            // again before the saved address.
            loadCurrentServer();
        });

        btnChangeUrl.setOnClickListener(v -> showChangeUrlDialog());
    }

    // ===== DATABASE LOKAL ALAMAT SERVER =====
    private void loadCurrentServer() {
        // getIntent returns the latest intent, since onNewIntent replaces it; its target is
        // resolved against the saved address on every call, including after that is changed.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("target_url")) {
            String targetUrl = intent.getStringExtra("target_url");
            if (targetUrl != null && !targetUrl.isEmpty()) {
                // A target that resolves to null, such as an absolute URL on another host, falls
                // through to the saved server.
                targetUrl = resolveTargetUrl(targetUrl);
                if (targetUrl != null) {
                    tvCurrentUrl.setText("Server: " + targetUrl);
                    webView.loadUrl(targetUrl);
                    return;
                }
            }
        }

        String serverUrl = prefs.getString(KEY_SERVER_URL, DEFAULT_URL);
        tvCurrentUrl.setText("Server: " + serverUrl);
        webView.loadUrl(serverUrl);
    }

    private String resolveTargetUrl(String targetUrl) {
        String savedServerUrl = prefs.getString(KEY_SERVER_URL, DEFAULT_URL);
        // Cek apakah URL tersebut absolut atau cuma relatif
        if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
            // Rangkai alamat servernya dengan hasil pilihan notifikasi (targetUrl)
            return savedServerUrl + (targetUrl.startsWith("/") ? "" : "/") + targetUrl;
        }
        try {
            String targetHost = new URI(targetUrl).getHost();
            String serverHost = new URI(savedServerUrl).getHost();
            if (targetHost != null && targetHost.equalsIgnoreCase(serverHost)) {
                return targetUrl;
            }
        } catch (URISyntaxException e) {
            // An unparseable target or saved address is rejected the same way as a foreign host.
            return null;
        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A tap while this activity is already on top arrives here; the target is resolved the
        // same way, but a rejected target keeps the current page instead of loading the saved
        // server.
        if (intent.hasExtra("target_url")) {
            String targetUrl = intent.getStringExtra("target_url");
            if (targetUrl != null && !targetUrl.isEmpty()) {
                // Jika targetnya alamat relatif (suffix/path), gabungkan dengan server tersimpan
                targetUrl = resolveTargetUrl(targetUrl);
                if (targetUrl != null) {
                    webView.loadUrl(targetUrl);
                }
            }
        }
    }

    private void showChangeUrlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pengaturan Alamat Server");

        final EditText inputEditText = new EditText(this);
        inputEditText.setSingleLine(true);
        String currentUrl = prefs.getString(KEY_SERVER_URL, DEFAULT_URL);
        inputEditText.setText(currentUrl);
        // The field starts with the current address and the cursor placed at its end.
        inputEditText.setSelection(inputEditText.getText().length());
        builder.setView(inputEditText);

        builder.setPositiveButton("Simpan & Muat", (dialog, which) -> {
            String input = inputEditText.getText().toString().trim();
            if (!input.isEmpty()) {
                if (!input.startsWith("http://") && !input.startsWith("https://")) {
                    input = "http://" + input;
                }
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so loadCurrentServer right after reads the new address.
                prefs.edit().putString(KEY_SERVER_URL, input).apply();
                Toast.makeText(MainActivity.this, "Alamat server diperbarui!", Toast.LENGTH_SHORT).show();
                loadCurrentServer();
            }
        });

        builder.setNegativeButton("Batal", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    // ===== CEK IZIN NOTIFIKASI =====
    private void checkPermissions() {
        // Only API 33+ needs a runtime request; the launcher was registered at construction, so
        // launching it from onCreate is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void showErrorScreen(String message) {
        // Shows the saved server even when the failed load was a notification target, and uses a
        // different label than loadCurrentServer.
        String serverUrl = prefs.getString(KEY_SERVER_URL, DEFAULT_URL);
        tvErrorMessage.setText(message);
        tvCurrentUrl.setText("Alamat Server Saat Ini:\n" + serverUrl);
        webView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        // Also stops a swipe refresh that ended in an error, since onPageFinished may not have
        // cleared it.
        swipeRefresh.setRefreshing(false);
    }
}
