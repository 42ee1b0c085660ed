/*
 * Supplies the locale LocaleManager applies; without one, English is used.
 */
package app.util;

import android.content.Context;

import java.util.Locale;

public interface LocaleProvider
{
    Locale getLocale(Context context);
}
