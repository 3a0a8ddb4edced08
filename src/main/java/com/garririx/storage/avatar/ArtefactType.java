/*
 * Mutable record for one artefact type, filled field by field by ArtefactTypeStorage.parse. The
 * four string constants are named code values.
 */
package com.garririx.storage.avatar;

public class ArtefactType {

    public static final String HEAL = "heal";
    public static final String DOUBLE_POWER = "double_power";
    public static final String DEAD_RAY = "dead_ray";
    public static final String DYNAMIC_SHIELD = "dynamic_shield";

    public long id;
    public String code;
    public String name;
    public String description;
    public float value;
    public int minLevel;
    public int price;
}
