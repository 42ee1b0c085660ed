/*
 * Turns the persisted language selection, an index from 0 to 11, into a display label or a Locale,
 * and writes a new selection through LocaleManager. The label array and both switches share one
 * numbering, so a list position can be saved directly as the selection. Index 0 means automatic
 * and resolves to the locale held in memory by LocaleManager, which useSystemLanguage and
 * updateLocaleFromConfig set.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

import com.obrevio.tinyinvoice.R;

import java.util.Locale;

public class LanguageHelper
{
  /**
   * Any selection outside 0 to 11 shows the English label, the same as selection 1.
   */
  public static String getLanguageLabel(Context context) {
        int sel = LocaleManager.getInstance(context).getLanguageSelection();
        switch (sel) {
            case 0: return context.getString(R.string.language_auto);
            case 1: return context.getString(R.string.language_en);
            case 2: return context.getString(R.string.language_zh);
            case 3: return context.getString(R.string.language_da);
            case 4: return context.getString(R.string.language_de);
            case 5: return context.getString(R.string.language_fr);
            case 6: return context.getString(R.string.language_it);
            case 7: return context.getString(R.string.language_in);
            case 8: return context.getString(R.string.language_pt);
            case 9: return context.getString(R.string.language_es);
            case 10: return context.getString(R.string.language_ms);
            case 11: return context.getString(R.string.language_nl);
            default: return context.getString(R.string.language_en);
        }
    }
  
  /**
   * Position i holds the label for selection i, so this order must match the switch cases above
   * and in getSelectedLocale.
   */
  public static String[] getLanguageLabels(Context context) {
        return new String[] {
                context.getString(R.string.language_auto),
                context.getString(R.string.language_en),
                context.getString(R.string.language_zh),
                context.getString(R.string.language_da),
                context.getString(R.string.language_de),
                context.getString(R.string.language_fr),
                context.getString(R.string.language_it),
                context.getString(R.string.language_in),
                context.getString(R.string.language_pt),
                context.getString(R.string.language_es),
                context.getString(R.string.language_ms),
                context.getString(R.string.language_nl)
        };
    }
  
  public static Locale getSelectedLocale(Context context) {
        int sel = LocaleManager.getInstance(context).getLanguageSelection();
        switch (sel) {
            // Reads LocaleManager's in-memory locale, which stays Locale.ENGLISH until setLocale
            // is called.
            case 0: return getSavedLocale(context);
            case 1: return Locale.US;
            case 2: return Locale.SIMPLIFIED_CHINESE;
            case 3: return new Locale("da", "DK");
            case 4: return Locale.GERMANY;
            case 5: return Locale.FRANCE;
            case 6: return Locale.ITALY;
            case 7: return new Locale("id", "ID");
            case 8: return new Locale("pt", "PT");
            case 9: return new Locale("es", "ES");
            case 10: return new Locale("ms", "MY");
            case 11: return new Locale("nl", "NL");
            // Out-of-range values give English with no country, unlike selection 1, which gives
            // en_US.
            default: return Locale.ENGLISH;
        }
    }

	/**
	 * Prüft, ob die aktuelle Konfiguration bereits die gewählte Sprache verwendet
	 */
  public static boolean isLanguageChanged(Context context) {
        Locale curLocale = context.getResources().getConfiguration().locale;
        Locale selected = getSelectedLocale(context);
        // Locale.equals compares language, country and variant, so a configuration of plain en
        // against selection 1 (en_US) returns false.
        return curLocale.equals(selected);
    }
  
  public static void setLanguage(Context context, int selection) {
        // The commit writes synchronously, so the new value is readable before the resources are
        // updated; the locale actually applied comes from the registered LocaleProvider, or
        // English when none is set.
        LocaleManager.getInstance(context).saveLanguageSelection(selection);
        LocaleManager.updateResourcesLocale(context);
    }
   
  public static Locale getSavedLocale(Context context)
  {
    return LocaleManager.getInstance(context).getLocale();
  }

 public static void useSystemLanguage(Context context) {
        // Only the in-memory locale changes; nothing is written to preferences.
        LocaleManager.getInstance(context).setLocale(LocaleManager.getSystemLocale(context));
    }

 public static void updateLocaleFromConfig(Context context, Configuration configuration) {
        LocaleManager.getInstance(context).setLocale(LocaleManager.getConfigLocale(configuration));
    }
}
