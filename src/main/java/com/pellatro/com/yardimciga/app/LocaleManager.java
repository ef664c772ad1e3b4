/*
 * Keeps a chosen language code in the default SharedPreferences under "prefLanguage" and builds
 * Contexts whose resources use it. getSavedLanguage returns null when nothing is stored, so
 * getCurrentLocale falls back to the system locale and applySavedLanguage to the unchanged
 * context. setLanguage and setLocale save first and then apply, so a later applySavedLanguage
 * gives the same language. getStringInLocale reads a single string in another language and, from
 * 4.2, leaves the caller's own Context as it was. Applying a language code also sets the JVM
 * default Locale.
 */
package com.pellatro.com.yardimciga.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.util.Locale;

public class LocaleManager {

    private static final String PREF_LANGUAGE_KEY = "prefLanguage";

    public static String getSavedLanguage(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Locale systemLocale = getSystemLocale(context.getResources());

        if (!prefs.contains(PREF_LANGUAGE_KEY)) {
            return null;
        }

        return prefs.getString(PREF_LANGUAGE_KEY, systemLocale.toString());
    }

    public static Locale getSystemLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // From Android 7.0 a configuration holds a list of locales and the first entry is the
        // primary one; older versions have only the single config.locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? config.getLocales().get(0) : config.locale;
    }

    public static Locale getCurrentLocale(Context context) {
        // A saved code becomes a language-only Locale, for example "tr" gives language tr with no
        // country.
        return getSavedLanguage(context) == null ? getSystemLocale(context.getResources()) : new Locale(getSavedLanguage(context));
    }

    @NonNull
    public static String getStringInLocale(Activity activity, int id, String lang) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getStringWithConfiguration(activity, id, lang);
        } else {
            return getStringLegacy(activity, id, lang);
        }
    }

    @SuppressWarnings("deprecation")
    private static String getStringLegacy(Context context, int id, String lang) {
        Resources resources = context.getResources();
        AssetManager asset = resources.getAssets();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The configuration is copied so the context's own object is not changed, but
        // Locale.setDefault below still changes the process default and leaves it changed.
        Configuration config = new Configuration(resources.getConfiguration());
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        String string = new Resources(asset, dm, config).getString(id);
        new Resources(asset, dm, resources.getConfiguration());
        return string;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @NonNull
    private static String getStringWithConfiguration(Activity activity, int id, String lang) {
        // createConfigurationContext returns a separate context for the copied configuration, so
        // the activity's own resources keep their locale.
        Configuration conf = new Configuration(activity.getResources().getConfiguration());
        conf.setLocale(new Locale(lang));
        Context localizedContext = activity.createConfigurationContext(conf);
        return localizedContext.getResources().getString(id);
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String locale) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so an immediate getSavedLanguage already sees the new
        // value.
        pref.edit().putString(PREF_LANGUAGE_KEY, locale).commit();
    }

    public static Context applySavedLanguage(Context context) {
        String preferred = getSavedLanguage(context);
        if (preferred != null) {
            return createLanguageContext(context, preferred);
        } else {
            return context;
        }
    }

    public static Context setLanguage(Context context, String locale) {
        saveLanguage(context, locale);
        return createLanguageContext(context, locale);
    }

    public static Context setLocale(Context context, Locale locale) {
        // Saves the language code alone, for example "tr" for new Locale("tr", "TR"), as the
        // settings list and applySavedLanguage take it; the country applies until the next start.
        saveLanguage(context, locale.getLanguage());
        return applyLocale(context, locale);
    }

    private static Context createLanguageContext(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return applyLocale(context, locale);
    }

    private static Context applyLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // From 4.2 a new configuration context is returned; before that the same context comes
        // back and only updateConfiguration below carries the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
        }
        // Runs on both paths, so the passed context's Resources switch locale too, not only the
        // returned context.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
