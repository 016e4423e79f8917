package com.robot.td.minirobot.utils;

import java.util.Locale;

/**
 * The app's language: SP "SuperBot_language" holds 1 (Simplified Chinese), 2 (Traditional
 * Chinese) or 3 (English); unset, the system's language decides.
 */
public class LangUtils {

    public static int getLanguageType() {
        int type = SpUtils.getInt("SuperBot_language", 0);
        if (type != 0) {
            return type;
        }
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return 3;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 2 : 1;
    }

    /**
     * The language tag that requests to the server carry.
     */
    public static String getLanguage() {
        switch (getLanguageType()) {
            case 1:
                return "zh-CN";
            case 2:
                return "zh-TW";
            default:
                return "en";
        }
    }
}
