/*
 * Tutorial step record whose flags field is a bit set, read through isFinishStep.
 */
package com.garririx.storage.tutorial;

public class TutorialStepData {
    public static final int FLAG_SAVE_STEP = 1;
    public static final int FLAG_FINISH_STEP = 2;

    public long id;
    public long tutorialId;
    public int step;
    public int flags;
    public String name;

    public boolean isFinishStep() {
        // Flags 3 has both the save and finish bits set, so this returns true; flags 1 returns
        // false.
        return (flags & FLAG_FINISH_STEP) != 0;
    }
}
