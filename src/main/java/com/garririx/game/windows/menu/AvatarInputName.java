/*
 * Builds the avatar creation form: a name label and field, a wrapped hint, and a Create button.
 * Clicking the button runs the checks in its listener. If all of them pass, it asks Commander to
 * create an avatar with the typed name and the fractionId given through setFractionId. Each failed
 * check opens an error window through showError instead.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.NameUtils;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.badlogic.gdx.utils.Align;

public class AvatarInputName extends Table {

    private Model model = Model.getInstance();
    /**
     * Faction sent with the create request. It is null until setFractionId is called and is passed
     * on as it is.
     */
    private Long fractionId;

    /**
     * The atlas argument supplies only the button textures. The field textures come from the
     * shared common atlas loaded through Assets.
     */
    public AvatarInputName(TextureAtlas assets) {

        Assets resources = Assets.getInstance();

        defaults().pad(4);

        // Name text
        Label.LabelStyle nameStyle = new Label.LabelStyle();
        nameStyle.font = resources.getFont().arialBold16;

        Label name = new Label(model.lang.get("menu.avatar.name"), nameStyle);
        add(name).padRight(4);

        // Name input field
        TextureAtlas uiAtlas = (TextureAtlas) resources.get("ui/common.atlas");

        TextField.TextFieldStyle inputStyle = new TextField.TextFieldStyle();
        inputStyle.cursor = Component.getNinePatchDrawable(uiAtlas, "cursor", 1, 1, 1, 1).tint(Color.BLACK);
        inputStyle.selection = Component.getNinePatchDrawable(uiAtlas, "text-field-selection", 1, 1, 1, 1).tint(Color.BLACK);
        inputStyle.font = resources.getFont().arialBold16;
        inputStyle.fontColor = Color.valueOf("#15344A");
        inputStyle.background = Component.getNinePatchDrawable(uiAtlas, "text-field-background", 1, 1, 1, 1);

        final TextField input = new TextField("", inputStyle);
        // Caps input at 9 characters, so together with the minimum check below an accepted name
        // has 3 to 9 characters.
        input.setMaxLength(9);
        add(input).row();

        // Name hint text
        Label.LabelStyle hintStyle = new Label.LabelStyle();
        hintStyle.font = resources.getFont().arial12;
        hintStyle.fontColor = Color.valueOf("#C6C6C6");

        Label hint = new Label(model.lang.get("avatar.name.hint"), hintStyle);
        hint.setAlignment(Align.center);
        hint.setWrap(true);
        // The hint spans both columns and wraps within 302 pixels, centered under the label and
        // the field.
        add(hint).colspan(2).center().width(302).row();

        // "Create" button
        TextButton.TextButtonStyle createBtnStyle = new TextButton.TextButtonStyle();
        createBtnStyle.up = new TextureRegionDrawable(assets.findRegion("registration_btn_up"));
        createBtnStyle.over = new TextureRegionDrawable(assets.findRegion("registration_btn_over"));
        createBtnStyle.down = new TextureRegionDrawable(assets.findRegion("registration_btn_down"));
        createBtnStyle.disabled = new TextureRegionDrawable(assets.findRegion("registration_btn_disable"));
        createBtnStyle.font = resources.getFont().arialBold16;

        TextButton createBtn = new TextButton("Создать", createBtnStyle);
        createBtn.getLabelCell().padBottom(12);
        add(createBtn).colspan(2).center();
        // Added as a capture listener, so the click is handled while the event travels down to the
        // button, before the button's own listeners run.
        createBtn.addCaptureListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The checks run in order and show only the first failure: avatar limit reached
                // (availNumAvatars and avatars.size both 5), then no free slot, then name length,
                // then NameUtils validation.
                if ((model.player.availNumAvatars == 5) && (model.player.avatars.size == 5)) {
                    showError(model.lang.get("menu.avatar.limit"));
                } else if (model.player.availNumAvatars == model.player.avatars.size) {
                    showError(model.lang.get("menu.avatar.need_slot"));
                } else if (input.getText().length() < 3) {
                    // Length counts raw characters, so "ab" is rejected here and a 3-character
                    // name goes on to NameUtils.
                    showError(model.lang.get("menu.avatar.name_length"));
                } else if (!NameUtils.validateName(input.getText())) {
                    showError(model.lang.get("avatar.name.error"));
                } else {
                    Commander.getInstance().CreateAvatar(input.getText(), fractionId);
                }
            }
        });
    }

    public void setFractionId(Long fractionId) {
        this.fractionId = fractionId;
    }

    /**
     * Opens an error-type WarningWindow with the translated error title and a single OK button. It
     * is public, so other code can reuse it.
     */
    public void showError(String message) {
        WindowManager.getInstance().open(new WarningWindow(WarningWindow.Type.ERROR,
                model.lang.get("window.error"),
                message,
                model.lang.get("window.confirm.ok")));
    }
}
