/*
 * Lets the player delete one of their avatars by typing its name. The typed text is matched
 * case-insensitively and trimmed against the player's avatars on every key; a match shows its
 * level and enables the confirm button, and no match clears both. Confirming closes this window,
 * checks the crystal balance and, if there are enough crystals, opens a purchase confirmation
 * whose click sends RemoveAvatar for the matched avatar. foundAvatar is the state shared by the
 * key listener and the confirmation callback.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Component;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.net.Commander;

public class RemoveAvatarWindow extends DefaultWindow {

    /**
     * Colours kept as fields for stat rows built by addStatField.
     */
    protected final Color nameColor = Color.valueOf("#F0E9CF");
    protected final Color numColor = Color.valueOf("#EFD774");

    /**
     * Avatar whose name matches the current input, or null when nothing matches; the confirmation
     * callback reads it when the request is sent.
     */
    private AvatarData foundAvatar;

    public RemoveAvatarWindow() {
        super(400, 280);
    }

    /**
     * Adds a name label on the left and the value on the right, ends the row, and returns the
     * value label so the caller can update it later.
     */
    private Label addStatField(Table parent, String name, Object value, Color nameColor, Color valueColor) {
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial14, nameColor);
        Label label = new Label(name, labelStyle);
        parent.add(label).expandX().left();

        labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, valueColor);
        label = new Label(String.valueOf(value), labelStyle);
        label.setAlignment(Align.right);
        parent.add(label).expandX().right().row();
        return label;
    }

    @Override
    public void openHandler() {
        setTitle("Удаление персонажа");

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = assets.getFont().arialBold16;
        labelStyle.fontColor = Color.WHITE;
        // The markup flag lives on the shared font's data, so it also applies to other labels that
        // use arialBold16.
        labelStyle.font.getData().markupEnabled = true;

        String message = model.lang.get("window.remove_avatar.warning");
        Label label = new Label(message, labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);
        getContentTable().add(label).
                padLeft(20).padRight(20).width(350).expand().center().row();

        Table statsTable = new Table();
        statsTable.defaults().space(10);
        getContentTable().add(statsTable).expandX().padBottom(10).padTop(10).row();

        // add avatar name field to stats
        TextureAtlas common = assets.get("ui/common.atlas");

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.cursor = Component.getNinePatchDrawable(common, "cursor", 1, 1, 1, 1)
                .tint(Color.BLACK);
        textFieldStyle.selection = Component.getNinePatchDrawable(common, "text-field-selection", 1, 1, 1, 1)
                .tint(Color.BLACK);
        textFieldStyle.font = assets.getFont().centryGothicBold20;
        textFieldStyle.fontColor = Color.valueOf("#15344A");
        textFieldStyle.background = Component.getNinePatchDrawable(common, "text-field-background", 1, 1, 1, 1);

        final TextField name = new TextField("", textFieldStyle);
        // Nine characters is the most the field accepts, so any name longer than that can never
        // match.
        name.setMaxLength(9);
        statsTable.add(name);

        // add avatar level
        Label.LabelStyle labelStyle1 = new Label.LabelStyle(assets.getFont().centryGothicBold20, Color.WHITE);
        // Left empty until the typed name matches an avatar.
        final Label level = new Label("", labelStyle1);
        statsTable.add(level).row();

        // add name prompt and cost
        Label.LabelStyle labelStyle2 = new Label.LabelStyle();
        labelStyle2.font = assets.getFont().arial16;
        labelStyle2.fontColor = Color.WHITE;

        message = model.lang.get("window.remove_avatar.enter_name");
        label = new Label(message, labelStyle2);
        label.setWrap(true);
        label.setAlignment(Align.center);
        getContentTable().add(label).
                padLeft(20).padRight(20).width(350).expandX().center().row();

        Table costTable = new Table();
        // The cost text is formatted with a fixed 50, while the crystal check further down uses
        // FinanceManager.PRICE_REMOVE_AVATAR_NAME.
        message = model.lang.format("window.remove_avatar.cost", 50);
        costTable.add(new Label(message, labelStyle2)).padRight(4);

        TextureAtlas commonAtlas = assets.get("ui/common.atlas");

        Image crystal = new Image(commonAtlas.findRegion("crystal_icon"));
        // Scaling changes only the drawn size; the cell is still laid out at the icon's unscaled
        // size.
        crystal.setScale(0.8f);
        costTable.add(crystal).row();

        getContentTable().add(costTable).padBottom(10).row();

        // add buttons
        final TextButton actionButton = new TextButton(model.lang.get("window.remove_avatar.confirm"), assets.getUi().buyButtonStyle);
        actionButton.getLabel().setTouchable(Touchable.disabled);
        // Stays disabled until the key listener finds a matching avatar.
        actionButton.setDisabled(true);
        actionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // This window closes before the balance check, so when crystals are short it
                // simply closes without opening the confirmation.
                closeHandler();
                if (FinanceManager.checkCrystals(Model.getInstance().player, FinanceManager.PRICE_REMOVE_AVATAR_NAME)) {
                    int cost = FinanceManager.PRICE_REMOVE_AVATAR_NAME;
                    FinanceManager.showConfirmWindow(cost, new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Closes the confirmation window before sending the request.
                            WindowManager.getInstance().closeCurrentWindow();
                            // Reads the foundAvatar stored by the last keystroke; the button could
                            // only be pressed while that value was non-null.
                            Commander.getInstance().RemoveAvatar(foundAvatar.id);
                            soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");
                            closeHandler();
                        }
                    });
                }
            }
        });
        getButtonTable().add(actionButton);
        getButtonTable().padBottom(6);

        name.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // Every keystroke starts from no match, so deleting characters clears a previous
                // match.
                foundAvatar = null;
                level.setText("");

                for (AvatarData candidate : model.player.avatars) {
                    // The input is trimmed and compared without case; e.g. typing " Bob " matches
                    // an avatar named "bob" and shows its level as "[12]" when it is level 12. The
                    // first match wins.
                    if (candidate.name.equalsIgnoreCase(name.getText().trim())) {
                        foundAvatar = candidate;
                        level.setText("[" + candidate.level + "]");
                        break;
                    }
                }

                // Enables the button on a match and disables it otherwise.
                actionButton.setDisabled(foundAvatar == null);
            }
        });
    }
}
