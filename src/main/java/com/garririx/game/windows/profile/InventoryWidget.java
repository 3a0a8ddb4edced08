/*
 * Builds the profile inventory grid, which holds one clickable icon per boost, artefact, unit
 * technology, time warp, treasure map, shield or skin. Each add method looks up static type data
 * in Storage where needed, picks an atlas region from the shared profile atlas and builds the
 * popup text once. It attaches a click listener that opens an info or purchase window through
 * WindowManager, then queues the actor in items. show() then lays the queued actors into rows of
 * three slots, so every add call must come before show() for the icon to appear.
 */
package com.garririx.game.windows.profile;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarItem;
import com.garririx.domain.avatar.ShieldData;
import com.garririx.domain.avatar.TimeWarpData;
import com.garririx.domain.avatar.TreasureData;
import com.garririx.domain.avatar.UnitTechData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.storage.Storage;
import com.garririx.storage.avatar.ArtefactType;

import java.util.concurrent.TimeUnit;

import packet.Static;

public class InventoryWidget extends Table {
    private final Assets assets = Assets.getInstance();
    private final Storage storage = Storage.getInstance();
    private final Model model = Model.getInstance();
    private final WindowManager windowManager = WindowManager.getInstance();

    /**
     * Icons waiting for show(); their index here is their slot position in the grid.
     */
    private final Array<Actor> items = new Array<>();
    private TextureAtlas atlas = (TextureAtlas) assets.get("ui/profile.atlas");

    public InventoryWidget() {
    }

