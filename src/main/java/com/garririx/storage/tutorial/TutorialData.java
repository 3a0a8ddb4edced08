/*
 * Plain tutorial record filled by TutorialStorage.parse from static data, with checks that tell
 * battle and army tutorials apart by their code.
 */
package com.garririx.storage.tutorial;

public class TutorialData {
    public static final String BATTLE_TUTORIAL_CODE = "battle";
    public static final String ARMY_TUTORIAL_CODE = "army";

    public long id;
    public String code;
    public String name;
    public boolean enabled;
    public int minLevel;
    public int maxLevel;

    public boolean isBattleTutorial() {
        // Calling equals on the constant makes a null code return false instead of throwing.
        return BATTLE_TUTORIAL_CODE.equals(code);
    }

    public boolean isArmyTutorial() {
        return ARMY_TUTORIAL_CODE.equals(code);
    }
}
