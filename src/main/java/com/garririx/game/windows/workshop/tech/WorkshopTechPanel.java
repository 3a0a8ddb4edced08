/*
 * Shows the tech shop split by unit type and by parameter: a row of unit tabs above a content area
 * holding one WorkshopTechView. All views are built up front into a two-level map, from unit type
 * id to parameter index to view. updateView then only swaps which view sits in currentView, based
 * on currentUnitType and currentParameter. Tab clicks change the unit type, setParameterType
 * changes the parameter, and update refreshes ownership status in every view.
 */
package com.garririx.game.windows.workshop.tech;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.garririx.storage.unit.UnitTypeData;

import java.util.List;

import packet.Static;

public class WorkshopTechPanel extends Table {

    private final static Storage storage = Storage.getInstance();
    private final static Assets assets = Assets.getInstance();

    private final Table currentView;
    private final Table unitTabs;
    /**
     * The outer key is a unit type id, with 0 for techs on all units; the inner key is the
     * parameter index, 0 to 2.
     */
    private final ObjectMap<Long, ObjectMap<Integer, WorkshopTechView>> viewByUnitType = new ObjectMap<Long, ObjectMap<Integer, WorkshopTechView>>();

    private long currentUnitType = 0;
    private int currentParameter = 0;
    private ButtonGroup<WorkshopUnitTab> buttons;

    public WorkshopTechPanel() {
        defaults().space(10f);

        TextureAtlas atlas = assets.getWindowAtlas();

        currentView = new Table();
        currentView.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 10, 10, 6, 6));
        currentView.pad(6f);

        // Every stored unit type gets its views, so an id carried by a tab has an entry for
        // updateView when it matches a stored type.
        for (UnitTypeData unitTypeData : new com.badlogic.gdx.utils.Array.ArrayIterable<>(storage.unitType.getAll())) {
            createView(unitTypeData.id);
        }

        // Unit type 0 stands for techs that apply to all units
        createView(0);

        unitTabs = new Table();
        unitTabs.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 10, 10, 6, 6));
        unitTabs.pad(6f);
        unitTabs.defaults().grow().width(72f).space(20f);

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The target is the tab itself because its content is not touchable. createBtn
                // always stores a Long, so this cast holds.
                currentUnitType = (Long) event.getTarget().getUserObject();
                updateView();
            }
        };

        // With the group's defaults only one tab stays checked at a time, and WorkshopUnitTab
        // draws that tab tinted.
        buttons = new ButtonGroup<WorkshopUnitTab>();

        WorkshopUnitTab btn = createBtn("all");
        btn.addListener(clickListener);
        unitTabs.add(btn);
        buttons.add(btn);

        btn = createBtn("hamer");
        btn.addListener(clickListener);
        unitTabs.add(btn);
        buttons.add(btn);

        btn = createBtn("farn");
        btn.addListener(clickListener);
        unitTabs.add(btn);
        buttons.add(btn);

        btn = createBtn("havy");
        btn.addListener(clickListener);
        unitTabs.add(btn);
        buttons.add(btn);

        add(unitTabs).expandX().row();
        add(currentView).growX();

        updateView();
    }

    private WorkshopUnitTab createBtn(String unitTab) {
        WorkshopUnitTab tab = new WorkshopUnitTab(unitTab, Color.WHITE);
        UnitTypeData unitType = storage.unitType.getUnitTypeByCode(unitTab);
        // A code with no matching unit type, such as "all", maps to 0. The 0L literal keeps the
        // user object a Long for the click handler's cast.
        tab.setUserObject((unitType != null) ? unitType.id : 0L);

        return tab;
    }

    private void createView(long unitType) {
        ObjectMap<Integer, WorkshopTechView> viewByParam = new ObjectMap<Integer, WorkshopTechView>();
        viewByUnitType.put(unitType, viewByParam);

        // Views are keyed by 0-based index, storage expects 1-based parameter types
        for (int param = 0; param < 3; param++) {
            List<Static.StaticUnitTech> avails = storage.techType.getAvailTechList(unitType, param + 1);
            WorkshopTechView techView = new WorkshopTechView(avails);
            viewByParam.put(param, techView);
        }
    }

    public void setParameterType(int param) {
        // Skipping an unchanged value avoids clearing and re-adding the same view.
        if (param == currentParameter) return;

        currentParameter = param;

        updateView();
    }

    public void update() {
        // Hidden views are refreshed too, so switching tab or parameter shows current ownership
        // without another update.
        for (ObjectMap.Entry<Long, ObjectMap<Integer, WorkshopTechView>> entry : viewByUnitType) {
            for (ObjectMap.Entry<Integer, WorkshopTechView> view : entry.value) {
                view.value.update();
            }
        }
    }

    public void updateView() {
        // Views are reused, and clear only detaches the previous one. The lookups assume
        // createView registered currentUnitType and that currentParameter is 0 to 2.
        currentView.clear();

        ObjectMap<Integer, WorkshopTechView> viewByParam = viewByUnitType.get(currentUnitType);
        WorkshopTechView techView = viewByParam.get(currentParameter);
        currentView.add(techView).growX();
    }
}
