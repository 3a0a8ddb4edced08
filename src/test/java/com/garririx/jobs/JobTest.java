package com.garririx.jobs;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A job test class: the server stand-in and the game start once for the class (see GameHarness). */
public abstract class JobTest {

    protected static GameHarness h;

    @BeforeClass
    public static void startGame() throws Exception {
        h = GameHarness.start();
    }

    @AfterClass
    public static void stopGame() {
        h.stop();
    }
}
