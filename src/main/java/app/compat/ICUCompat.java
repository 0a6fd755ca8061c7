/*
 * Returns the script subtag of a locale after its likely subtags have been filled in, and picks
 * the implementation by SDK level. On N and later it calls android.icu ULocale directly. On older
 * levels it calls libcore.icu.ICU by reflection, using Method objects that the static initializer
 * looks up once and stores in the two shared fields. Between Lollipop and N only the Locale-taking
 * addLikelySubtags is looked up, and a failed lookup aborts class initialization. Below Lollipop
 * both String-taking methods are looked up; if that fails they are left null and localeScript
 * returns null.
 */
package app.compat;

import android.icu.util.ULocale;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/** Looks up the script of a locale, using the API available on each SDK level. */
public final class ICUCompat {
    /**
     * Looked up only below Lollipop, so it stays null on later levels and when the lookup fails.
     */
    public static Method getScriptMethod = null;
    /**
     * Takes a String below Lollipop and a Locale from Lollipop up to N; on N and later it is never
     * resolved and stays null.
     */
    public static Method addLikelySubtagsMethod = null;

    public static final class ULocaleHelper {
        public static String getScript(Object uLocale) {
            return ((ULocale) uLocale).getScript();
        }

        public static ULocale addLikelySubtags(Object uLocale) {
            return ULocale.addLikelySubtags((ULocale) uLocale);
        }

        public static ULocale toULocale(Locale locale) {
            return ULocale.forLocale(locale);
        }
    }

    public static final class LocaleScriptHelper {
        public static String getScript(Locale locale) {
            return locale.getScript();
        }
    }

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> cls = Class.forName("libcore.icu.ICU");
                getScriptMethod = cls.getMethod("getScript", new Class[]{String.class});
                addLikelySubtagsMethod = cls.getMethod("addLikelySubtags", new Class[]{String.class});
            } catch (Exception e) {
                // Both fields are cleared together, so a partial lookup (getScript found,
                // addLikelySubtags missing) leaves no half-set state and localeScript returns
                // null.
                getScriptMethod = null;
                addLikelySubtagsMethod = null;
                Log.w("ICUCompat", e);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                addLikelySubtagsMethod = Class.forName("libcore.icu.ICU").getMethod("addLikelySubtags", new Class[]{Locale.class});
            } catch (Exception e2) {
                // Unlike the pre-Lollipop branch, a failed lookup is fatal here, because
                // localeScript on these levels invokes addLikelySubtagsMethod with no null check.
                throw new IllegalStateException(e2);
            }
        }
    }

    public static String localeScript(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ULocaleHelper.getScript(ULocaleHelper.addLikelySubtags(ULocaleHelper.toULocale(locale)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return LocaleScriptHelper.getScript((Locale) addLikelySubtagsMethod.invoke(null, new Object[]{locale}));
            } catch (InvocationTargetException | IllegalAccessException e) {
                Log.w("ICUCompat", e);
                // If the reflective call fails, fall back to the script written in the locale
                // itself, which is the empty string when none was given.
                return LocaleScriptHelper.getScript(locale);
            }
        } else {
            // The pre-Lollipop ICU methods take and return locale strings in Locale.toString form,
            // not Locale objects.
            String localeString = locale.toString();
            if (addLikelySubtagsMethod != null) {
                try {
                    localeString = (String) addLikelySubtagsMethod.invoke(null, new Object[]{localeString});
                } catch (InvocationTargetException | IllegalAccessException e2) {
                    // On failure localeString keeps its unexpanded value, so getScript still runs
                    // on the original locale string.
                    Log.w("ICUCompat", e2);
                }
            }
            if (localeString != null && getScriptMethod != null) {
                try {
                    return (String) getScriptMethod.invoke(null, new Object[]{localeString});
                } catch (InvocationTargetException | IllegalAccessException e3) {
                    Log.w("ICUCompat", e3);
                }
            }
            // Reached when either method is unavailable or the getScript call threw.
            return null;
        }
    }
}
