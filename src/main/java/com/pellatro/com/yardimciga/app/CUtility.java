/*
 * Static helpers for an Android app that probe the device (microphone, storage, memory, IP
 * addresses, network type), fetch text over HTTP, decide pro status, restart the app or an
 * activity, and build the HTML shell for a WebView. Page fetching runs from fetchPage into
 * fetchPageSafe, which turns any exception into an empty string, and on into fetchPageRaw, whose
 * text passes through stripBom. The four storage methods share formatSize. measureDownloadSpeed
 * times an OkHttp download and fills a CThreadListener with a label from speedLabel plus
 * getNetworkTypeName. isProVersion checks a stored purchase flag, then isGaBuild, and keeps the
 * answer in the static proStatus for the rest of the process.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.X509Certificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUtility {

/**
 * Sent as User-Agent by fetchPageRaw when useMobileUa is false; fetchPage always passes true, so
 * only direct fetchPageSafe callers reach this one.
 */
private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) " + "AppleWebKit/534.24 (KHTML, like Gecko) " + "Chrome/11.0.696.34 Safari/534.24";
/**
 * Default User-Agent, since fetchPage passes useMobileUa true; the redirect branch of fetchPageRaw
 * applies the same choice again to the second connection.
 */
private static final String MOBILE_USER_AGENT = "Dalvik/1.6.0 (Linux; U; Android 4.4.4; WT22M-FI Build/KTU84Q)";
    /**
     * stripBom drops this single U+FEFF char from the start of fetched text. proStatus caches
     * isProVersion: 0 means not yet computed, 1 not pro, 2 pro; being static, a set value is
     * shared by every caller until the process ends.
     */
    private static final String BYTE_ORDER_MARK = "\uFEFF";  private static int proStatus = 0; // cache

    /**
     * Probes the microphone by opening a mono AudioRecord at 44100 Hz, with 44100 also used as the
     * buffer size, and briefly starting it. The recorder is released in the finally block on every
     * path, so the microphone is free for other users once this returns. An IllegalStateException
     * from any step gives false.
     */
    public static boolean isMicrophoneAvailable() {
        boolean recording = false;
        int bufferSize = 44100;
        int recordingSampleRate = bufferSize;
        int format = AudioFormat.ENCODING_DEFAULT;
        AudioRecord mRecorder;//Declare AudioRecord object

        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, recordingSampleRate, AudioFormat.CHANNEL_IN_MONO, format, bufferSize);

        try {
            // the microphone counts as available only if the recorder was idle before starting
            recording = mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;
            mRecorder.startRecording();

            // If startRecording returned without the recorder entering the recording state, the
            // result is forced to false even though the earlier idle check passed.
            if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                mRecorder.stop();
                recording = false;
            }

            mRecorder.stop();
        } catch (IllegalStateException e) {
            // a recorder left uninitialised (no microphone permission) cannot start
            recording = false;
        } finally {
            mRecorder.release();
        }

        return recording;
    }

    /**
     * Builds an SSLContext for the "SSL" protocol initialised with null key and trust managers,
     * which JSSE takes to mean the installed default managers. Its socket factory becomes the
     * process-wide default for every HttpsURLConnection created afterwards; connections opened
     * earlier keep the factory they already had. If no provider supports "SSL", the exception is
     * printed and nothing is installed.
     */
    public static void installTrustAllSsl() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (sc != null) {
            try {
                sc.init(null, null, new java.security.SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // This default is static state of HttpsURLConnection, so it also governs the HTTPS
            // requests fetchPageRaw makes after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
    }

    /**
     * Schedules CEYDActivity to start about 100 ms from now, then ends the process with
     * System.exit so the app comes back in a fresh process. A null context, a missing
     * PackageManager or a missing launch intent returns before anything is scheduled or killed.
     * Any exception is swallowed and leaves the app running.
     */
    public static void restartApp ( Context ctx ) {

        if ( ctx == null ) return;
        try {
            PackageManager packageManager = ctx.getPackageManager();

            if ( packageManager == null ) return;
            Intent intent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
            if ( intent == null ) return;
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent i = new Intent(ctx, CEYDActivity.class);
            // Request code 223344 with FLAG_CANCEL_CURRENT cancels any earlier pending intent
            // under that code before creating this one. FLAG_IMMUTABLE supplies the explicit
            // mutability flag that newer Android versions require for pending intents.
            PendingIntent mPendingIntent = PendingIntent.getActivity(ctx,
                                                                     223344,
                                                                     i,
                                                                     (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // schedule the relaunch, then kill the process
            AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // RTC is wall-clock time and does not wake the device. If the AlarmManager is missing,
            // the process still exits with nothing scheduled to bring it back.
            if ( mgr != null ) mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
        catch (Exception e) {
        }
    }

    /**
     * Restarts the UI in place. When the speech service runs, it is stopped and the stored
     * "oncekihatirlatma" value is cleared with it; then CEYDActivity is marked uninitialised and
     * recreate is called on the given activity. The fully qualified call reaches the library class
     * that shares this class's simple name. A null context returns at once, and every failure,
     * including a null act, is swallowed silently.
     */
    public static void restartActivity (  Context ctx,Activity act ) {

        if ( ctx == null ) return;
        try {
            if ( com.pellatro.lib.CUtility.isServiceRunning( ctx, CSpeechService.class ) )
            {
                Intent serviceIntent = new Intent(ctx, CSpeechService.class);
                ctx.stopService(serviceIntent);
                CEYDActivity.saveString( ctx,"oncekihatirlatma","" );
            }
            // Reset before recreate, so the static flag is already false when the new activity
            // instance runs.
            CEYDActivity.initialized=false;
            PackageManager packageManager = ctx.getPackageManager();
            // A missing PackageManager or launch intent returns before recreate, leaving the
            // activity as it is even though the service was already stopped.
            if ( packageManager == null ) return;
            Intent i = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
            if ( i == null ) return;
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.recreate();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                }
            }, 1);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or removed storage yields false, which makes
     * both external-space methods return an empty string.
     */
    private static boolean isExternalStorageMounted() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * Divides by 1024 at most twice, truncating, so the unit is none below 1024 bytes, otherwise
     * KB, or MB even for huge sizes. It then inserts thousands commas and appends the unit without
     * a space. Example: 5,368,709,120 bytes becomes 5,242,880 then 5120 and prints "5,120MB"; 1536
     * bytes prints "1KB"; 512 bytes prints "512".
     */
    private static String formatSize(long size) {
        String sizeString = null;
        String[] sizeNames = {"KB", "MB"};
        int sizeNameIndex = -1;
        while (size >= 1024 && sizeNameIndex < sizeNames.length - 1) {
            size /= 1024;
            sizeNameIndex++;
        }
        sizeString = Long.toString(size);
        // commas
        for (int pos = sizeString.length() - 3; pos > 0; pos -= 3) {
            StringBuilder buff = new StringBuilder(sizeString);
            buff.insert(pos, ',');
            sizeString = buff.toString();
        }
        if (sizeNameIndex >= 0) {
            sizeString += sizeNames[sizeNameIndex];
        }
        return sizeString;
    }

    /**
     * Space on primary external storage available to apps (available blocks times block size, as a
     * long product), formatted by formatSize; an empty string when storage is not mounted.
     */
    public static String getExternalFreeSpace() {
        String mExternalFree = "";
        if (isExternalStorageMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSizeLong();
            long bFree = sf.getAvailableBlocksLong();
            mExternalFree = formatSize(bFree * bSize);
        }

        return mExternalFree;
    }

    /**
     * Same calculation for the data partition, which is queried without any mount check.
     */
    public static String getInternalFreeSpace() {
        String phoneDir = Environment.getDataDirectory().getPath();
        StatFs sf = new StatFs(phoneDir);
        long bSize = sf.getBlockSizeLong();
        long bFree = sf.getAvailableBlocksLong();

        return formatSize(bFree * bSize);
    }

    /**
     * Download speed bands in KB/s, the unit measureDownloadSpeed produces; speedLabel treats each
     * bound as inclusive.
     */
    public static final int WEAK_SPEED_THRESHOLD = 150;
    private static final int MEDIUM_SPEED_THRESHOLD = 550;
    private static final int GOOD_SPEED_THRESHOLD = 2000;

    /**
     * Maps a KB/s figure to a Turkish label: 0 gives "yok", 1 to 150 "zayıf", 151 to 550 "orta",
     * 551 to 2000 "iyi", above 2000 "mükemmel". Negative values pass the first band test and get
     * "zayıf". Example: 410 gives "orta".
     */
    public static String speedLabel(int speed) {
        if (speed == 0) return "yok";
        else if (speed <= WEAK_SPEED_THRESHOLD) return "zayıf";
        else if (speed <= MEDIUM_SPEED_THRESHOLD) return "orta";
        else if (speed <= GOOD_SPEED_THRESHOLD) return "iyi";
        else if (speed > GOOD_SPEED_THRESHOLD) return "mükemmel";
        else return "";
    }

    /**
     * Returns "WIFI" for Wi-Fi, or "MOBILE_" plus a name for each of the sixteen cellular subtypes
     * listed. Everything else yields an empty string: a null context, no ConnectivityManager, no
     * active network, other transports such as Ethernet, and unlisted subtypes such as UMTS, CDMA
     * or NR. Exceptions are printed and also end in an empty string. measureDownloadSpeed appends
     * this value to its result text.
     */
    public static String getNetworkTypeName(Context ctx) {

    if ( ctx == null ) return "";
        try {

        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connectivity == null ) return "";
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if ( info == null ) return "";

            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = info.getSubtype();
                if ( networkType == TelephonyManager.NETWORK_TYPE_GPRS ) return "MOBILE_GPRS";
                if ( networkType == TelephonyManager.NETWORK_TYPE_EDGE ) return "MOBILE_EDGE";
                if ( networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 ) return "MOBILE_EVDO_0";
                if ( networkType == TelephonyManager.NETWORK_TYPE_EVDO_A ) return "MOBILE_EVDO_A";
                if ( networkType == TelephonyManager.NETWORK_TYPE_1xRTT ) return "MOBILE_1xRTT";
                if ( networkType == TelephonyManager.NETWORK_TYPE_HSDPA ) return "MOBILE_HSDPA";
                if ( networkType == TelephonyManager.NETWORK_TYPE_HSUPA ) return "MOBILE_HSUPA";
                if ( networkType == TelephonyManager.NETWORK_TYPE_HSPA ) return "MOBILE_HSPA";
                if ( networkType == TelephonyManager.NETWORK_TYPE_IDEN ) return "MOBILE_iDen";
                if ( networkType == TelephonyManager.NETWORK_TYPE_EVDO_B ) return "MOBILE_EVDO_B";
                if ( networkType == TelephonyManager.NETWORK_TYPE_LTE ) return "MOBILE_LTE";
                if ( networkType == TelephonyManager.NETWORK_TYPE_EHRPD ) return "MOBILE_eHRPD";
                if ( networkType == TelephonyManager.NETWORK_TYPE_HSPAP ) return "MOBILE_HSPA+";
                if ( networkType == TelephonyManager.NETWORK_TYPE_GSM ) return "MOBILE_GSM";
                if ( networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA ) return "MOBILE_TD_SCDMA";
                if ( networkType == TelephonyManager.NETWORK_TYPE_IWLAN ) return "MOBILE_IWLAN";
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the host address of the first non-loopback address in interface enumeration order,
     * IPv4 or IPv6, so on a device with both it may be an IPv6 string, possibly with a "%" scope
     * suffix. Any exception, or no match, gives an empty string.
     */
    public static String getFormattedIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.toString();
        } // for now eat exceptions
        return "";

    }

    public static String getLocalIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Bytes of memory the system reports as available, read through ActivityManager.getMemoryInfo.
     * If the ActivityManager is missing, the freshly constructed MemoryInfo is returned unfilled;
     * a null context is not guarded.
     */
    public static long getAvailableMemory(Context ctx) {
        // get memory
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if ( activityManager != null ) activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }


    /**
     * Total memory in bytes from the same MemoryInfo call, with the same handling of a missing
     * ActivityManager.
     */
    public static long getTotalMemory(Context ctx) {
        // get memory
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if ( activityManager != null ) activityManager.getMemoryInfo(mi);
        return mi.totalMem ;
    }

    /**
     * Total size of primary external storage (block count times block size, counting all blocks,
     * not only free ones) formatted by formatSize, or an empty string when not mounted.
     */
    public static String getExternalTotalSpace() {
        String mExternalTotal = "";

        if (isExternalStorageMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSizeLong();
            long bCount = sf.getBlockCountLong();
            mExternalTotal = formatSize(bCount * bSize);
        }

        return mExternalTotal;
    }

    /**
     * Total size of the data partition, formatted like the other storage values and read without a
     * mount check.
     */
    public static String getInternalTotalSpace() {
        String phoneDir = Environment.getDataDirectory().getPath();
        StatFs sf = new StatFs(phoneDir);
        long bSize = sf.getBlockSizeLong();
        long bCount = sf.getBlockCountLong();
        return formatSize(bCount * bSize);
    }

/**
 * Answers from the cache when it holds 2 or 1. Otherwise a stored "prefInAppSuccess" equal to "1",
 * or a true isGaBuild, makes the result pro. The answer is stored in proStatus either way, so both
 * lookups run at most once per process, and a purchase recorded afterwards is only seen after the
 * process restarts.
 */
public static boolean isProVersion(Context ctx) {

    if (proStatus == 2) return true;    if (proStatus == 1) return false;
    if (CEYDActivity.readStoredValue(ctx, "prefInAppSuccess").equals("1")) { proStatus = 2;    return true;} else
        if ( isGaBuild(ctx) ) {proStatus = 2;    return true;} else {
            proStatus = 1; return false;
        }

    }

    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array: "{\"a\":1}"
     * passes on the first try, "[1,2]" on the second, while "abc" or a bare "42" fails both and
     * gives false.
     */
    public static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports a GA build. The result is true when the package's versionName ends with "GA", or
     * when the stored "staisProVersion" value is non-empty, because ".FR.GA" is then appended
     * before the check. Example: versionName "2.3" with a stored value becomes "2.3.FR.GA" and
     * returns true; with an empty stored value it returns false. An unknown package name prints
     * the exception and returns false.
     */
    public static boolean isGaBuild(Context context) {
    String versionName;
    // This local String shadows the static int cache of the same name; it only holds the stored
    // value tested below.
    String proStatus = CEYDActivity.readStoredValue(context, "staisProVersion");
    try {
    PackageManager manager = context.getPackageManager();
    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
    versionName = info.versionName;
    if (!proStatus.isEmpty() && !versionName.endsWith("GA"))  versionName += ".FR.GA";
    if (versionName.endsWith("GA")) {
        return true;
    }
} catch (PackageManager.NameNotFoundException e) {
    e.printStackTrace();
}
        return false;
}

    /**
     * Convenience entry that always sends the mobile User-Agent and inherits fetchPageSafe's
     * empty-string result on failure.
     */
    public static String fetchPage(String targetlocation, String characterEncoding,
                                   int connectTimeoutMillis, int readTimeoutMillis) {
        return fetchPageSafe(targetlocation, characterEncoding, connectTimeoutMillis, readTimeoutMillis, true);
    }

    /**
     * Wraps fetchPageRaw so that any exception, including a malformed URL or an I/O failure,
     * becomes an empty string; callers cannot tell a failure from an empty page.
     */
    public static String fetchPageSafe(String targetLocation,
                                       String characterEncoding,
                                       int connectTimeoutMillis,
                                       int readTimeoutMillis,
                                       boolean useMobileUa) {
        try {
            return fetchPageRaw(targetLocation, characterEncoding, connectTimeoutMillis, readTimeoutMillis, useMobileUa);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Downloads a page as text in the caller's character encoding; only spaces are escaped in the
     * URL. The connect timeout is set only when non-zero, while the read timeout is always set,
     * and 0 there means no limit. Codes 200, 301, 302 and 400 are read, and any other code returns
     * an empty string. A SocketTimeoutException returns an empty string; other IOExceptions
     * propagate to the caller.
     */
    private static String fetchPageRaw(String targetLocation,
                                       String characterEncoding,
                                       int connectTimeoutMillis,
                                       int readTimeoutMillis,
                                       boolean useMobileUa) throws IOException {
        StringBuilder response = new StringBuilder("");
        String location = targetLocation.replaceAll(" ", "%20");
        InputStreamReader streamReader = null;
        BufferedReader buff = null;
        HttpURLConnection httpc = (HttpURLConnection) (new URL(location).openConnection());
        int responseCode = 0;

        String agent = useMobileUa ? MOBILE_USER_AGENT : DESKTOP_USER_AGENT;
        httpc.setRequestProperty("User-Agent", agent);
        if (connectTimeoutMillis != 0)
            httpc.setConnectTimeout(connectTimeoutMillis);
        httpc.setReadTimeout(readTimeoutMillis);
        try {
            // getResponseCode sends the request. HttpURLConnection already follows redirects
            // within the same protocol, so a 301 or 302 seen here usually crosses between http and
            // https.
            responseCode = httpc.getResponseCode();
            if ( responseCode == 200 || responseCode == 301 || responseCode == 302 || responseCode == 400) {
                if ( (responseCode == 301) ||(responseCode == 302) ) {
                    // follow the redirect by hand
                    httpc.setInstanceFollowRedirects(false);
                    httpc.connect();
                    String headerloc = httpc.getHeaderField("Location");
                    int j = headerloc.length();
                    byte[] buffer = new byte[j];
                    for (int i = 0; i < j; i++) {
                        buffer[i] = (byte) (headerloc.charAt(i));
                    }
                    headerloc = new String(buffer, "UTF-8");
                    // Only this one redirect is followed by hand. The new connection gets the same
                    // User-Agent choice and timeouts 2000 ms longer, with the connect timeout
                    // again left alone when the caller passed 0.
                    httpc = (HttpURLConnection) (new URL(headerloc).openConnection());
                    if (httpc != null) {
                        agent = useMobileUa ? MOBILE_USER_AGENT : DESKTOP_USER_AGENT;
                        httpc.setRequestProperty("User-Agent", agent);
                        if (connectTimeoutMillis != 0)
                            httpc.setConnectTimeout(connectTimeoutMillis + 2000);
                        httpc.setReadTimeout(readTimeoutMillis + 2000);
                        streamReader = new InputStreamReader(httpc.getInputStream(), characterEncoding);
                    }
                }

                // Skipped after a followed redirect because streamReader is already set, so the
                // original connection's body is never read in that case.
                if ((streamReader == null) && httpc != null) {
                    // a 400 answer carries its body in the error stream
                    streamReader = new InputStreamReader(responseCode == 400 ? httpc.getErrorStream() : httpc.getInputStream(), characterEncoding);
                }
                // Reads line by line through an 8 KB buffer and appends '\n' after each line, so
                // "\r\n" endings become "\n" and the result gains a trailing newline: "a\r\nb"
                // returns "a\nb\n". Closing the BufferedReader also closes the underlying stream.
                if ( streamReader != null ) {
                    buff = new BufferedReader(streamReader, 8192);
					try {
							String line;
							while ((line = buff.readLine()) != null) {
									response.append(line);
									response.append('\n');
							}
					} finally {
							buff.close();
					}
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "";
        }
        return stripBom(response.toString());
    }

    /**
     * Starts an asynchronous OkHttp GET of link and reports the speed through threadListener. On
     * success, counter gets KB/s and text gets "label speed networkType"; a network error or a
     * non-2xx reply sets counter 0 and text "Hata". Both callbacks and onUpdate run on OkHttp's
     * worker thread, not the caller's, so listeners that touch views must hand off to the main
     * thread.
     */
    public static void measureDownloadSpeed(Context context,String link, CThreadListener threadListener) {

        // One-element arrays let the anonymous Callback write results, since locals it captures
        // must be effectively final.
        final long[] endTime = new long[1];
        final long[] byteCount = new long[1];

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(link)
                .build();

        // Timing starts before enqueue, so the measured time includes queueing, DNS, connection
        // setup and the wait for headers, not only the body transfer.
        long startTime = System.currentTimeMillis();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                threadListener.counter = 0;
                threadListener.text = "Hata";
                threadListener.onUpdate();

            }

            @Override public void onResponse(Response response) throws IOException {
                // An unsuccessful code closes the body to release the connection and reuses
                // onFailure, so the listener sees the same "Hata" result as for a network error.
                if (!response.isSuccessful()) {
                    response.body().close();
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                response.headers();
                InputStream inputStream = response.body().byteStream();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int count;
                    // The whole body is buffered in memory only to count its bytes, so memory use
                    // grows with the size of the file behind link.
                    while ( (count = inputStream.read(b)) != -1 ) {
                        bos.write(b, 0, count);
                    }
                    bos.toByteArray();
                    byteCount[0] = bos.size();
                }
                finally {
                    inputStream.close();
                }
                endTime[0] = System.currentTimeMillis();

                // Elapsed milliseconds become seconds as a double; the floor leaves an already
                // whole long difference unchanged.
                double tSeconds = Math.floor(endTime[0] - startTime) / 1000; //calculate seconds
                // Bytes are first cut to whole KB by long division, then divided by the seconds
                // and rounded. Example: 1,048,576 bytes in 2,500 ms gives 1024 / 2.5 = 409.6,
                // rounded to 410, so on Wi-Fi the text becomes "orta 410 WIFI". A body under 1024
                // bytes always gives 0 and "yok".
                int downloadSpeed = (int)Math.round((byteCount[0] / 1024) / tSeconds); //get KB's
                threadListener.counter = downloadSpeed;
                threadListener.text = speedLabel(downloadSpeed)  + " " +  downloadSpeed;
                // An empty network name leaves the text ending in a space, as in "orta 410 ".
                threadListener.text += " " + getNetworkTypeName(context);
                threadListener.onUpdate();
            }
        });
    }

    /**
     * Returns the head of a WebView page followed directly by content, with no closing body or
     * html tags added. The head holds inline styles, the Materialize stylesheet from a CDN, local
     * Roboto, jQuery and Materialize assets, click-handling JavaScript and a hidden preloader
     * spinner. The scripts call window.Android methods (showToast, wvButtonClicked,
     * txtTableOnClick, txtTableOnInput), so the WebView needs JavaScript enabled and an interface
     * registered under the name "Android" that provides them.
     */
    public static String buildHtmlPage( Context ctx,String content,boolean leftright ) {
        return  "<html lang=\"tr\"><head>" +
                "<style>" +
                ".bold" +
                " {font-weight: bold;}" +
                "small{    color:#000000 !important ;" +
                "font-size: 85% !important;}" +
                ".nomargin{margin:0}" +
                ".nomargintop{margin-top:0}" +
                ".nopadding{border-collapse: collapse; \n" +
                "padding: 0px;" +
                "}"+
                ".noborder{border:0;border-width:0;}"+
                ".whttxt{\n" +
                "color: #FFFFFF;text-shadow:0px 0px 0px #FFFFFF}" +
                ".blktxt{\n" +
                "color: #000000;text-shadow:0px 0px 0px #000000}" +
                "                .bubblecevapp{\n" +
                "                  padding:0px 7px 4px 7px;\n" +
                "                  vertical-align: top;\n" +
                "                }\n" +
                ".bottombtn{\n" +
                "height:16px;width:16px;border:none;outline:none;-webkit-background-size: cover;\n" +
                "-moz-background-size: cover;\n" +
                "-o-background-size: cover;\n" +
                "background-size: cover;}" +
                ".bottombtn32{\n" +
                "height:32px;width:32px;border:none;outline:none;-webkit-background-size: cover;\n" +
                "-moz-background-size: cover;\n" +
                "-o-background-size: cover;\n" +
                "background-size: cover;}" +
                ".btnpaylas{background: url('file:///android_asset/paylas.png') no-repeat;border:none;outline:none;background-size: cover;}" +
                ".btnsakla{background: url('file:///android_asset/sakla.png') no-repeat;border:none;outline:none;background-size: cover;}" +
                ".highlight {\n" +
                "background-color: #546e7a;color:#cfd8dc;-webkit-user-modify: read-only;\n" +
                "-webkit-tap-highlight-color: rgba(0, 0, 0, 0);\n" +
                "    outline:none;}" +
                ".clipdiv" +
                "{" +
                "height:92px;" +
                "width:92px;" +
                "}"+
                ".clipimg" +
                "{" +
                "max-width:100%;" +
                "max-height:100%;" +
                "margin:auto;" +
                "align:center" +
                "display:block;" +
                "}" +
                ".clipzone\n" +
                "{\n" +
                "  position:relative;\n" +
                "  width:48px; \n" +
                "  height:48px;\n" +
                "  overflow:hidden;\n" +
                "}\n" +
                "\n" +
                ".clipped\n" +
                "{\n" +
                "  position:absolute;\n" +
                "}\n" +
                ".cropbig {\n" +
                "    float:left;" +
                "    height: 128px;\n" +
                "    width:auto;" +
                "    valign: top}" +
                ".blk{border: 1px solid rgba(127,127,127,.5);}\n" +
                ".wht{border: 1px solid #FFFFFF;}\n" +
                ".brd {\n" +
                "padding: 0px;\n" +
                "-webkit-border-radius: 4px;\n" +
                "-moz-border-radius: 4px;" +
                "border-radius: 4px; \n" +
                "}"+
                ".numberCircle {\n" +
                "\tbackground: #25A6E1;\n" +
                "\tbackground: -moz-linear-gradient(top,#25A6E1 0%,#188BC0 100%);\n" +
                "\tbackground: -webkit-gradient(linear,left top,left bottom,color-stop(0%,#25A6E1),color-stop(100%,#188BC0));\n" +
                "\tbackground: -webkit-linear-gradient(top,#25A6E1 0%,#188BC0 100%);\n" +
                "\tbackground: -o-linear-gradient(top,#25A6E1 0%,#188BC0 100%);\n" +
                "\tbackground: -ms-linear-gradient(top,#25A6E1 0%,#188BC0 100%);\n" +
                "\tbackground: linear-gradient(top,#25A6E1 0%,#188BC0 100%);\n" +
                "  border-radius: 0.8em;\n" +
                "  -moz-border-radius: 0.8em;\n" +
                "  -webkit-border-radius: 0.8em;\n" +
                "  color: #FFF;\n" +
                "  display: inline-block;\n" +
                "  font-weight: bold;\n" +
                "  line-height: 1.6em;\n" +
                "  margin-right: 2px;\n" +
                "  vertical-align: middle;" +
                "margin-left: 2px;\n" +
                "  text-align: center;\n" +
                "  width: 1.6em; }" +
                ".cerceve{-webkit-border-radius: 10px;\n" +
                "-moz-border-radius: 10px;\n" +
                "border-radius: 10px;\n" +
                "border: #FCFFFF solid 2px;\n" +
                "padding: 8px 4px 8px 4px;}" +
                "</style>" +
                "<link type=\"text/css\" rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/materialize/1.0.0/css/materialize.min.css\"  media=\"screen,projection\"/>\n"+
                "<link type=\"text/css\" rel=\"stylesheet\" href=\"file:///android_asset/css/roboto.min.css\"  media=\"screen,projection\"/>\n"+
                "<style>"+
                "a:focus,a:hover,a{color: #000000}" +
                ".collection .collection-item\n" +
                "{" +
                "  border-bottom: 1px solid #202020;"+
                "}" +
                "div,html,body,td " +
                "{color: #000000;" +
                "background-color:rgba(255, 255, 255,1) !important;}" +
                ".chips .chip.selected{" +
                "background-color:rgba(40, 40, 40,1);" +
                "color:#fff" +
                "}\n" +
                ".chip{\n" +
                "    display:block;\n" +
                "    text-align:center;\n" +
                "    float:none;\n"+
                "    color:#FFFFFF;\n" +
                "    background-color: rgba(42, 42, 42,0.4);" +
                "}"+
                ".grey.transparent {\n" +
                "  background-color: rgba(40, 40, 40,0.4) !important;" +
                "}" +
                "</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>" +
                "<script type=\"text/javascript\">" +
                "function android_init(){}" +
                "function doSearch(text) {\n" +
                "    var innerHTML = document.body.innerHTML;\n" +
                "        innerHTML = innerHTML.replace(\"<span class='highlight'>\",\"\");\n" +
                "        innerHTML = innerHTML.replace(\"<span class=highlight>\",\"\");\n" +
                "        innerHTML = innerHTML.replace(\"<span class=\\\"highlight\\\">\",\"\");\n" +
                "        innerHTML = innerHTML.replace(\"</span>\",\"\");\n" +
                "    var index = innerHTML.indexOf(text);\n" +
                "    if ( index >= 0 )\n" +
                "    { \n" +
                "     innerHTML = innerHTML.replace(text,\"<span class='highlight'>\"+text+\"</span>\");\n" +
                "\t\tdocument.body.innerHTML = innerHTML;\n" +
                "    }\n" +
                "\t}\n" +
                "document.addEventListener('click', function(e) {\n" +
                "    e = e || window.event;\n" +
                "    var target = e.target || e.srcElement,\n" +
                "        text = e.target.value || e.target.textContent || e.target.text;" +
                "     var id = e.target.id, caption = e.target.innerText, value = e.target.value;\n" +
                "\n" +
                "\t\t if((target.nodeName != 'TEXTAREA')&&(target.nodeName != 'BUTTON'))" +
                "if(target.innerHTML.indexOf(\"textarea\")==-1)  doSearch(text);" +
                "if(target.innerHTML.indexOf(\"textarea\")==-1) " +
                "if(target.nodeName =='IMG')  Android.showToast(text,target.nodeName,target.parentNode.href);" +
                "else if(target.nodeName =='A')  Android.showToast(text,target.nodeName,target.attributes.getNamedItem(\"href\").value);" +
                "else Android.showToast(text,target.nodeName,target.href);" +
                "if ((target.nodeName == 'BUTTON')||(target.parentNode.nodeName == 'BUTTON')) {Android.wvButtonClicked(id,caption,value);}" +
                "  if(target.nodeName == 'I') Android.wvButtonClicked(target.parentNode.id,target.parentNode.caption,target.parentNode.value);" +
                "}, false);" +
                "function deleteRow(rowid)  \n" +
                "{   \n" +
                "    var row = document.getElementById(rowid);\n" +
                "    row.parentNode.removeChild(row);\n" +
                "}" +
                "function deleteId(rowid)  \n" +
                "{   \n" +
                "    var row = document.getElementById(rowid);\n" +
                "    row.style.visibility = \"hidden\";\n" +
                "}" +
                "function doGetCaretPosition (ctrl) {\n" +
                "var CaretPos = 0;\t// IE Support\n" +
                "// Firefox support\n" +
                "if (ctrl.selectionStart || ctrl.selectionStart == '0')\n" +
                "CaretPos = ctrl.selectionStart;\n" +
                "return (CaretPos);\n" +
                "}" +
                "   function txtTableOnClick(toast,hatindex) {\n" +
                "    var pos = doGetCaretPosition (toast);" +
                "     Android.txtTableOnClick(pos,hatindex);\n" +
                "}" +
                " function txtTableOnInput(toast,hatindex) {\n" +
                "           var pos = doGetCaretPosition (toast);" +
                "     Android.txtTableOnInput(toast.value,pos,hatindex);\n" +
                "   }" +
                "</script>" +
                "<body class=\" white-text \">" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-2.1.1.min.js\"></script>\n" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/js/materialize.min.js\"></script>" +
                "<script>  $(document).ready(function(){\n" +
                "  });</script>" +
                "<style>\n" +
                "  #preloader-background {\n" +
                "\tdisplay: flex;\n" +
                "visibility: hidden;" +
                "\talign-items: center;\n" +
                "\tjustify-content: center;\n" +
                "\t\n" +
                "\tposition: fixed;\n" +
                "\tz-index: 100;\n" +
                "\ttop: 0;\n" +
                "\tleft: 0;\n" +
                "\tright: 0;\n" +
                "\tbottom: 0;\t\n" +
                "}\n" +
                "  </style>\n" +
                "  <div id=\"preloader-background\">\n" +
                " <div class=\"preloader-wrapper big active\">\n" +
                "      <div class=\"spinner-layer spinner-blue\">\n" +
                "        <div class=\"circle-clipper left\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"gap-patch\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"circle-clipper right\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div>\n" +
                "      </div>\n" +
                "\n" +
                "      <div class=\"spinner-layer spinner-red\">\n" +
                "        <div class=\"circle-clipper left\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"gap-patch\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"circle-clipper right\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div>\n" +
                "      </div>\n" +
                "\n" +
                "      <div class=\"spinner-layer spinner-yellow\">\n" +
                "        <div class=\"circle-clipper left\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"gap-patch\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"circle-clipper right\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div>\n" +
                "      </div>\n" +
                "\n" +
                "      <div class=\"spinner-layer spinner-green\">\n" +
                "        <div class=\"circle-clipper left\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"gap-patch\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div><div class=\"circle-clipper right\">\n" +
                "          <div class=\"circle\"></div>\n" +
                "        </div>\n" +
                "      </div>\n" +
                "    </div>  </div>" +
                content;
    }

    /**
     * Fetches requestURL synchronously with OkHttp, applying timeout in milliseconds to both
     * connect and read. It returns the body text whatever the HTTP status, so a 404 error page
     * comes back as content. A failed call or body read returns an empty string. When called on
     * the main thread, Android's block on network I/O there makes execute throw, which is caught
     * here, so the result is an empty string.
     */
    public static String downloadString( String requestURL, int timeout  )
    {
        String res = "";

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder().url(requestURL).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null) {
            try {
                res =  response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    // Removes a leading byte order mark
    private static String stripBom(String str) {
        // Only one U+FEFF at index 0 is removed; a second leading one, or one further into the
        // text, stays, and an empty string is returned as is.
        if ( str.startsWith(BYTE_ORDER_MARK) ) {
            return str.substring( 1 );
        } else {
            return str;
        }
    }

    /**
     * Starts a service, using startForegroundService on Android 8.0 (API 26) and later and
     * startService before that. On the newer path the start is posted to a Handler on the calling
     * thread's Looper. It therefore happens after this method returns, and an exception it throws
     * is not caught by this try. On a thread without a Looper, new Handler() throws, the exception
     * is printed and the service is not started. A service started in the foreground way has to
     * call startForeground soon after starting, or the system stops it.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        context.startForegroundService(intent);
                    }
                });
            else
                context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
