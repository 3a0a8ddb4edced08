/*
 * Shows a Bank button above a balance line with a crystal icon. The button uses a FreeType font
 * generated here, which this block owns and releases in dispose, and a click opens a BankWindow.
 * update rewrites the balance from the player's crystals and repacks the table to fit the new
 * text.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.bank.BankWindow;

public class BankBlock extends Table implements Disposable {

    private Assets assets = Assets.getInstance();
    private Label label;
    private BitmapFont font;
    private Model model = Model.getInstance();

    public BankBlock(TextureAtlas menuAtlas) {

        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 16;
        parameter.hinting = FreeTypeFontGenerator.Hinting.None;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.borderStraight = true;
        parameter.borderColor = Color.GRAY;
        parameter.borderGamma = 2.1f;
        parameter.borderWidth = 0.4f;
        // Only these glyphs are generated, so the button label can show only these letters.
        parameter.characters = "BankБанк";

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/arialbd.ttf"));
        font = generator.generateFont(parameter);
        // The generator is needed only to build the font and is freed at once. The font itself
        // lives until dispose.
        generator.dispose();

        TextButton.TextButtonStyle bankBttnStyle = new TextButton.TextButtonStyle();
        bankBttnStyle.up = assets.getNinePatchDrawable(menuAtlas, "bank_btn_up", 5, 22, 5, 5);
        bankBttnStyle.down = assets.getNinePatchDrawable(menuAtlas, "bank_btn_down", 5, 22, 5, 5);
        bankBttnStyle.font = this.font;
        bankBttnStyle.fontColor = Color.WHITE;

        TextButton button = new TextButton(model.lang.get("menu.bank"), bankBttnStyle);
        // The button spans both columns of the row below, which holds the balance label and the
        // icon.
        add(button).width(120).colspan(2).row();
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WindowManager.getInstance().open(new BankWindow(), true);
            }
        });

        Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arial16, Color.WHITE);

        // Placeholder text; update replaces it before the constructor returns.
        label = new Label("Current balance: ", style);
        add(label).padRight(4);

        TextureAtlas atlas = (TextureAtlas) assets.get("ui/common.atlas");
        Image icon = new Image(atlas.findRegion("crystal_icon"));
        icon.setScale(0.8f);
        add(icon).padBottom(2);

        update();
    }

    @Override
    public void dispose() {
        font.dispose();
    }

    public void update() {
        // The count is appended straight after the translated prefix, for example the prefix
        // followed by 250 for 250 crystals. pack then resizes the table to the new label width.
        label.setText(model.lang.get("menu.balance") + model.player.crystals);
        pack();
    }
}
