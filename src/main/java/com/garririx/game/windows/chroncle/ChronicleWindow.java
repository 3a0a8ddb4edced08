/*
 * When openHandler runs, lists the selected avatar's battle records with the newest first, one
 * ChronicleWidget per row. The list sits in a scroll pane inside a fixed-height container with a
 * nine-patch background. When there are no records, a localized placeholder label takes the place
 * of the rows.
 */
package com.garririx.game.windows.chroncle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.storage.Storage;

import java.util.Comparator;

import packet.Battle;

public class ChronicleWindow extends DefaultWindow {
    private Storage storage = Storage.getInstance();

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.chronicle"));
        final AvatarData onlineAvatar = model.player.selectedAvatar;

        Table listTable = new Table();
        listTable.defaults().space(6);

        // Builds a libGDX Array from the avatar's chronicles; the comparator then sorts this
        // Array.
        Array<Battle.BattleChronicleDto> linkedList = new Array<Battle.BattleChronicleDto>(onlineAvatar.chronicles);

        // newest battles first
        linkedList.sort(new Comparator<Battle.BattleChronicleDto>() {
            @Override
            public int compare(Battle.BattleChronicleDto o1, Battle.BattleChronicleDto o2) {
                // Returning 1 when o1 started earlier puts later start times first: starts 100 and
                // 200 sort as 200, 100, and equal times keep the comparison at 0.
                if(o1.getStartTime() < o2.getStartTime()) return 1;
                if(o1.getStartTime() > o2.getStartTime()) return -1;
                return 0;
            }
        });

        for(Battle.BattleChronicleDto battleChronicleDto : linkedList) {
            ChronicleWidget chronicleElement = new ChronicleWidget(assets, storage, battleChronicleDto);
            listTable.add(chronicleElement).expand().row();
        }

        // The placeholder only appears when the loop above added no widgets, and it is given a
        // fixed 300-unit cell.
        if(linkedList.isEmpty()){
            Label.LabelStyle color;
            Label emptyChronicleLabel =
                    new Label(model.lang.get("window.chronicle.empty"),
                            color = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF")));
                    emptyChronicleLabel.setAlignment(Align.center);
            listTable.add(emptyChronicleLabel).expand().size(300);
        }

        final TextureAtlas atlas = assets.get("ui/common.atlas");
        ScrollPane chronicleListScroll = new ScrollPane(listTable);
        Container<ScrollPane> chronicleListContainer =
                new Container<ScrollPane>(chronicleListScroll);

        // Keeps the scroll pane anchored to the top of the container when the list is shorter than
        // the container.
        chronicleListContainer.top();
        chronicleListContainer.setBackground(assets.getNinePatchDrawable(atlas, "element_back",4,4,4,4));

        // The height is fixed at 340, so longer histories scroll inside the pane instead of
        // growing the window.
        getContentTable().add(chronicleListContainer).pad(10).height(340).expand();
    }
}
