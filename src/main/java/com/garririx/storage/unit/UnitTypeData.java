/*
 * Unit type record holding base stats from static data and full stats that
 * UnitTypeStorage.calcFullParameters computes by adding tech and upgrade bonuses, plus a helper
 * that scales the timeout.
 */
package com.garririx.storage.unit;

public class UnitTypeData {
    public static final String TYPE_FARN = "farn";
    public static final String TYPE_HAVY = "havy";
    public static final String TYPE_HAMER = "hamer";

    public long id;
    public String code;
    public String name;
    public String description;
    public int minLevel;
    public int timeout;
    public int damage;
    public int armor;
    public int health;
    public int limit;

    /**
     * These stay 0 until calcFullParameters runs on this record.
     */
    public int fullDamage;
    public int fullArmor;
    public int fullHealth;

    // Reduces the timeout by the given percent, rounded away from zero to whole minutes.
    public Integer getTimeoutWithScale(int scale) {
        // For timeout 600 s and scale 15: 10 min × 15% = 1.5, rounded up to 2 min, so the result
        // is 600 − 120 = 480 s. Scale −15 gives −2 min and 720 s.
        float scaleTruncWith = ((float) timeout) / 60f;

        float scaleTrunc = (scaleTruncWith * (float) scale) / 100f;
        if (scaleTrunc < 0) {
            scaleTrunc = (float) Math.ceil(Math.abs(scaleTrunc)) * -1;
        } else {
            scaleTrunc = (float) Math.ceil(scaleTrunc);
        }
        float scaleSeconds = scaleTrunc * 60;

        return timeout - (int) scaleSeconds;
    }
}
