/*
 * Splits building tasks into defence and invade lists by comparing each building's faction with
 * the selected avatar's faction, then shows the two lists under tabs that swap what one shared
 * scroll pane displays. A tab is added only when its list is non-empty. The pane starts on the
 * defence widget if there is one, else on the invade widget. The click listeners read the
 * scrollPane and widget fields when a click happens, so those fields must be set before input
 * arrives; the constructor sets them before it returns.
 */
package com.garririx.game.windows.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;

import java.util.ArrayList;
import java.util.List;

import packet.Guild;

public class GateTasksWidget extends Table {
    private final Assets assets = Assets.getInstance();
    private final Storage storage = Storage.getInstance();
    private final Model model = Model.getInstance();

    /**
     * Holds both tabs so that at most one is checked at a time; the group keeps at least one
     * checked and checks the first button added to it.
     */
    private ButtonGroup<ImageTextButton> tabs = new ButtonGroup<>();
    private ScrollPane scrollPane;
    private TasksBuildingWidget defenceWidget;
    private TasksBuildingWidget invadeWidget;

    /**
     * Captured once at construction; this avatar's faction decides the defence/invade split below.
     */
    private AvatarData avatar = model.player.selectedAvatar;

    public GateTasksWidget(List<Guild.TaskBuildingInfoDto> list) {
        TextureAtlas atlas = assets.get("ui/common.atlas");
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.up = assets.getNinePatchDrawable(atlas, "defence_tab_up", 36, 6, 2, 2);
        style.checked = assets.getNinePatchDrawable(atlas, "defence_tab_down", 36, 6, 2, 2);
        style.checkedFontColor = Color.valueOf("#F0E9CF");
        // Checked text at alpha 0.9 against unchecked text at 0.4 dims the label of the inactive
        // tab.
        style.checkedFontColor.a = 0.9f;
        style.font = assets.getFont().arialBold14;
        style.fontColor = Color.valueOf("#F0E9CF");
        style.fontColor.a = 0.4f;
        ImageTextButton tabDefence = new ImageTextButton("Оборона", style);
        tabDefence.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                scrollPane.setActor(defenceWidget);
            }
        });
        // Copies the defence style so that font and colours are shared and only the tab drawables
        // differ.
        ImageTextButton.ImageTextButtonStyle invadeStyle = new ImageTextButton.ImageTextButtonStyle(style);
        invadeStyle.up = assets.getNinePatchDrawable(atlas, "invade_tab_up", 36, 6, 2, 2);
        invadeStyle.checked = assets.getNinePatchDrawable(atlas, "invade_tab_down", 36, 6, 2, 2);
        ImageTextButton tabInvade = new ImageTextButton("Захват", invadeStyle);
        tabInvade.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                scrollPane.setActor(invadeWidget);
            }
        });
        // Adding tabDefence first makes the ButtonGroup check it by default.
        tabs.add(tabDefence);
        tabs.add(tabInvade);

        // buildings of the avatar's own faction are defended, all others are invaded
        List<Guild.TaskBuildingInfoDto> defence = new ArrayList<>();
        List<Guild.TaskBuildingInfoDto> invade = new ArrayList<>();
        for (Guild.TaskBuildingInfoDto dto : list) {
            // Every dto's building id must resolve in storage.building for this comparison to
            // work.
            if (storage.building.get(dto.getBuildingId()).getFactionId() == avatar.fractionId) {
                defence.add(dto);
            } else {
                invade.add(dto);
            }
        }
        Group tabsGroup = new HorizontalGroup();
        if (!defence.isEmpty()) {
            tabsGroup.addActor(tabDefence);
            defenceWidget = new TasksBuildingWidget(defence);
        }
        if (!invade.isEmpty()) {
            tabsGroup.addActor(tabInvade);
            invadeWidget = new TasksBuildingWidget(invade);
            // Without this, the hidden defence tab would stay checked while the pane shows invade
            // content; for example, a list holding only other-faction buildings leaves
            // defenceWidget null, so tabInvade is checked here.
            if (defenceWidget == null) {
                tabInvade.setChecked(true);
            }
        }

        add(tabsGroup).expandX().left().padLeft(2).row();
        // Prefers the defence list at start; the same pane is reused afterwards, and tab clicks
        // swap its content with setActor.
        scrollPane = new ScrollPane((defenceWidget != null) ? defenceWidget : invadeWidget);
        // The Container pins the pane to the top of the 320-high cell and draws the background
        // behind it.
        Container<ScrollPane> container = new Container<>(scrollPane);
        container.top();
        container.setBackground(
                assets.getNinePatchDrawable(atlas, "element_back", 4, 4, 4, 4)
        );
        add(container).height(320);
    }
}
