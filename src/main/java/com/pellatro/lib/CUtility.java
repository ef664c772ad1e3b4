/*
 * Collects static Android helpers for version checks, device state (processes, services, battery,
 * screen, keyguard, ringer, calls, network), storage and memory sizes, file and asset I/O,
 * bitmaps, the legacy Camera API, Turkish text folding and an HTTP fetch. The storage and memory
 * methods all render their byte counts through formatByteSize. isInSilentHours and
 * canStartListening both consult isInCallWithPermission. fetchUrlContent passes through two
 * private layers that fix the charset and the timeouts, then strips a leading byte order mark. Two
 * static fields hold shared state: cameraId, written by openCamera, and languageCode, read by
 * convertDateFormat to choose the date locale. startCameraPreview, takePicture and releaseCamera
 * act on a Camera such as the one openCamera returns.
 */
package com.pellatro.lib;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.AndroidProcess;
import com.pellatro.lib.models.CThreadListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CUtility {

    /**
     * Set by openCamera to the index that findCameraIdByFacing found, or to -1 when no camera has
     * the requested facing.
     */
    private static int cameraId = 0;

    /**
     * When non-empty, convertDateFormat builds its Locale from this code; an empty value makes it
     * use the device default locale.
     */
    private static String languageCode = "tr";

    /**
     * The character U+FEFF. stripByteOrderMark removes one copy of it from the start of fetched
     * text.
     */
    public static final String byteOrderMark = "\uFEFF";
    /**
     * The passed-in data acts as the fallback: it is returned unchanged when getString throws, for
     * example for an unknown resource id.
     */
    public static String getStringResource(Context context, String data, int resID) {
        try {
            data = context.getString(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns "" when external storage is not mounted, and "0" below API 18, because the
     * long-returning StatFs getters are used only from API 18.
     */
    public static String getExternalStorageSize() {
        if (isExternalStorageMounted()) {
            File externalFilesDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalFilesDir.getPath());
            if (isApi18OrHigher()) {
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();
                // The multiplication is done in long. For example, 16,777,216 blocks of 4096 bytes
                // give 68,719,476,736 bytes, which formatByteSize renders as "65,536MB".
                return formatByteSize(totalBlocks * blockSize);
            }
            return String.valueOf(0);
        } else {
            return "";
        }

    }

    /**
     * Same total-size computation as getExternalStorageSize, applied to the data partition and
     * without a mount check; returns "0" below API 18.
     */
    public static String getInternalStorageSize()    {
        File internalFilesDir = Environment.getDataDirectory();
        StatFs stat = new StatFs(internalFilesDir.getPath());
        if (isApi18OrHigher()) {
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatByteSize(totalBlocks * blockSize);
        }
        return String.valueOf(0);
    }

    /**
     * Returns 1 when the package manager resolves packagename and 0 on NameNotFoundException. The
     * GET_ACTIVITIES flag only widens the fetched info and does not change the answer.
     */
    public static int isPackageInstalled(Context context, String packagename) {
        Boolean ret;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;

        }
        return (ret ? 1 : 0);
    }



    /**
     * Yardımcıga uygulamasının çalışıp çalışmadığını kontrol...
     */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // Scans the reported processes in order and returns at the first match; an empty list
        // falls through to false.
        for (int i = 0; i < procInfos.size(); i++) {

            ActivityManager.RunningAppProcessInfo rapi = procInfos.get(i);
            // Only a foreground process with one of the two exact names counts.
            if (rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && rapi.processName.equals("com.pellatro.com.yardimciga.app")) {
                return true;
            }
            if (rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && rapi.processName.equals("com.pellatro.yardimci.app")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Yardımcıga uygulamasının çalışıp çalışmadığını kontrol...
     */
    public static boolean isAppRunningInProcessList(Context context) {
        // Uses the same two names as isAppProcessRunning, but compares them to each element's name
        // field with no importance check.
        List<AndroidAppProcess> procInfos= AndroidProcesses.getRunningAppProcesses();

        // Iterates with a raw Iterator, so each element is cast back to AndroidAppProcess. Unlike
        // isAppProcessRunning, any listed process counts here whatever its importance.
        Iterator i=procInfos.iterator();
        while (i.hasNext()){
            AndroidProcess rapi = (AndroidAppProcess) i.next();
            if (rapi.name.equals("com.pellatro.com.yardimciga.app")) {
                return true;
            }
            if (rapi.name.equals("com.pellatro.yardimci.app")) {
                return true;
            }
        }

        return false;
    }


    /**
     * True when any reported process name ends with either suffix or exactly equals cls.getName().
     * The suffix tests do not depend on cls, so a process with one of those names gives true for
     * every class passed in.
     */
    public static boolean isClassProcessRunning(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        String className = cls.getName();
        for (int i=0; i < procInfos.size(); i++) {
            String processName = procInfos.get(i).processName;
            if (processName.endsWith("yardimciga.app")) {
                return true;
            }
            if (processName.endsWith("yardimci.app")) {
                return true;
            }
            if (processName.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * availableCharsets is keyed by canonical names, so an alias that is not itself a canonical
     * name (for example "UTF8" for UTF-8) gives false.
     */
    public static boolean isCharsetAvailable(String name) {
        return Charset.availableCharsets().keySet().contains(name);
    }

    public static boolean isApi22OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isApi29OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isApi18OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Strict comparison: on API 21 itself this returns false.
     */
    public static boolean isBeforeApi21() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isApi23OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isApi26OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Passing a null receiver returns the last sticky battery broadcast without registering
     * anything, so nothing has to be unregistered afterwards.
     */
    public static boolean isPluggedIn(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = 0;
        if (intent != null) {
            // Are we charging / charged?
           plugged  = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
        // Only AC and USB count, so wireless charging gives false. A missing intent leaves plugged
        // at 0, which matches neither constant.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * Exact equality rather than a floor: true only on API 22.
     */
    public static boolean isApi22Exactly() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * String.matches must cover the whole string: an optional sign, then one or more digits. "+12"
     * and "-7" pass; "" and "1.0" fail.
     */
    public static boolean isIntegerString(String str) {
        return str.matches("[-+]?\\d+");

    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } 
        return false;
    }

    /**
     * Any exception, for example a missing KeyguardManager, is reported as unlocked.
     */
    public static boolean isKeyguardLocked(Context context)
    {
        boolean locked;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            locked = keyguardManager.isKeyguardLocked();
        } catch (Exception e) {
            locked = false;
            e.printStackTrace();
        }
        return locked;
    }

    /**
     * Exact equality: true only on API 25.
     */
    public static boolean isApi25Exactly() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    public static boolean isDecimalString(String str) {
        // The dot and the comma are each optional and independent. "-3,25" matches (sign, "3",
        // comma, "25"), and so do ".5" and "3.,5"; "1,000.5" does not match, because only one
        // digit run may follow the separators.
        return str.matches("[-+]?\\d*\\.?\\,?\\d+");
    }

    public static boolean isApi28OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Saat aralığı zamanları içerisinde olup olmadığımızı kontrol et.
     */
    public static boolean isInSilentHours(Context context, String entryFirstText, String entrySecondText) {
        boolean isInsilentTime;
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Formatting the current time and parsing it back puts "now" on the same base date as
            // the two bounds, truncated to the minute, so the Date comparisons test only the time
            // of day.
            String currentTime = df.format(new Date());

            final Date dateSpecified1 = df.parse(entryFirstText);
            final Date dateSpecified2 = df.parse(entrySecondText);
            final Date currentDateTime = df.parse(currentTime);

            // The range passes midnight when the end time is before the start time
            boolean isTimeOverlapping = dateSpecified2.compareTo(dateSpecified1) < 0;
            // Example: for 22:00–07:00 the range wraps; 23:15 is after 22:00, so it is silent. For
            // 09:00–17:00 at 12:00 both tests hold. The tests are strict, so exactly the start or
            // end minute is outside, and equal bounds never match.
            if (isTimeOverlapping) {
                isInsilentTime = currentDateTime.after(dateSpecified1) || currentDateTime.before(dateSpecified2);
            } else {
                isInsilentTime = currentDateTime.after(dateSpecified1) && currentDateTime.before(dateSpecified2);
            }

            // An active call forces true even outside the window. Without READ_PHONE_STATE this
            // check is false and has no effect.
            boolean isIncall = isInCallWithPermission(context);
            if (isIncall) {
                return true;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            // Silent and vibrate modes force true. The normal ringer mode leaves the time-window
            // result unchanged.
            switch (ringerMode ) {
                case AudioManager.RINGER_MODE_SILENT :
                    isInsilentTime = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isInsilentTime = true;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A malformed time string (ParseException) or a failing service call yields false.
            isInsilentTime = false;
        }
        return isInsilentTime;
    }

    public static boolean isScreenOn(Context context) {
        boolean ret = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && powerManager.isInteractive()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && powerManager.isScreenOn()) {
            ret = true;
        }

        return ret;

    }

    /**
     * Birden fazla yardımcı uygulama süreci (yardimciga, yardimciba, yardimci.app) aynı anda çalışıyorsa true,
     * tek app çalışıyor ise false döndür...
     */
    public static boolean isMultipleAppInstancesRunning (Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        boolean hasGA = false;
        boolean hasIBA = false;
        boolean hasYD1 = false;
        // Uses substring tests. Names containing "yardimciga" or "yardimciba" do not contain
        // "yardimci.app", so one process sets at most one flag of those two.
        for (int i = 0; i < procInfos.size(); i++) {

            if (procInfos.get(i).processName.contains("yardimciga")) {
                hasGA = true;
            }
            if (procInfos.get(i).processName.contains("yardimciba")) {
                hasIBA = true;
            }
            if (procInfos.get(i).processName.contains("yardimci.app")) {
                hasYD1 = true;
            }

        }
        // The count is of distinct families, not of processes. Two processes of the same family
        // count as 1, giving false; one process from each of two families gives 1 + 1 = 2 > 1,
        // giving true.
        if ((hasGA ? 1 : 0) + (hasIBA ? 1 : 0) + (hasYD1 ? 1 : 0) > 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> cls) {
        boolean isRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String className = cls.getName();
            // Integer.MAX_VALUE asks for an unbounded list. The match uses the class name only and
            // ignores the package; any exception leaves the result false.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(service.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRunning;
    }

    public static void rotateImageFile(String filePath, int rotationAmount) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAmount);
        // The filter flag smooths the resampling. createBitmap sizes the result to the rotated
        // bounds, so a 90-degree turn swaps width and height.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // write
        try {
            FileOutputStream fOut = new FileOutputStream(filePath);
            // Overwrites the source path as a JPEG at quality 100, whatever format the file had
            // before.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isRingerSilentOrVibrate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Only RINGER_MODE_NORMAL falls through to false.
        switch (ringerMode ) {
            case AudioManager.RINGER_MODE_SILENT :
                return true;
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
        }
        return false;
    }

    /**
     * False when the device's volume is fixed or Do Not Disturb keeps the app from changing it.
     */
    public static boolean canAdjustVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 23, or when no NotificationManager is available, the Do Not Disturb clause
        // passes. From API 23 it passes when policy access is granted or the filter is
        // INTERRUPTION_FILTER_ALL, meaning Do Not Disturb is off.
        return audioManager != null && !audioManager.isVolumeFixed()
                && (notificationManager == null || !isApi23OrHigher() || notificationManager.isNotificationPolicyAccessGranted()
                || notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    /**
     * False when the user turned the app's notifications off (or, from API 33, did not grant
     * POST_NOTIFICATIONS).
     */
    public static boolean canShowNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Below API 33, or once the permission is granted, the answer is the app's own
        // notification toggle.
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The microphone may be opened now: RECORD_AUDIO is granted and no call is in progress.
     */
    public static boolean canStartListening(Context context) {
        // isInCallWithPermission answers false when READ_PHONE_STATE is missing, so without that
        // permission an ongoing call does not block listening.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && !isInCallWithPermission(context);
    }

    /** The screen is locked with a PIN, pattern or password. */
    public static boolean isScreenLockedSecure(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // All three must hold. A keyguard without a PIN, pattern or password fails
        // isKeyguardSecure and gives false.
        return keyguard != null && keyguard.isKeyguardLocked() && keyguard.isKeyguardSecure();
    }

    /** Speech is off while the ringer is silent or on vibrate. */
    public static boolean isSpeechEnabled(Context context) {
        // Depends only on the ringer mode; call state and the silent-hours window play no part.
        return !isRingerSilentOrVibrate(context);
    }

    /** Notification listeners exist from API 18. */
    public static boolean supportsNotificationListener() {
        // Same threshold as isApi18OrHigher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Walks the tree depth-first and restyles descendants only, never the root passed in. Button
     * extends TextView, so the cast holds for both; any other TextView subclass is caught by the
     * first test too.
     */
    private static void applyTypefaceRecursive(ViewGroup v, Typeface tf) {
        for (int i = 0, len = v.getChildCount(); i < len; i++) {
            View c = v.getChildAt(i);
            if (c instanceof TextView || c instanceof Button) {
                ((TextView)c).setTypeface(tf);
            } else if (c instanceof ViewGroup) {
                applyTypefaceRecursive((ViewGroup)c, tf);
            }
        }
    }

    /**
     * Returns true when a call is in progress; false when READ_PHONE_STATE is not granted.
     */
    public static boolean isInCallWithPermission(Context context) {

        // Checking the permission first turns a missing permission into false rather than calling
        // getCallState without it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE
        ) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephonyManager.getCallState();
        // Only OFFHOOK counts: a ringing phone that has not been answered gives false.
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            return true;
        } else {
            return false;
        }
    }

    public static void applyRobotoFont(Context context, ViewGroup root) {
        // Creates a new Typeface from the bundled asset on every call, then applies it through
        // applyTypefaceRecursive.
        Typeface roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto.ttf");
        applyTypefaceRecursive(root, roboto);
    }

    /**
     * Same call-state test as isInCallWithPermission, without the permission check first.
     */
    public static boolean isInCall (Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephonyManager.getCallState();
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            return true;
        } else {
            return false;
        }
    }

    public static Bitmap decodeBase64Bitmap(String b64Image) {
        // Invalid Base64 throws IllegalArgumentException. Bytes that are not a decodable image
        // make decodeByteArray return null.
        byte[] imageAsBytes = Base64.decode(b64Image, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    public static boolean killBackgroundProcess(Context context, String processName) {
        boolean isSuccess = true;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            // killBackgroundProcesses takes a package name and needs the KILL_BACKGROUND_PROCESSES
            // permission.
            manager.killBackgroundProcesses(processName);
        }
        return isSuccess;
    }

    public static String encodeBitmapToBase64(Bitmap bm, Bitmap.CompressFormat compressionType, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // quality runs from 0 to 100 and is ignored by lossless PNG. NO_WRAP gives a single line
        // without newlines, the form decodeBase64Bitmap reads back.
        bm.compress(compressionType, quality, baos);
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
    }

    /**
     *
     * @param suffix Örnek .lng , .xml benzeri lokal listesi için arıyoruz.
     */
    public static ArrayList<String> listAssetsWithSuffix(Context context, String folderUri, String suffix) {
        AssetManager am = context.getResources().getAssets();
        // Starts as an empty array so that a failing list call leaves nothing to scan instead of
        // null.
        String[] fileList = new String[0];//Assets
        ArrayList<String> ret = new ArrayList<String>();
        try {
            fileList = am.list(folderUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // The suffix match is case-sensitive. Results are bare names relative to
                // folderUri, not full paths.
                if (fileList[i].endsWith(suffix)) {
                    ret.add(fileList[i]);
                }
            }
        }
        return ret;
    }

    /**
     * Both inputs are lowercased and folded first. "ŞEKER" becomes "şeker" and then "seker", so it
     * equals "Seker"; null compares like "".
     */
    public static boolean equalsIgnoringTurkishChars(String string1, String string2) {
        String s1 = replaceTurkishChars(string1);
        String s2 = replaceTurkishChars(string2);
        return s1.equalsIgnoreCase(s2);
    }

    public static String replaceTurkishChars(String text) {
        // Null is treated as the empty string, so callers get "" back.
        if (text == null) {
            text = "";
        }
        // Lowercasing runs first in the default locale, so uppercase Ç, Ş, Ö, Ü and Ğ become
        // lowercase before the replacements match them.
        return text.toLowerCase().replace("ö", "o")
                .replace("ğ", "g")
                .replace("ü", "u")
                .replace("ı", "i")
                .replace("ş", "s")
                .replace("ç", "c");
    }


    public static ArrayList<String> listFilesWithSuffix(String path, String suffix) {
        ArrayList<String> ret = new ArrayList<String>();
        File directory = new File(path);
        // get all the files from a directory
        File[] fList = directory.listFiles();
        // null when path is missing or not a directory: no files
        for (int i=0; fList != null && i < fList.length; i++) {
            String filePath = fList[i].getAbsolutePath();
            if (filePath.endsWith(suffix)) {
                ret.add(filePath);
            }
        }
        return ret;

    }

    public static Double parseDecimal(String value) {
        Double result = null;
        // The pattern's '.' stands for the locale's decimal separator, so in a comma locale "3,5"
        // parses to 3.5.
        DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance());
        try {
            // parse reads from the start and stops at the first character it cannot use, so
            // "12abc" gives 12.0. Only text with no leading number reaches the catch and returns
            // null.
            result = decimalFormat.parse(value).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] readFileBytes(String filename) {
        try (InputStream is = new FileInputStream(filename);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // Copies in 1 KB chunks until read returns -1. Try-with-resources closes both streams,
            // and failures are rethrown unchecked rather than printed.
            byte[] readBuffer = new byte[1024];
            int readLength;
            while ((readLength = is.read(readBuffer)) != -1) {
                bos.write(readBuffer, 0, readLength);
            }

            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String normalizeTurkishChars(String text) {

        // Same folding as replaceTurkishChars, except that null is not mapped to "".
        return text.toLowerCase().replace("ö", "o")
                .replace("ğ", "g")
                .replace("ü", "u")
                .replace("ı", "i")
                .replace("ş", "s")
                .replace("ç", "c");
    }


    public static String readExternalTextFile(String filename) {
        File externalFilesDir = Environment.getExternalStorageDirectory();
        // filename is resolved against the external storage root.
        File file = new File(externalFilesDir, filename);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                // Every line gets '\n', so the result ends with a newline even when the file does
                // not, and "\r\n" line endings become "\n". On IOException, whatever was read so
                // far is returned.
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Read-only media (MEDIA_MOUNTED_READ_ONLY) also counts as not mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            return false;
        }
    }

    public static String fetchUrlContent(String urlAdress) throws IOException {
        // "UTF8" is an alias that InputStreamReader accepts for UTF-8; the next layer adds a 2 s
        // connect and a 12 s read timeout.
        return fetchUrlContentWithCharset(urlAdress, "UTF8");
    }

    private static int findCameraIdByFacing(int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        // Returns the first index whose facing matches, for example
        // Camera.CameraInfo.CAMERA_FACING_FRONT; with no match, or zero cameras, the result is -1.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == facing) {
                return camIdx;
            }
        }
        return -1;
    }

    private static String fetchUrlContentWithCharset(String urlAdress, String charset) throws IOException {
        return fetchUrlWithTimeouts(urlAdress, charset, 2000, 12000);
    }

    public static String convertDateFormat(String date, String fromFormat, String toFormat) throws ParseException {
        // "mm" dakika demektir; saat içermeyen biçimlerde ay için "MM" kullanılır.
        if (!(toFormat.contains(":mm") || toFormat.contains("h mm"))) {
            // Example: "dd mm yyyy" becomes "dd MM yyyy", while "HH:mm" and "h mm a" keep mm as
            // minutes. Only toFormat is rewritten; fromFormat is used as given.
            toFormat = toFormat.replace("mm", "MM");
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(toFormat,
                (languageCode.isEmpty() ? Locale.getDefault() : new Locale(languageCode)));
        // applyPattern replaces the constructor pattern, so this formatter parses with fromFormat
        // in the chosen locale. A null date skips parsing and uses the current moment.
        dateFormat.applyPattern(fromFormat);
        Date created = new Date();
        if (date != null) {
            created = dateFormat.parse(date);
        }


        SimpleDateFormat outputTimeFormat = new SimpleDateFormat(toFormat,
                (languageCode.isEmpty() ? Locale.getDefault() : new Locale(languageCode)));
        outputTimeFormat.applyPattern(toFormat);

        String outputText = outputTimeFormat.format(created);
        // A fromFormat without a year leaves the parsed year at 1970, the epoch default, so that
        // text in the output is replaced with the current year.
        if (outputText.contains("1970")) {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            outputText = outputText.replace("1970", String.valueOf(year));
        }

        return outputText;
    }

    /**
     * Internetten String olarak content al.
     * @param urlAdress Url.
     * @param charset Yazı karakterlerinin türü (encoding)
     * @param cTimeout connect Timeout olabilir, milisaniye, 0 disable, yok sayılır internetten maksimum yanıt bekleme süresi, bu biter yanıt gelmez ise hata döner
     * @param rTimeout read Timeout olabilir, milisaniye, 0 disable, yok sayılır
     * @return Okunan değer.
     * @throws IOException
     */
    private static String fetchUrlWithTimeouts(String urlAdress, String charset, int cTimeout, int rTimeout) throws IOException {
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder("");
        int responseCode;
        // The connection is wrapped by Firebase Performance monitoring before use.
        HttpURLConnection con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(urlAdress).openConnection());
        // A connect timeout of 0 is simply not set. The read timeout is always applied, and 0
        // there means no limit.
        if (cTimeout != 0) {
            con.setConnectTimeout(cTimeout);
        }
        con.setReadTimeout(rTimeout);
        // getResponseCode sends the request. Only 200 and 301 read a body; any other status
        // returns "", because the buffer stays empty.
        responseCode = con.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_PERM ){
            //HTTP_MOVED_PERM	301

            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {

                con.setInstanceFollowRedirects(false);
                con.connect();
                // For a 301 the body comes from the Location target. The new connection carries
                // none of the timeouts set above, and without a Location header the original
                // response is read.
                String newUrl = con.getHeaderField("Location");
                if (newUrl != null) {
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                }

            }
            // An 8 KB buffered reader in the requested charset. Lines are joined with '\n', so
            // non-empty output ends with a newline.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), charset), 8192);
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Removes one leading U+FEFF, which Java's UTF-8 decoder keeps as an ordinary character.
        return stripByteOrderMark(buffer.toString());
    }

    /**
     * Divides by 1024 at most twice, so MB is the largest unit. Integer division truncates: 1536
     * gives "1KB", and 1,073,741,824 gives 1,048,576 KB, then "1,024MB". Values under 1024 get no
     * suffix, for example "512".
     */
    public static String formatByteSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        // build size String using StringBuilder size can be any length
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // insert a comma between appropriate places
        int commaOffset = resultBuffer.length() - 3;
        // Inserts commas from the right every three digits: "1048576" takes a comma at offset 4,
        // then at offset 1, giving "1,048,576".
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static Camera openCamera(Context context, int facing) {
        // Returns null when the camera feature is missing or no camera has the requested facing.
        // Camera.open itself throws a RuntimeException when the camera is in use.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return null;
        }

        cameraId = findCameraIdByFacing(facing);
        if (cameraId < 0) {
            return null;
        }
        return Camera.open(cameraId);
    }

    private static String formatDuration(long durationMillis) {
        // The % 24 drops whole days. Zero parts are omitted: 3,725,000 ms gives 1 h, 2 min, 5 s,
        // or "1 saat 2 dakika 5 saniye " with a trailing space. A negative duration makes every
        // part non-positive and returns "".
        int hours = (int) (TimeUnit.MILLISECONDS.toHours(durationMillis) % 24);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60);

        String ret = "";
        if (hours > 0) {
            ret += hours+" saat ";
        }
        if (minutes > 0) {
            ret+=  minutes+" dakika ";
        }
        if (seconds > 0) {
            ret +=  seconds+" saniye ";
        }
        return ret;
    }

    public static void releaseCamera(Camera mCamera) {
        if (mCamera!=null) {
            try {
                // Clearing the callback first stops preview frames arriving during teardown; the
                // flash is turned off before the preview stops and the camera is released.
                mCamera.setPreviewCallback(null);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                // If any step above throws, for example setParameters on hardware that rejects the
                // flash mode, release is still tried on its own.
                try {
                    mCamera.release();
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static String getAppLabel(Context context, String packagename) {
        String appName = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            // Returns "" when the package is not installed.
            appName = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    private static String stripByteOrderMark(String content) {
        // Removes at most one mark.
        if (content.startsWith(byteOrderMark)) {
            content = content.substring(1);
        }
        return content;
    }

    /**
     * @param context
     * Şu anki uygulama sürümünü döndürüyor.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none; "" is returned only when the lookup
            // throws.
            version = pInfo.versionName;
            return version;
        }
        catch (Exception e) {
            e.printStackTrace();
            return version;
        }
    }

    public static Bitmap yuvToRotatedBitmap(YuvImage yuv, int rotation, Rect rect) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // compressToJpeg also crops to rect, so the decoded bitmap covers only that region before
        // it is rotated.
        yuv.compressToJpeg(rect, 100, stream);


        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        byte[] bytes = stream.toByteArray();
        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Rotation produces a new bitmap sized to the rotated bounds, as in rotateImageFile.
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        return bm;
    }

    public static String getAvailableExternalStorage() {
        if (isExternalStorageMounted()) {
            File externalFilesDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalFilesDir.getPath());
            if (isApi18OrHigher()) {
                long blockSize = stat.getBlockSizeLong();
                // Counts the blocks available to apps rather than the total, so the result is free
                // space; it returns "" when unmounted and "0" below API 18.
                long totalBlocks = stat.getAvailableBlocksLong();
                return formatByteSize(totalBlocks * blockSize);
            }
            return String.valueOf(0);
        } else {
            return "";
        }

    }

    public static void writeFileBytes(byte[] data, String filename) {
        // FileOutputStream truncates an existing file; failures are rethrown unchecked.
        try (OutputStream os = new FileOutputStream(filename)) {
            os.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getAvailableInternalStorage() {
        File internalFilesDir = Environment.getDataDirectory();
        StatFs stat = new StatFs(internalFilesDir.getPath());
        if (isApi18OrHigher()) {
            long blockSize = stat.getBlockSizeLong();
            // Free space on the data partition, formatted like the other size helpers; "0" below
            // API 18.
            long totalBlocks = stat.getAvailableBlocksLong();
            return formatByteSize(totalBlocks * blockSize);
        }
        return String.valueOf(0);
    }

    public static void writeExternalTextFile(String filename, String content){
        File externalFilesDir = Environment.getExternalStorageDirectory();
        File file = new File(externalFilesDir, filename);
        try{
            BufferedWriter buf;
            // Overwrites the file, unlike writePrivateFile, which appends. The text is written in
            // the default charset, and errors are only printed.
            buf = new BufferedWriter(new FileWriter(file));
            buf.write(content);
            buf.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getVoiceAssistantService(Context context) {
        String assistantName = null;
        try {
            // Reads the Secure setting "assistant" first and falls back to
            // "voice_interaction_service". It returns whatever string the setting holds, or null
            // when neither is set or a read throws.
            assistantName = Settings.Secure.getString(context.getContentResolver(), "assistant");
            if (assistantName == null) {
                assistantName = Settings.Secure.getString(context.getContentResolver(), "voice_interaction_service");
            }
            if (assistantName != null) {
                return assistantName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void startCameraPreview(Camera mCamera) {
        if (mCamera!=null) {
            mCamera.startPreview();
        }
    }

    /**
     * Returns the package of the current user's assist component via hidden system APIs.
     */
    public static String getAssistantPackageName(final Context context) {
        try
        {
            // Returns null below API 17, and on any reflection failure through the catch.
            if (Build .VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) //At least Jelly bean 4.2.
            {
                return null;
            }

            // myUserId is reached through reflection; the user id it returns is then passed to
            // getAssistComponentForUser.
            final Method myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            myUserIdMethod.setAccessible(true);
            Integer myUserId = (Integer)myUserIdMethod.invoke(null);
            if (myUserId != null)
            {
                final Constructor<?> ctor =
                        Class.forName("com.android.internal.app.AssistUtils")
                                .getConstructor(Context.class);

                final Object assistUtils = ctor.newInstance(context);
                final Method getAssistComponentForUser =
                        assistUtils.getClass().getDeclaredMethod("getAssistComponentForUser", int.class);
                getAssistComponentForUser.setAccessible(true);
                ComponentName assistComponent = (ComponentName)getAssistComponentForUser.invoke(assistUtils, myUserId);
                // Returns "" when no assist component is set for the user, and that component's
                // package name otherwise.
                if (assistComponent != null)
                    return assistComponent. getPackageName();
                else
                    return "";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static void takePicture(Context context, Camera camera, CThreadListener listener) {
        if (camera != null) {
            // Take the picture on the main thread after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                public void run() {

                    camera.takePicture(null, null, new PhotoHandler(context, listener));
                }
            }, 100);

        } else {
            // With no camera, the failure fields are set on the calling thread before
            // notifyFinished, so they are in place when it runs.
            listener.succeeded = false;
            listener.result = "";
            listener.notifyFinished();
        }
    }

    public static String getParentPath(String fullPath) {
        // Returns null when the path has no parent segment, for example "a.txt".
        return new File(fullPath).getParent();
    }

    /**
     * Replaces backslash-u escape sequences (four hex digits) with the characters they stand for.
     * @param string
     * @return the decoded text
     */
    public static String decodeUnicodeEscapes(String string) {
        int indexOpen=-1;
        int indexClose=-1;
        indexOpen=string.indexOf("\\u");
        // The bound keeps the four hex digits inside the string; a trailing backslash-u with fewer
        // than four characters after it is left as it is.
        while(indexOpen>-1&& indexOpen<=string.length()-6) {
            indexOpen+=2;
            indexClose=indexOpen+4;
            // Non-hex digits throw NumberFormatException. The search restarts from the beginning,
            // so a decoded backslash followed by u and four hex digits is decoded again on the
            // next pass.
            char ch = (char) Integer.parseInt(string.substring(indexOpen, indexClose),16);
            string = string.substring(0, indexOpen-2) + ch +string.substring(indexClose); //replace unicode with actual character
            indexOpen = string.indexOf("\\u");
        }
        return string;
    }

    public static String buildHtmlCard(String firmName, String imgUrl, String description) {
        // The three values are inserted verbatim into the image src, the title span and the
        // paragraph, inside a card layout whose stylesheet loads from a CDN when rendered.
        return "<!-- Compiled and minified CSS -->\n" +
                "  <head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/materialize/0.97.7/css/materialize.min.css\"></head>\n" +
                "  <!-- Compiled and minified JavaScript -->\n" +
                "<div class=\"row\">\n" +
                "        <div class=\"col s12 m7\">\n" +
                "          <div class=\"card\">\n" +
                "            <div class=\"card-image\">\n" +
                "              <img src=\""+imgUrl+"\">\n" +
                "              <span class=\"card-title\"><mute>"+firmName+"</mute></span>\n" +
                "            </div>\n" +
                "            <div class=\"card-content\">\n" +
                "              <p>"+description+"</p>\n" +
                "            </div>\n" +
                "          </div>\n" +
                "        </div>\n" +
                "      </div>";
    }

    public static void writePrivateFile(Context context, String filename, String content) {

        try {
            // MODE_APPEND creates the app-private file or adds to its end; the text uses the
            // default charset and errors are only printed.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_APPEND));
            try {
                outputStreamWriter.write(content);
            } finally {
                outputStreamWriter.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // under another charset.
            byte[] hash = md.digest(message.getBytes());
            // bytes to hex
            String ret = new BigInteger(1, hash).toString(16);
            // BigInteger drops leading zeros; pad to the 32 hex digits of an MD5 value.
            while (ret.length() < 32) {
                ret = "0"+ret;
            }
            return ret;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * wlan0 arayüzünün MAC adresini döndürür.
     */
    public static String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";

            // Scans all interfaces for "wlan0", ignoring case. It returns "" when no interface
            // matches, when the interface has no hardware address, or on any exception.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)){
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac==null){
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon. Formatter treats
                    // Byte values as unsigned for %X, so -1 prints as FF; the last colon is then
                    // removed.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length()>0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes; formatByteSize shows it as KB or MB.
        return formatByteSize (mi.availMem);
    }

    public static String getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
       // totalMem is in bytes, formatted the same way as getAvailableMemory.
       return formatByteSize (mi.totalMem);
    }

    public static String getTimeUntil (int hourofday, int minute, int second) {
        Calendar rightNow = Calendar.getInstance();
        // Builds today's date at the given time in the default time zone. The calendar is lenient,
        // so an hour of 24 or more rolls into the next day.
        Calendar calendar = new GregorianCalendar(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), hourofday, minute, second);
        System.out.println(calendar.getTimeInMillis());
        System.out.println(System.currentTimeMillis());
        long diff = calendar.getTimeInMillis() - System.currentTimeMillis();
        System.out.println("Time in millsec. till 18:30 = " + (diff));
        // Example: at 17:00:00 with a target of 18:30:00 the difference is 5,400,000 ms, giving "1
        // saat 30 dakika ". A time already past gives a negative value and therefore "".
        return formatDuration(calendar.getTimeInMillis() - System.currentTimeMillis());
    }

}
