/*
 * Window listing the planets returned for the selected avatar as a horizontal strip of
 * PlanetWidget cards inside a scroll pane. The strip is rebuilt from storage each time the window
 * opens.
 */
package com.garririx.game.windows.portal;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

public class PortalWindow extends DefaultWindow {

    private Model model = Model.getInstance();
    private static final Storage storage = Storage.getInstance();

    private Table content;
    private ScrollPane scrollPane;

    public PortalWindow() {
        // Passes a 700 by 300 size to the base window.
        super(700, 300);
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.portal"));

        content = new Table();
        content.defaults().space(10);

        AvatarData avatarData = model.player.selectedAvatar;

        // Planets come in the order the storage sort returns for this avatar.
        for (PlanetData data : storage.planet.getAllWithSort(avatarData)) {
            PlanetWidget widget = new PlanetWidget(this, data);
            // No row() call, so every card lands in one row and the pane scrolls sideways.
            content.add(widget).expand().left();
        }

        scrollPane = new ScrollPane(content);
        // Starts the strip at its left edge.
        scrollPane.setScrollX(0);

        getContentTable().add(scrollPane).expand().left().padLeft(10).padRight(10);
    }
}