    public void addItem(final AvatarItem item) {
        Static.StaticItemType statItem = storage.itemType.get(item.itemTypeId);

        // The region name is the lowercased type code plus "_icon", so a code "ABC" looks up
        // "abc_icon".
        final Actor image = new Image(atlas.findRegion(statItem.getCode().toLowerCase() + "_icon"));

        // The text is captured when the item is added, so the end time shown is fixed at that
        // moment and is not refreshed when the popup opens.
        final String text = statItem.getDescription() + "\n" + "Действует до " + TimeUtils.convertTime(item.effectEndTime);

        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WarningWindow windowItem = new WarningWindow(
                        WarningWindow.Type.INFO, "Бустер", text, "Закрыть");
                // The second argument is passed to every popup in this widget when it opens
                // through WindowManager.
                windowManager.open(windowItem, true);
            }
        });

        items.add(image);
    }

    public void addItem(final ArtefactData artefact) {
        ArtefactType type = artefact.getType();
        // Starts as dead_ray_icon, so a code that matches no case below keeps that icon.
        String imageName = "dead_ray_icon";

        switch (type.code) {
            case "dead_ray":
                imageName = "dead_ray_icon";
                break;
            case "double_power":
                imageName = "double_power_icon";
                break;
            case "dynamic_shield":
                imageName = "dynamic_shield_icon";
                break;
            case "heal":
                imageName = "heal_icon";
                break;
        }

        final Actor image = new Image(atlas.findRegion(imageName));

        // The localized format string receives the type description and the number of artefacts
        // held.
        final String text = model.lang.format("window.profile.artifact_count", type.description, artefact.count);

        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WarningWindow windowItem = new WarningWindow(
                        WarningWindow.Type.INFO, "Артефакт", text, "Закрыть");
                windowManager.open(windowItem, true);
            }
        });

        items.add(image);
    }

    public void addItem(final UnitTechData techData) {
        Static.StaticUnitTech tech = storage.techType.get(techData.unitTechTypeId);

        // Damage is the default; armor is tested before health, so a tech with both armor and
        // health bonuses shows only the armor line and defence icon.
        String imageName = "attack_icon";
        String result = "урон +" + tech.getDamage();

        if (tech.getArmor() > 0) {
            imageName = "defence_icon";
            result = "броню +" + tech.getArmor();
        } else if (tech.getHealth() > 0) {
            imageName = "health_icon";
            result = "здоровье +" + tech.getHealth();
        }

        final Actor image = new Image(atlas.findRegion(imageName));

        final String text = "Технология улучшающая " + result;

        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WarningWindow windowItem = new WarningWindow(
                        WarningWindow.Type.INFO, "Технология", text, "Закрыть");
                windowManager.open(windowItem, true);
            }
        });

        items.add(image);
    }

    public void addItem(final TimeWarpData timeWarpData) {
        Static.StaticTimeWarpType type = storage.timeWarp.get(timeWarpData.typeId);

        // The action time from the type is in hours and is converted to milliseconds before being
        // added to activationTime; for example, 2 hours adds 7,200,000.
        long endTime = timeWarpData.activationTime + TimeUnit.HOURS.toMillis(type.getTimeAction());

        // The sign of getSacle picks both the icon and the verb in the text below; a negative
        // value such as -20 gives "time_war_s" and prints "20%" via Math.abs.
        String imageName = (type.getSacle() < 0) ? "time_war_s" : "time_warp_f";

        final Actor image = new Image(atlas.findRegion(imageName));

        String scale = "Искривитель времени на " + Math.abs(type.getSacle()) + "% " + ((type.getSacle() < 0) ? "увеличивает" : "уменьшает") + " время строительства юнитов." +
                " Действует до " + TimeUtils.convertTime(endTime);

        final String text = scale;

        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WarningWindow windowItem = new WarningWindow(
                        WarningWindow.Type.INFO, "Искривитель времени", text, "Закрыть");
                windowManager.open(windowItem, true);
            }
        });

        items.add(image);
    }

    public void addItem(TreasureData data) {
        final Actor image = new Image(atlas.findRegion("treasure_icon"));

        // The zone is looked up by id to print its position number in the text.
        final String text = "Клад зарыт на " + storage.zone.get(data.zoneId).getPosition() + " зоне планеты Мауро";

        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WarningWindow windowItem = new WarningWindow(
                        WarningWindow.Type.INFO, "Карта", text, "Закрыть");
                windowManager.open(windowItem, true);
            }
        });

        items.add(image);
    }

    public void addShield(final ShieldData data) {
        final Actor image = new Image(atlas.findRegion("shield_icon"));

        final Static.StaticShieldType type = storage.shieldType.get(data.typeId);

        // The shield end time is activationTime plus the type's action hours in milliseconds,
        // formatted by TimeUtils.
        final String text = String.format("Щит действует до %s",
                TimeUtils.convertTime(data.activationTime + TimeUnit.HOURS.toMillis(type.getTimeAction())));

        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WarningWindow windowItem = new WarningWindow(
                        WarningWindow.Type.INFO, "Щит", text, "Закрыть");
                windowManager.open(windowItem, true);
            }
        });

        items.add(image);
    }

    public void addSkin(final Static.StaticSkin skin) {
        // Wrapped in a Stack, and unlike the other items, a click opens a purchase window for the
        // skin rather than an info popup.
        Stack stack = new Stack();
        stack.add(new Image(atlas.findRegion(skin.getTag() + "_item")));

        stack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                windowManager.open(new BuyAvatarSkinWindow(skin), true);
            }
        });

        items.add(stack);
    }

    public void show() {
        // The grid always shows at least 15 slots, which is five rows of three.
        int slotsCount = 15;

        // Rounds the item count up to a whole row of three; for example, 16 items give ceil(5.33)
        // = 6 rows, which is 18 slots and above the minimum, while 4 items give 6 slots and the
        // minimum of 15 wins.
        int needSlots = (int) Math.ceil(items.size / 3f) * 3;

        slotsCount = Math.max(slotsCount, needSlots);

        for (int i = 0; i < slotsCount; i++) {
            Stack stack = new Stack();
            stack.add(new Image(atlas.findRegion("empty_slot")));

            // Each slot draws the empty-slot frame, and the item, when there is one for this
            // index, is stacked above it inside a Container.
            if (i < items.size)
                stack.add(new Container<Actor>(items.get(i)));

            Cell cell = add(stack).space(6f);

            // Ends the row after every third cell, at i = 2, 5, 8 and so on.
            if ((i + 1) % 3 == 0) cell.row();
        }
    }

}
