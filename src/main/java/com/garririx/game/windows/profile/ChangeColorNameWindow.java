/*
 * Shows the player's selected avatar, facing down, in a 100x100 cell. openHandler creates the
 * tables and calls update, which builds a BaseAvatar from the skin returned by
 * AvatarManager.getAvatarSkin.
 */
package com.garririx.game.windows.profile;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.AvatarManager;
import com.garririx.game.maps.entity.Skin;
import com.garririx.game.maps.entity.BaseAvatar;
import com.garririx.game.windows.DefaultWindow;

public class ChangeColorNameWindow extends DefaultWindow {
    private Table main;
    private Table character;

    public ChangeColorNameWindow() {
        super("Скины");
    }

    @Override
    public void openHandler() {
        Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.GRAY.cpy());
        pixmap.fillRectangle(0, 0, 32, 32);
        TextureRegion background = new TextureRegion(new Texture(pixmap));
        background.getTexture().dispose();
        pixmap.dispose();

        main = new Table();
        character = new Table();

        AvatarData data = model.player.selectedAvatar;

        update(data);

        main.add(character);
        Table container = new Table();

        getContentTable().add(main).grow();
    }

    /**
     * Clears the character table first, so calling this again with new data replaces the avatar
     * instead of stacking a second one.
     */
    private void update(AvatarData data) {
        character.clear();
        AvatarManager avatarManager = new AvatarManager();
        Skin avatarSkin = AvatarManager.getAvatarSkin(data);

        // The anonymous subclass calls walkDown after each updateData, so the avatar keeps its
        // downward pose whenever its data refreshes.
        BaseAvatar ava = new BaseAvatar(data, avatarSkin) {
            @Override
            public void updateData() {
                super.updateData();
                skin.walkDown();
            }
        };
        character.add(ava).pad(20, 36, 0, 10).size(100, 100);
        character.setSize(100, 100);
    }
}
