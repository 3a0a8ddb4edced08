/*
 * Shows the localised rules text in a fixed 480 by 300 scroll pane with one button that closes the
 * window. The text is a wrapped label with markup enabled, so colour tags in the translation are
 * rendered instead of shown as text.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.game.windows.DefaultWindow;

public class RulesWindow extends DefaultWindow {

    public RulesWindow() {
        // Starts with an empty title; openHandler sets the localised one.
        super("");
    }

    @Override
    public void closeHandler() {
        // Only delegates to the parent, so closing behaves as in DefaultWindow.
        super.closeHandler();
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.rules.title"));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = assets.getFont().arial16;
        labelStyle.fontColor = Color.WHITE;
        // Sets the flag on the shared arial16 font object, so it also affects other labels that
        // use that font.
        assets.getFont().arial16.getData().markupEnabled = true;

        String html = model.lang.get("window.rules.message");
        Label label = new Label(html, labelStyle);
        // Wrapping needs a width, which the scroll pane cell's fixed 480 px supplies.
        label.setWrap(true);

        ScrollPane scrollPane = new ScrollPane(label);
        getContentTable().add(scrollPane).width(480).height(300).pad(20);

        // The style name "yellow-btn" must exist in the window's skin, or building the button
        // fails.
        TextButton button = new TextButton(model.lang.get("window.rules.answer"), getSkin(), "yellow-btn");
        // The label ignores touches, so clicks reach the button itself.
        button.getLabel().setTouchable(Touchable.disabled);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Accepting the rules only closes the window; nothing else is recorded here.
                closeHandler();
            }
        });
        getButtonTable().add(button);
        getButtonTable().padBottom(6);
    }

}
