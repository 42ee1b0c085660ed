/*
 * Keeps one shared manager that stores the language selection in private preferences and holds a
 * locale in memory, plus a static LocaleProvider that decides which locale is applied. The locale
 * is applied in one of two ways: updateResourcesLocale and updateLocaleWithConfig rewrite the
 * given context's Resources configuration in place, while the createLocalized methods copy the
 * configuration into a new Context. Every apply path also sets the JVM default locale, except
 * updateResourcesLocale and updateLocaleWithConfig below API 24.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleManager
{
    private static volatile LocaleManager instance;
    /**
     * Static but assigned in the constructor, so each new LocaleManager, including one built
     * directly, points every instance at the preferences of its own context.
     */
    private static SharedPreferences preferences;
    private static LocaleProvider localeProvider;
    private Locale currentLocale = Locale.ENGLISH;

    public LocaleManager(Context context) {
        preferences = context.getSharedPreferences("tinyinvoice",
                Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; the context of the
     * first call decides the preferences, and later contexts are ignored.
     */
    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    instance = new LocaleManager(context);
                }
            }
        }
        return instance;
    }

    public static Locale getProvidedLocale(Context context) {
        // With no provider registered, every apply path uses Locale.ENGLISH.
        return localeProvider != null ?
                localeProvider.getLocale(context) :
                Locale.ENGLISH;
    }

    /**
     * Returns the provider's locale, not the in-memory currentLocale that the instance method
     * getLocale() returns.
     */
    public static Locale getLocale(Context context) {
        return getProvidedLocale(context);
    }

    public int getLanguageSelection() {
        return preferences.getInt("language_select", 0);  //System language as default
    }

    public void saveLanguageSelection(int sel) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("language_select", sel);
        edit.commit();
    }

    public static Locale getSystemLocale(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Resources.getSystem() reflects the device setting rather than this app's changed
            // configuration; on API 24 and above the first entry of the preferred list is taken.
            LocaleList list = Resources.getSystem().getConfiguration().getLocales();
            return list.get(0);
        } else {
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    public static Locale getConfigLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList list = config.getLocales();
            return list.get(0);
        } else {
            return config.locale;
        }
    }

    public Locale getLocale() {
        return currentLocale;
    }

    public static void setLocaleProvider(LocaleProvider provider) {
        localeProvider = provider;
    }

    public static void updateResourcesLocale(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();

        // The locale comes from the provider, not from the saved selection, so without a
        // registered provider this always applies English.
        Locale locale = getProvidedLocale(context);
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList list = new LocaleList(locale);
            LocaleList.setDefault(list);
            config.setLocales(list);
            context.createConfigurationContext(config);
            Locale.setDefault(locale);
        }
        res.updateConfiguration(config, dm);
    }

    public static void refreshLocale(Context context, Configuration navigationConfig) {
        // The localized context is built first for its side effect of setting the JVM default
        // locale, and then the resources are updated in place with the passed orientation.
        createLocalizedContextWithConfig(context, navigationConfig);
        updateLocaleWithConfig(context, navigationConfig);
    }

    public static void updateLocaleWithConfig(Context context, Configuration navigationConfig) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration config = res.getConfiguration();
        // Orientation is copied from the passed configuration so that the in-place update does not
        // leave an outdated orientation in Resources.
        config.orientation = navigationConfig.orientation;

        Locale locale = getProvidedLocale(context);
        AppLog.logDebug("setApplicationLanguagecccc11111111:"+locale);
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList list = new LocaleList(locale);
            LocaleList.setDefault(list);
            config.setLocales(list);
            context.createConfigurationContext(config);
            Locale.setDefault(locale);
        }
        res.updateConfiguration(config, dm);
    }

    private static Context createContextWithLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // The configuration is copied, so the original context's Resources stay unchanged and only
        // the returned Context uses the locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private static Context createContextWithLocaleAndConfig(Context context, Locale locale, Configuration orientConfig) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.orientation = orientConfig.orientation;
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static Context createLocalizedContext(Context context) {
        return createContextWithLocale(context, getProvidedLocale(context));
    }

    public static Context createLocalizedContextWithConfig(Context context, Configuration navigationConfig) {
        return createContextWithLocaleAndConfig(context, getProvidedLocale(context), navigationConfig);
    }

    public void setLocale(Locale locale) {
        this.currentLocale = locale;
    }
}
