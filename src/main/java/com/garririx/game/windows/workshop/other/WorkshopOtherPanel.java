/*
 * Wraps a single WorkshopOtherView in a padded container with a nine-patch background. The
 * container is added at a fixed 360 by 381 size, so the list scrolls inside that box.
 */
package com.garririx.game.windows.workshop.other;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.game.utils.Assets;

public class WorkshopOtherPanel extends Table {
    private final static Assets assets = Assets.getInstance();
    private final Table currentView;

    public WorkshopOtherPanel() {
        defaults().space(10);

        final TextureAtlas atlas = assets.getWindowAtlas();

        currentView = new Table();
        currentView.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 10, 10, 6, 6));
        currentView.pad(6);
        currentView.add(new WorkshopOtherView()).expand().fillX().top();
        add(currentView).size(360, 381);
    }
}
