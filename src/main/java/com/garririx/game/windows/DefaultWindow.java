/*
 * Base for the game's dialogs: it builds the title bar with a centred label and a close button,
 * and gives the content table a skin background. It closes the window through closeHandler when a
 * touch lands outside its bounds. Subclasses share the singleton model, command, storage and sound
 * objects through fields. The deprecated constructors pin the size by storing width and height,
 * which the preferred-size overrides return when nonzero.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;

public abstract class DefaultWindow extends GameWindow {
    protected static final Assets assets = Assets.getInstance();
    protected ImageButton closeButton;

    protected final Model model = Model.getInstance();
    protected final Commander comander = Commander.getInstance();
    protected final Storage storage = Storage.getInstance();
    protected final SoundSystem soundSystem = SoundSystem.getInstance();

    @Deprecated
    private float width;
    @Deprecated
    private float height;

    @Deprecated
    public DefaultWindow(String title, int width, int height) {
        this(title);
        // The fields are assigned before setSize so getPrefWidth and getPrefHeight report the
        // fixed size.
        setSize(this.width = width, this.height = height);
    }

    @Deprecated
    public DefaultWindow(int width, int height) {
        this("Title");
        setSize(this.width = width, this.height = height);
    }

    public DefaultWindow() {
        this("");
    }

    public DefaultWindow(String title) {
        super(title, assets.getDefaultSkin());

        setMovable(false);
        setKeepWithinStage(false);

        getTitleLabel().setAlignment(Align.center);
        getTitleLabel().setColor(Color.valueOf("#F0E9CF"));
        addCloseButton();
        getTitleTable().pack();

        // The title table is packed first so its height is known; the top pad equals that height
        // plus 4.
        padTop(getTitleTable().getHeight() + 4);
        padLeft(0);
        padRight(0);
        padBottom(0);
        getContentTable().background(getSkin().getDrawable("window_background"));

        addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x and y are local to the window, so anything outside 0..width by 0..height is a
                // touch beside it; returning true claims every touch-down that arrives.
                if (x < 0 || x > getWidth()
                        || y < 0 || y > getHeight()) {
                    closeHandler();
                }

                return true;
            }
        });
    }

    public void addCloseButton() {
        Label titleLabel = getTitleLabel();
        Table titleTable = getTitleTable();

        closeButton = new ImageButton(getSkin(), "close-btn");
        titleTable.add(closeButton).padRight(6).padTop(6).padBottom(4);
        closeButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                closeHandler();
            }
        });

        closeButton.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Cancelling the touch-down keeps it from bubbling up to the window's
                // outside-touch listener.
                event.cancel();
                return true;
            }
        });

        // With only the label and button in the title table, padding the label by the button's
        // width keeps the centred text centred over the window.
        if (titleLabel.getLabelAlign() == Align.center
                && titleTable.getChildren().size == 2) {
            titleTable.getCell(titleLabel).padLeft(
                    closeButton.getWidth()
            );
        }
    }

    @Override
    public float getPrefHeight() {
        // Zero means no fixed height, as with the non-deprecated constructors.
        if (height != 0) {
            return height;
        }

        return super.getPrefHeight();
    }

    @Override
    public float getPrefWidth() {
        if (width != 0) {
            return width;
        }

        return super.getPrefWidth();
    }
}
