/*
 * Singleton that tracks game windows on one Stage and dispatches open and close events to its
 * listeners. A window opens at once only when none is open or force is set; otherwise it waits in
 * a FIFO queue, and close() opens the next queued window once no window remains open. setStage
 * must be called before open, because open only logs and drops the window while the stage is null.
 * resize re-centres every open window.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Queue;
import com.garririx.events.EventDispatcher;
import com.garririx.game.display.Resizeble;
import com.garririx.sound.SoundSystem;
import com.garririx.events.GameEvents;

public class WindowManager extends EventDispatcher<GameWindow> implements Resizeble {
    @SuppressWarnings("SpellCheckingInspection")
    private static final WindowManager instance = new WindowManager();

    private Stage stage;

    private final SoundSystem soundSystem = SoundSystem.getInstance();

    /**
     * Waiting windows, which close() opens in arrival order.
     */
    private Queue<GameWindow> windowsQueue = new Queue<>();
    /**
     * Windows currently shown, with the most recent last; closeCurrentWindow targets that last
     * one.
     */
    private Queue<GameWindow> openedWindows = new Queue<>();

    @SuppressWarnings("SameParameterValue")
    public void open(GameWindow window, boolean force) {
        if (stage == null) {
            Gdx.app.log(this.getClass().getSimpleName(), "Error open window");
            return;
        }
        // While another window is open, new windows wait in the queue unless forced
        if (openedWindows.size != 0 && !force) {
            windowsQueue.addLast(window);
        } else {
            // A forced window opens on top of any already open windows and joins openedWindows
            // alongside them.
            openWindow(window);
        }
    }

    public void open(GameWindow window) {
        open(window, false);
    }

    public static WindowManager getInstance(){
        return instance;
    }

    private void openWindow(GameWindow gameWindow) {
        // The window is added to openedWindows before openHandler runs, so it already counts as
        // open while it builds its content.
        openedWindows.addLast(gameWindow);
        gameWindow.openHandler();
        gameWindow.show(stage);
        gameWindow.moveToCenter();

        dispatch(GameEvents.WINDOW_OPENED, gameWindow);
        soundSystem.fx.play("sound/fx/1. Open_Window.mp3", false);
    }

    public void close(GameWindow window) {
        window.hide();
        // The identity comparison (true) removes this exact instance; a window that is not in the
        // list leaves it unchanged.
        openedWindows.removeValue(window, true);
        // A queued window opens only once no window remains open. The next window's WINDOW_OPENED is
        // dispatched before this window's WINDOW_CLOSED.
        if (openedWindows.size == 0 && windowsQueue.size > 0) {
            GameWindow next = windowsQueue.removeFirst();
            openWindow(next);
        }
        dispatch(GameEvents.WINDOW_CLOSED, window);
        soundSystem.fx.play("sound/fx/2. Close_Window.mp3", false);
    }

    @SuppressWarnings("unchecked")
    public void closeAll() {
        // Iterates over a copy, so any change closeHandler makes to openedWindows through this
        // manager cannot disturb the loop.
        Queue copy = new Queue<>();
        for (GameWindow w : openedWindows) {
            copy.addLast(w);
        }
        for (Object w : copy) {
            ((GameWindow) w).closeHandler();
        }
        // Both queues are cleared afterwards, so windows still waiting in the queue are discarded
        // rather than opened.
        openedWindows.clear();
        windowsQueue.clear();
        dispatch(GameEvents.ALL_WINDOWS_CLOSED, null);
    }

    public void closeCurrentWindow() {
        if (openedWindows.size > 0) {
            openedWindows.last().closeHandler();
        }
    }

    public Stage getStage() {
        return stage;
    }

    public boolean hasOpenedWindow() {
        return openedWindows.size > 0;
    }

    public boolean hasOpenedWindowByClass(Class<? extends GameWindow> c) {
        for (GameWindow window: openedWindows) {
            // isAssignableFrom also matches windows whose class is a subclass of c.
            if (c.isAssignableFrom(window.getClass())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resize(int width, int height) {
        for(GameWindow w: openedWindows) {
            w.moveToCenter();
        }
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
