/*
 * Robolectric tests that launch MainActivity through its whole lifecycle and then drive its views,
 * web clients and JavaScript bridge directly. Results are read back through shadows: loaded URLs,
 * started intents, toasts, dialogs and posted notifications. Helpers launch the activity, find the
 * WebView and its shadow, drain the main looper and fake web requests, so most tests run as
 * launch, act, idle, assert. Each test expects a fresh launch to load SERVER.
 */
package id.co.welmetra.petugasmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The address a fresh launch loads. Many assertions build URLs on it, so it must match the
     * activity's starting server address exactly.
     */
    private static final String SERVER = "https://app-server.example";

    private static MainActivity launch(Intent intent) {
        // setup() runs create, start, post-create, resume and visible. The returned activity
        // therefore has its views in place and has already made its launch-time permission
        // request.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity launch() {
        // Launches with no target_url extra, so the start page is the server address itself.
        return launch(null);
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf(webView(activity));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task now due on the paused main looper. Work posted by the bridge reaches the
        // notification manager or the toast queue only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * target_url is the extra that a notification tap carries back to MainActivity, as the bridge
     * test reads it from the content intent.
     */
    private static Intent withTarget(String targetUrl) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("target_url", targetUrl);
    }

    /**
     * Sets POST_NOTIFICATIONS on the application shadow before launch, so the activity's
     * permission check sees the granted or denied state.
     */
    private static void grantNotifications(boolean granted) {
        Application application = RuntimeEnvironment.getApplication();
        if (granted) shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        else shadowOf(application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Lists the notifications the shadow manager has received.
        return shadowOf(manager).getAllNotifications();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal WebResourceRequest for the client callbacks. Only the URL and the main-frame
        // flag vary, and that flag decides whether an error counts as a page failure.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startLoadsSavedServerWithSettingsAndBridges() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        assertEquals(SERVER, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Server: " + SERVER, text(activity, R.id.tvCurrentUrl));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The activity appends its own token to the default user agent, so only the suffix,
        // including its leading space, is checked.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" PLNMobilePetugas/1.0"));
        // Both bridge names must resolve to a bridge of the same class, so page scripts can use
        // either name.
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidApp") instanceof MainActivity.AndroidNotificationBridge);
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidBridge") instanceof MainActivity.AndroidNotificationBridge);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutError).getVisibility());
    }

    // ===== Activity base: file upload, permission, back =====

    private static Uri[][] chooseFile(MainActivity activity, String acceptType, int resultCode, Intent data) {
        // Starts as {Uri.EMPTY} so that a callback that never fires can be told apart from one
        // that delivers null.
        Uri[][] received = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        // Calls the chrome client directly, as a page's file input would, and requires it to
        // accept the request by returning true.
        boolean shown = web(activity).getWebChromeClient().onShowFileChooser(webView(activity), callback,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{acceptType}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        assertTrue(shown);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        String[] mimeTypes = content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        // An empty accept type must leave EXTRA_MIME_TYPES unset, so both the expected and the
        // actual value become null.
        assertEquals(acceptType.isEmpty() ? null : acceptType, mimeTypes == null ? null : mimeTypes[0]);
        // Feeds the result back through the shadow, which routes it to onActivityResult under the
        // request code the chooser was started with.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return received;
    }

    @Test
    public void pickedFilesReachThePageAndCancelGivesNull() {
        MainActivity activity = launch();
        Uri photo = Uri.parse("content://media/1");
        // A single pick arrives in the Intent's data and must come back to the page as a
        // one-element array.
        assertEquals(photo, chooseFile(activity, "image/*", Activity.RESULT_OK, new Intent().setData(photo))[0][0]);

        // Several picks arrive as ClipData; with two items, both URIs must reach the page in
        // order.
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("files", photo);
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        several.setClipData(clip);
        Uri[] both = chooseFile(activity, "image/*", Activity.RESULT_OK, several)[0];
        assertEquals(2, both.length);
        assertEquals(Uri.parse("content://media/2"), both[1]);

        // A cancel must still call back, with null; the Uri.EMPTY seed tells that apart from no
        // call at all.
        assertNull(chooseFile(activity, "", Activity.RESULT_CANCELED, null)[0]);
    }

    @Test
    public void notificationPermissionIsRequestedAndGrantShowsToast() {
        MainActivity activity = launch();
        // Launching has already asked for POST_NOTIFICATIONS. Answering with the same request code
        // routes the grant to the launcher registered under it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Izin notifikasi aktif.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWalksWebHistoryThenFinishes() {
        MainActivity activity = launch();
        // While the WebView has history, back steps through it and the activity stays open. Once
        // there is none, back finishes the activity.
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // ===== Notifications =====

    @Test
    public void bridgeNotificationIsPostedOnChannelAndOpensTarget() {
        grantNotifications(true);
        MainActivity activity = launch();
        MainActivity.AndroidNotificationBridge bridge =
                (MainActivity.AndroidNotificationBridge) web(activity).getJavascriptInterface("AndroidApp");
        // The third argument is the target path that tapping the notification should open.
        bridge.showNotification("Tugas baru", "Periksa gardu 7", "/tugas/7");
        // The bridge posts through the main looper, so nothing is posted until the looper is
        // idled.
        idle();
        Notification notification = notifications().get(0);
        assertEquals("pln_mobile_channel", notification.getChannelId());
        assertEquals("Tugas baru", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Periksa gardu 7", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Periksa gardu 7", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap must reopen MainActivity with the target exactly as given. Resolving it against
        // the server is checked in the target test further down.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("/tugas/7", tap.getStringExtra("target_url"));

        // A null title must fall back to the app name, and a null target is allowed.
        bridge.showNotification(null, "Isi", null);
        idle();
        // Ids come from the clock, so the manager's list has no fixed order.
        assertTrue(notifications().stream().anyMatch(posted ->
                "PLN Petugas Mobile".equals(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())));
    }

    @Test
    public void delayedNotificationWaitsForItsDelay() {
        grantNotifications(true);
        MainActivity activity = launch();
        ((MainActivity.AndroidNotificationBridge) web(activity).getJavascriptInterface("AndroidBridge"))
                .showDelayedNotification("Pengingat", "Isi", "", 5);
        // Four seconds into a five-second delay nothing is posted; one more second makes the task
        // due, giving exactly one notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(notifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, notifications().size());
    }

    @Test
    public void deniedPermissionPostsNothing() {
        // Denied before launch, so the bridge call must post nothing, even after the looper is
        // idled.
        grantNotifications(false);
        MainActivity activity = launch();
        ((MainActivity.AndroidNotificationBridge) web(activity).getJavascriptInterface("AndroidApp"))
                .showNotification("Judul", "Isi", null);
        idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void channelExistsWithVibrationPattern() {
        MainActivity activity = launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        android.app.NotificationChannel channel = manager.getNotificationChannel("pln_mobile_channel");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        // Index 0 of a vibration pattern is the initial wait, so index 1 is the first vibration
        // length, which must be 300 ms.
        assertEquals(300L, channel.getVibrationPattern()[1]);
    }

    // ===== Immersive mode =====

    @Test
    public void systemBarsAreHiddenWithSwipeBehaviour() {
        MainActivity activity = launch();
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        // Zero after masking with systemBars means the status and navigation bars were both
        // requested hidden.
        assertEquals(0, controller.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
    }

    // ===== Jobs of MainActivity =====

    private static AlertDialog openServerDialog(MainActivity activity) {
        // Clicking the change-URL button must open a dialog with this title; the test takes it as
        // the latest AlertDialog shown.
        activity.findViewById(R.id.btnChangeUrl).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pengaturan Alamat Server", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void serverAddressIsChangedSavedAndKept() {
        MainActivity activity = launch();
        AlertDialog dialog = openServerDialog(activity);
        // The dialog's custom view is the input field, prefilled with the current server.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(SERVER, input.getText().toString());
        input.setText("petugas.test:8080/app");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String saved = "http://petugas.test:8080/app";
        assertEquals("Alamat server diperbarui!", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, web(activity).getLastLoadedUrl());
        // A second launch that loads the new address shows the address was stored, not just kept
        // in memory.
        assertEquals(saved, web(launch()).getLastLoadedUrl());

        dialog = openServerDialog(activity);
        ((EditText) shadowOf(dialog).getView()).setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(saved, activity.getSharedPreferences("PLN_SETTINGS", Context.MODE_PRIVATE)
                .getString("server_url", null));

        dialog = openServerDialog(activity);
        // Cancel only closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mainFrameErrorShowsErrorScreenAndRetryLoadsAgain() {
        MainActivity activity = launch();
        WebViewClient client = web(activity).getWebViewClient();
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        View layoutError = activity.findViewById(R.id.layoutError);

        // An error on a subresource such as an image must not show the error screen; only a
        // main-frame error does.
        client.onReceivedError(webView(activity), request(SERVER + "/logo.png", false), null);
        assertEquals(View.GONE, layoutError.getVisibility());

        // Refreshing is turned on first to check that a main-frame error also stops the spinner.
        swipeRefresh.setRefreshing(true);
        client.onReceivedError(webView(activity), request(SERVER, true), null);
        assertEquals(View.VISIBLE, layoutError.getVisibility());
        assertEquals(View.GONE, webView(activity).getVisibility());
        assertFalse(swipeRefresh.isRefreshing());
        assertEquals("Gagal menghubungi server. Periksa jaringan atau alamat server.", text(activity, R.id.tvErrorMessage));
        // The error screen reuses tvCurrentUrl with a different label and a line break.
        assertEquals("Alamat Server Saat Ini:\n" + SERVER, text(activity, R.id.tvCurrentUrl));

        // Loading about:blank first lets the check after retry prove that retry loaded the server
        // again, rather than the test seeing the last URL left over.
        webView(activity).loadUrl("about:blank");
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, layoutError.getVisibility());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
        assertEquals(SERVER, web(activity).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsAndFinishedPageEndsSpinner() throws Exception {
        MainActivity activity = launch();
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        // Reflection reads the private mListener field so the test can fire onRefresh as a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
        assertEquals(1, web(activity).getReloadInvocations());
        // A finished page must end the refresh spinner turned on above.
        web(activity).getWebViewClient().onPageFinished(webView(activity), SERVER);
        assertFalse(swipeRefresh.isRefreshing());
    }

    @Test
    public void progressBarShowsBelowHundredAndHidesAtHundred() {
        MainActivity activity = launch();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // Below 100 the bar is shown with the value as its progress; at 100 it is hidden.
        web(activity).getWebChromeClient().onProgressChanged(webView(activity), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web(activity).getWebChromeClient().onProgressChanged(webView(activity), 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void bridgeAnswersNativeAndShowsToast() {
        MainActivity activity = launch();
        MainActivity.AndroidNotificationBridge bridge =
                (MainActivity.AndroidNotificationBridge) web(activity).getJavascriptInterface("AndroidBridge");
        assertTrue(bridge.isNativeApp());
        bridge.showToast("Data tersimpan");
        // The toast is shown through the main looper, so the looper is idled before the toast is
        // read.
        idle();
        assertEquals("Data tersimpan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTargetResolvesAgainstSavedServer() {
        // A relative target is joined to the server, so /tugas/12 gives SERVER/tugas/12. A full
        // URL on the server is kept as it is, and one on another host falls back to SERVER.
        assertEquals(SERVER + "/tugas/12", web(launch(withTarget("/tugas/12"))).getLastLoadedUrl());
        assertEquals(SERVER + "/peta?id=3", web(launch(withTarget(SERVER + "/peta?id=3"))).getLastLoadedUrl());
        assertEquals(SERVER, web(launch(withTarget("https://other.example/tugas"))).getLastLoadedUrl());

        MainActivity activity = launch();
        // A target without a leading slash still gets one when joined, so tugas/5 gives
        // SERVER/tugas/5. On a running activity a foreign-host target loads nothing, and the last
        // URL stays.
        activity.onNewIntent(withTarget("tugas/5"));
        assertEquals(SERVER + "/tugas/5", web(activity).getLastLoadedUrl());
        activity.onNewIntent(withTarget("https://other.example/tugas"));
        assertEquals(SERVER + "/tugas/5", web(activity).getLastLoadedUrl());
    }

    @Test
    public void appLinksAndOtherSitesOpenOutsideAndServerLinksStayInside() {
        MainActivity activity = launch();
        WebViewClient client = web(activity).getWebViewClient();
        // App schemes must be handed to another app as ACTION_VIEW intents with the link
        // unchanged, and the WebView must not load them.
        for (String link : new String[]{"tel:08123", "whatsapp://send?phone=62812", "mailto:a@b.example", "tg://resolve"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView(activity), request(link, true)));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
        // A link on the server stays in the WebView, while a link to another host opens outside,
        // the same way as the app schemes.
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), request(SERVER + "/tugas", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), request("https://other.example/promo", true)));
        assertEquals("https://other.example/promo", shadowOf(activity).getNextStartedActivity().getDataString());

        // checkActivities makes starting an activity fail when no activity resolves the intent,
        // and the activity must answer that with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), request("tel:08123", true)));
        assertEquals("Aplikasi untuk membuka tautan ini tidak tersedia", ShadowToast.getTextOfLatestToast());
    }
}
