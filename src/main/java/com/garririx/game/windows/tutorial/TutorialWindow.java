/*
 * Shows a modal window with a centered text message and a single OK button whose click runs
 * closeHandler. closeHandler drops modality before handing off to GameWindow's own close handling.
 * The button is exposed so callers can attach their own listeners to it.
 */
package com.garririx.game.windows.tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.GameWindow;
import com.badlogic.gdx.utils.Align;

public class TutorialWindow extends GameWindow {

    private TextButton closeButton;

    public TutorialWindow(Skin skin, String text) {
        super("", skin, "tutorial");

        Assets assets = Assets.getInstance();
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial16, Color.WHITE);
        Label label = new Label(text, labelStyle);
        label.setAlignment(Align.center);
        getContentTable().add(label).pad(10).padBottom(16);

        closeButton = new TextButton(Model.getInstance().lang.get("window.confirm.ok"), getSkin(), "yellow-btn");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closeHandler();
            }
        });
        getButtonTable().add(closeButton);

        // Modal is set last, once the content and button exist; closeHandler turns it off again.
        setModal(true);
    }

    @Override
    public void openHandler() {

    }

    @Override
    public void closeHandler() {
        // Modality is cleared before the parent close so the window stops blocking input to the
        // rest of the stage as it closes.
        setModal(false);
        super.closeHandler();
    }

    public TextButton getCloseButton() {
        return closeButton;
    }
}
