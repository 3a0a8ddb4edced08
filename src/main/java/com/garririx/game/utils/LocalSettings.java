/*
 * Stores player preferences in one libGDX Preferences store: boolean toggles, the language code,
 * and payment transactions kept as a single JSON string holding an ObjectMap keyed by order id.
 * The boolean getters supply their own defaults, and getLang falls back to a language derived from
 * the device locale. Each transaction method parses the whole map, changes it and writes it back.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Json;
import com.garririx.payment.PlayerTransaction;

import java.util.Locale;

import packet.Payment;

/**
 * Singleton over the "garririx-settings" store. Every write method flushes right after putting its
 * value.
 */
public class LocalSettings {

    /**
     * Preference keys; LANG_RU and LANG_EN below are values stored under LANG, not keys.
     */
    public static final String GAME_NOTIFICATIONS = "main_notifications";
    public static final String PLAYER_NOTIFICATIONS = "player_notifications";
    public static final String LEVEL_ICONS = "level_icons";
    public static final String MUSIC = "music";
    public static final String SOUND = "sound";
    public static final String VIBRATION_IN_BATTLE = "vibration-in-battle";
    public static final String LANG = "language";
    public static final String VIBRATION = "vibration";
    public static final String CHAT_AUTO_OPEN = "chat-auto-open";
    public static final String TRANSACTIONS = "transactions";
    public static final String LANG_RU = "ru";
    public static final String LANG_EN = "en";

    /**
     * Created eagerly when the class initialises, and the constructor calls Gdx.app, so this class
     * must not be touched before the libGDX application exists.
     */
    private static final LocalSettings instance = new LocalSettings();
    private Preferences prefs;

    public static LocalSettings getInstance() {
        return instance;
    }

    /**
     * Sound, music, both vibration settings and chat auto-open read as true until false is stored;
     * levelIcons alone defaults to false.
     */
    public boolean sound() {
        return prefs.getBoolean(SOUND, true);
    }

    public boolean chatAutoOpen() {
        return prefs.getBoolean(CHAT_AUTO_OPEN, true);
    }

    public boolean music() {
        return prefs.getBoolean(MUSIC, true);
    }

    public boolean vibrationInBattle() {
        return prefs.getBoolean(VIBRATION_IN_BATTLE, true);
    }

    public boolean vibration() {
        return prefs.getBoolean(VIBRATION, true);
    }

    public boolean levelIcons() {
        return prefs.getBoolean(LEVEL_ICONS, false);
    }

    /**
     * Writes any key without checking it against the constants, then flushes so the value is
     * persisted at once.
     */
    public void enable(String name, boolean enable) {
        prefs.putBoolean(name, enable);
        prefs.flush();
    }

    /**
     * A stored LANG value always wins. Otherwise Russian is chosen for the listed device languages
     * and English for every other one. Example: device locale uk with nothing stored gives ru;
     * after save(LANG, LANG_EN) it gives en.
     */
    public String getLang() {
        String lang = LANG_EN;

        Locale loc = Locale.getDefault();
        String language = loc.getLanguage();

        switch (language) {
            case "ru":
            case "uk":
            case "kk":
            case "be":
            case "uz":
            case "ky":
            case "ce":
                    lang = LANG_RU;
                break;
        }

        return prefs.getString(LANG, lang);
    }

    public void save(final String name, String value) {
        prefs.putString(name, value);
        prefs.flush();
    }

    /**
     * Generic reader for keys without a dedicated getter, such as GAME_NOTIFICATIONS; the caller
     * supplies the default.
     */
    public boolean get(final String name, boolean notifications) {
        return prefs.getBoolean(name, notifications);
    }

    public LocalSettings() {
        prefs = Gdx.app.getPreferences("garririx-settings");
    }

    /**
     * Сохраняем информацю о транзакции по платежу
     * @param t - транзакция
     */
    public void saveTransaction(PlayerTransaction t) {
        String store = prefs.getString(TRANSACTIONS);

        Json json = new Json();
        // The element type argument makes Json build PlayerTransaction values rather than generic
        // maps.
        ObjectMap<String, PlayerTransaction> transactions = json.fromJson(ObjectMap.class, PlayerTransaction.class, store);

        // A null parse result starts an empty map. If the order id is already present, the method
        // returns without writing, so the first saved copy, processed flag included, is kept.
        if (transactions == null) {
            transactions = new ObjectMap<>();
        } else if (transactions.containsKey(t.transaction.getOrderId())) {
            // транзакция уже была добавлена до этого
            return;
        }

        // The whole map is re-serialised and replaces the stored string.
        transactions.put(t.transaction.getOrderId(), t);
        prefs.putString(TRANSACTIONS, json.toJson(transactions));
        prefs.flush();
    }

    /**
     * Сохранённые транзакции по платежам
     * @return транзакции по идентификатору заказа
     */
    public ObjectMap<String, PlayerTransaction> transactions() {
        String store = prefs.getString(TRANSACTIONS);
        Json json = new Json();
        ObjectMap<String, PlayerTransaction> transactions = json.fromJson(ObjectMap.class, PlayerTransaction.class, store);
        // Parsed afresh on each call, so edits to the returned map are not saved, and a null parse
        // result reaches the caller unchanged.
        return transactions;
    }

    /**
     * Отмечаем транзакцию по платежу как обработанную
     * @param paymentDto - платёж с идентификатором транзакции
     */
    public void transactionProcessed(Payment.PaymentDto paymentDto) {
        String store = prefs.getString(TRANSACTIONS);
        Json json = new Json();

        ObjectMap<String, PlayerTransaction> transactions = json.fromJson(ObjectMap.class, PlayerTransaction.class, store);

        if (transactions == null) {
            Gdx.app.error(this.getClass().getSimpleName(), "Payments map is null");
            return;
        }

        PlayerTransaction t = transactions.get(paymentDto.getOrderId());
        // Order ids that were never saved are ignored silently.
        if (t == null) {
            return;
        }

        // Only this flag changes; the whole map is then written back.
        t.processed = Boolean.TRUE;

        prefs.putString(TRANSACTIONS, json.toJson(transactions));
        prefs.flush();
    }
}
