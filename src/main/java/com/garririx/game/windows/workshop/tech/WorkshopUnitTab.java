/*
 * A category button for the workshop's unit tabs. It shows a unit icon for the codes hamer, farn
 * and havy, and a wrapped all-units label for any other code. Its draw swaps in a tint shader
 * while the button is checked, so the selected tab in the group stands out.
 */
package com.garririx.game.windows.workshop.tech;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class WorkshopUnitTab extends Button {

    private static Assets assets = Assets.getInstance();
    /**
     * The atlas is looked up once, when the class is initialised, and shared by every tab.
     */
    private static TextureAtlas atlas = (TextureAtlas) assets.get("ui/workshop.atlas");
    private static Model model = Model.getInstance();

    private ShaderProgram shader;

    public WorkshopUnitTab(String icon, Color color) {
        shader = (ShaderProgram) assets.get("tint_shader");

        ButtonStyle style = new ButtonStyle();
        style.up = assets.getNinePatchDrawable(atlas, "category_slot_bg", 4, 4, 4, 4);

        setStyle(style);

        Image btnIcon = null;

        TextureAtlas.AtlasRegion region = null;
        // Each branch adds exactly one actor, so getChild(0) below refers to that icon or label.
        switch (icon) {
            case "hamer":
                region = atlas.findRegion("unit_hamer_icon");
                break;
            case "farn":
                region = atlas.findRegion("unit_farn_icon");
                break;
            case "havy":
                region = atlas.findRegion("unit_havy_icon");
                break;
            default:
                Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
                Label btnLabel = new Label(model.lang.get("window.workshop.all_units"), labelStyle);
                btnLabel.setWrap(true);
                btnLabel.setAlignment(Align.center);
                add(btnLabel).width(60f).expand();
                break;
        }

        if (region != null) {
            btnIcon = new Image(region);
            add(btnIcon).expand().top().padTop(4f).row();
        }

        // Let clicks reach the button itself rather than its content
        getChild(0).setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Checked tab is drawn tinted
        if (isChecked()) {
            batch.setShader(shader);
            shader.setUniformf("u_color", Color.LIGHT_GRAY);
        }

        super.draw(batch, parentAlpha);

        // Resetting to the default shader after every draw keeps the tint from carrying over to
        // actors drawn later with the same batch.
        batch.setShader(null);
    }
}
