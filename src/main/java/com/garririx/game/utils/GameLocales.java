/*
 * Turns language codes into the two interface locales, ru_RU and en_US, folding several related
 * languages into Russian and everything else into English.
 */
package com.garririx.game.utils;

import java.util.Locale;

/**
 * Локаль интерфейса по коду языка.
 */
public final class GameLocales {

    public static final String LANG_RU = "ru";
    public static final String LANG_EN = "en";

    private GameLocales() {
    }

    /** Язык системы: русский / СНГ — ru, остальное — en. */
    public static String detectDefaultLang() {
        return toLangCode(Locale.getDefault().getLanguage());
    }

    public static Locale forLangCode(String langCode) {
        if (LANG_RU.equals(langCode)) {
            return new Locale(LANG_RU, "RU");
        }
        return new Locale(LANG_EN, "US");
    }

    /** Например "ru-RU", "en-US". */
    public static Locale fromLanguageTag(String tag) {
        // An absent tag picks Russian, while an unrecognised language picks English.
        if (tag == null || tag.isEmpty()) {
            return forLangCode(LANG_RU);
        }
        int dash = tag.indexOf('-');
        // Only the text before the first dash is used, so "kk-KZ" gives "kk", then "ru", then
        // ru_RU; a tag with an underscore such as "ru_RU" keeps the whole string "ru_ru", which
        // matches no case and yields en_US.
        String primary = dash > 0 ? tag.substring(0, dash) : tag;
        return forLangCode(toLangCode(primary.toLowerCase()));
    }

    public static String toLangCode(String language) {
        switch (language) {
            case "ru":
            case "uk":
            case "be":
            case "kk":
            case "ky":
            case "uz":
            case "ce":
                return LANG_RU;
            default:
                return LANG_EN;
        }
    }
}
