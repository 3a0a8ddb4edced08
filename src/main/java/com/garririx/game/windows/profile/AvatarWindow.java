/*
 * Builds the profile window for the player's selected avatar. openHandler caches the profile atlas
 * and the avatar, then fills the content table left to right: profile column, separator, stats
 * column, separator and inventory. It then adds four action buttons to the button table. Several
 * buttons only send a request through comander, and the window for it opens later, when
 * handleMessage receives the matching reply and parses its packet. Listeners for four command
 * codes are registered after the layout is built and are removed in closeHandler before the base
 * close runs.
 */
package com.garririx.game.windows.profile;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.AvatarItem;
import com.garririx.domain.avatar.TimeWarpData;
import com.garririx.domain.avatar.TreasureData;
import com.garririx.domain.avatar.UnitTechData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.TimeWarpWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.admin.AdminWindow;
import com.garririx.game.windows.chroncle.ChronicleWindow;
import com.garririx.game.windows.clan.ClanInvitationsWindow;
import com.garririx.game.windows.guild.TaskGuildWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.GuildStorage;
import com.garririx.storage.planet.PlanetData;

import java.util.concurrent.TimeUnit;

import packet.Clan;
import packet.Guild;
import packet.Static;
import packet.Transport;

/**
 * atlas, avatar and avatarName stay null until openHandler sets them, so every layout method
 * depends on openHandler calling it first.
 */
public class AvatarWindow extends DefaultWindow implements MessageListener {
    private final Storage storage = Storage.getInstance();
    private final WindowManager windowManager = WindowManager.getInstance();

    /**
     * nameColor is used for captions and names, and numColor for values; numColor is also the
     * location colour when the planet has no faction.
     */
    private final Color nameColor = Color.valueOf("#F0E9CF");
    private final Color numColor = Color.valueOf("#EFD774");

    private TextureAtlas atlas;
    private AvatarData avatar;
    private Label avatarName;

    /**
     * Adds one two-cell row to the table: a caption 120 wide on the left and a value 70 wide
     * aligned right, then ends the row. The value goes through String.valueOf, so numbers and
     * strings both work. padBottomFloat pads both cells; stats passes 8 only after the
     * to-next-level row, to leave a gap before the battle counts.
     */
    private void addStatField(Table table, String fieldKey, Object value, Color color, int padBottomFloat) {
        Label.LabelStyle nameStyle = new Label.LabelStyle(assets.getFont().arialBold14, nameColor);
        table.add(new Label(fieldKey, nameStyle)).width(120f).left().padBottom(padBottomFloat);
        Label.LabelStyle valueStyle = new Label.LabelStyle(assets.getFont().arialBold14, color);
        Label label = new Label(String.valueOf(value), valueStyle);
        label.setAlignment(Align.right);
        table.add(label).width(70f).right().padBottom(padBottomFloat).row();
    }

    /**
     * Each of the four buttons is a VerticalGroup holding an image button above a localized
     * caption, and each group is added with expand so the groups share the button row evenly.
     */
    private void bottomMenu() {
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial12, nameColor);

        //CHRONICLE BUTTON
        ImageButton.ImageButtonStyle chroBtnStyle = new ImageButton.ImageButtonStyle();
        chroBtnStyle.up = assets.getDrawable(atlas, "chronicle_btn");
        ImageButton chroBtn = new ImageButton(chroBtnStyle);

        Group btnGroup = new VerticalGroup();
        btnGroup.addActor(chroBtn);
        btnGroup.addActor(new Label(model.lang.get("window.profile.chronicles_btn"), labelStyle));

        getButtonTable().add(btnGroup)
                .expand();

        // Clicking only sends a request; ChronicleWindow opens when the BattleChronicles reply
        // reaches handleMessage.
        chroBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                comander.GetBattleChronicles();
            }
        });

        //CLAN BUTTON
        ImageButton.ImageButtonStyle clanBtnStyle = new ImageButton.ImageButtonStyle();
        clanBtnStyle.up = assets.getDrawable(atlas, "ap_btn");
        ImageButton clanBtn = new ImageButton(clanBtnStyle);
        // The previous group is already in the button table, so the variable can be reused for the
        // next button.
        btnGroup = new VerticalGroup();
        btnGroup.addActor(clanBtn);
        btnGroup.addActor(new Label(model.lang.get("window.profile.clan_btn"), labelStyle));

        getButtonTable().add(btnGroup)
                .expand();

        clanBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The invitation list window opens from handleMessage once the ClanInvitationList
                // reply arrives with its parsed packet.
                comander.GetClanInvitationList();
            }
        });

        //TASK BUTTON
        ImageButton.ImageButtonStyle tasksBtnStyle = new ImageButton.ImageButtonStyle();
        tasksBtnStyle.up = assets.getDrawable(atlas, "tasks_btn");
        ImageButton tasksBtn = new ImageButton(tasksBtnStyle);
        btnGroup = new VerticalGroup();
        btnGroup.addActor(tasksBtn);
        btnGroup.addActor(new Label(model.lang.get("window.profile.tasks_btn"), labelStyle));

        getButtonTable().add(btnGroup)
                .expand();

        tasksBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With a guild, the task list is requested from the server and shown when
                // GuildTaskList arrives; without one, TaskGuildWindow opens at once with no list.
                if(avatar.hasGuild()) {
                    comander.GetGuildTaskList();
                } else {
                    windowManager.open(new TaskGuildWindow(), true);
                }
            }
        });

        //TIME WARP BUTTON
        ImageButton.ImageButtonStyle timeWarpBtnStyle = new ImageButton.ImageButtonStyle();
        timeWarpBtnStyle.up = assets.getDrawable(atlas, "timewarp_btn");
        ImageButton timeWarpBtn = new ImageButton(timeWarpBtnStyle);
        btnGroup = new VerticalGroup();
        btnGroup.addActor(timeWarpBtn);
        btnGroup.addActor(new Label(model.lang.get("window.profile.time_warp_btn"), labelStyle));

        getButtonTable().add(btnGroup)
                .expand();

        // The type is looked up once under the key "acceleration" while the menu is built, and the
        // listener captures it. Every click opens TimeWarpWindow with that same type and the
        // avatar's id.
        final Static.StaticTimeWarpType timeWarpType = storage.timeWarp.get("acceleration");
        timeWarpBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                windowManager.open(new TimeWarpWindow(timeWarpType, avatar.id), true);
            }
        });

        getButtonTable().padBottom(6f);
    }

    /**
     * Feeds InventoryWidget in a fixed order before show(): skins, unit techs, artefacts, the
     * active time warp, the shield, the treasure and the timed items. It then wraps the widget in
     * a scroll pane inside a cell 250 high.
     */
    private void inventory() {
        InventoryWidget inventoryWidget = new InventoryWidget();

        // A skin tied to a faction is offered only when that faction equals the avatar's
        // fractionId, and a skin with no faction is offered to everyone.
        for(Static.StaticSkin skin : storage.skins.getSkins()) {
            if(skin.hasFractionId()) {
                if(avatar.fractionId == skin.getFractionId()) {
                    inventoryWidget.addSkin(skin);
                }
            } else {
                inventoryWidget.addSkin(skin);
            }
        }

        // Each skin id the avatar owns is looked up in storage and added as well.
        for(long skinId : avatar.skins) inventoryWidget.addSkin(storage.skins.get(skinId));

        Array<UnitTechData> unitTechs = avatar.unitTechs;
        if(unitTechs.size > 0)
            for(UnitTechData unitTechData : unitTechs)
                inventoryWidget.addItem(unitTechData);

        Array<ArtefactData> artefacts = avatar.artefacts;

        if(artefacts.size > 0) {
            for(ArtefactData artefactData : artefacts) inventoryWidget.addItem(artefactData);
        }

        // getActiveTimeWarp returns null when no warp is running, and nothing is added then.
        TimeWarpData timeWarpData = avatar.getActiveTimeWarp();
        if(timeWarpData != null) inventoryWidget.addItem(timeWarpData);

        // The shield is listed only when it is not bound to a battle (battleId 0) and is still
        // active at server time. Its duration is the type's time action in hours converted to
        // milliseconds; for example, 24 gives 86,400,000 ms.
        if(avatar.hasShield() && avatar.shieldData.battleId == 0L) {
            Static.StaticShieldType shieldType = storage.shieldType.get(avatar.shieldData.typeId);
            if(avatar.shieldData.isActive(model.getServerTime(), TimeUnit.HOURS.toMillis(shieldType.getTimeAction())))
                inventoryWidget.addShield(avatar.shieldData);
        }

        TreasureData treasureData = avatar.treasureData;
        if(treasureData != null) inventoryWidget.addItem(treasureData);

        // An item is listed only while the server time is strictly before its effectEndTime, so an
        // item whose end time equals the current time is left out.
        for(AvatarItem avatarItem : avatar.items.values()) if(model.getServerTime() < avatarItem.effectEndTime) inventoryWidget.addItem(avatarItem);

        inventoryWidget.show();

        ScrollPane scrollPane = new ScrollPane(inventoryWidget);

        Label.LabelStyle nameStyle = new Label.LabelStyle(assets.getFont().arialBold14, nameColor);
        Label label = new Label(model.lang.get("window.profile.inventory"), nameStyle);
        label.setAlignment(Align.left);

        Table inventoryTable = new Table();
        inventoryTable.add(label).expandX().left().padBottom(6f).row();
        inventoryTable.add(scrollPane).padTop(6f).left();

        // The fixed height keeps the inventory column from stretching the window; content beyond
        // it scrolls in the pane.
        getContentTable().add(inventoryTable).height(250f).top().left().padRight(4f);
    }

    /**
     * Builds the left column: the name with its rename button, the skin icon, optional clan and
     * guild rows, and the change-fraction button, all in one 140-wide table.
     */
    private void profile() {
        storage.faction.get(avatar.fractionId);

        Label.LabelStyle nameStyle = new Label.LabelStyle(assets.getFont().arialBold16, nameColor);
        // avatarName is kept as a field so an AvatarUpdate message can change its text without
        // rebuilding the column.
        avatarName = new Label(avatar.name.toUpperCase(), nameStyle);

        Table contTable = new Table();
        contTable.defaults().space(6f);

        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = assets.getDrawable(atlas, "change_name_btn_up");
        btnStyle.down = assets.getDrawable(atlas, "change_name_btn_up");

        ImageButton changeNameBtn = new ImageButton(btnStyle);

        Table nameTable = new Table();
        nameTable.add(avatarName).padRight(6f);
        nameTable.add(changeNameBtn);
        // The whole name table is made touchable and carries the listener, so clicking either the
        // name or the small button opens ChangeNameWindow.
        nameTable.setTouchable(Touchable.enabled);

        nameTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                windowManager.open(new ChangeNameWindow(), true);
            }
        });

        contTable.add(nameTable).padLeft(14f).row();

        Static.StaticSkin staticSkin = Storage.getInstance().skins.getOrStd(avatar.skinId, avatar.fractionId);
        // The icon drawable name is the skin tag plus a suffix; for example, tag "scout" gives
        // "scout_round_icon".
        String iconName = staticSkin.getTag() + "_round_icon";

        Image icon = new Image(assets.getDrawable(atlas, iconName));

        // The listener is attached only for admin avatars; for everyone else the icon does nothing
        // when clicked.
        if(avatar.isAdmin()) {
            icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    windowManager.open(new AdminWindow(), true);
                }
            });
        }

        contTable.add(icon).expandX().row();

        // The clan row appears only for a positive clanId and shows the clan tag aligned right.
        if(avatar.clanId > 0) {
            Label.LabelStyle infoStyle = new Label.LabelStyle(assets.getFont().arialBold14, nameColor);
            Label label = new Label(model.lang.get("window.profile.clan"), infoStyle);
            label.setAlignment(Align.left);

            Label.LabelStyle valueStyle = new Label.LabelStyle(assets.getFont().arialBold14, numColor);
            Label label2 = new Label(avatar.clanTag, valueStyle);
            label2.setAlignment(Align.right);

            Table table = new Table();
            table.add(label).expandX().left();
            table.add(label2);

            contTable.add(table).expandX().fillX().row();
        }

        if(avatar.hasGuild()) {
            Static.StaticGuild guild = storage.guild.getGuild(avatar.guildId);

            // The rank picks a frame index into the "guild_icon" regions of the entity atlas. The
            // Linear filter is set on the region's whole texture so the icon, scaled to 0.9, is
            // sampled smoothly.
            int frame = GuildStorage.getGuildRankFrame(storage.guildRanks.get(avatar.guildRankId));

            TextureRegion iconReg = assets.extractRegions((TextureAtlas) assets.get("entity/entity_elements.atlas"), "guild_icon").get(frame);
            iconReg.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            Image avatarIconGuild = new Image(iconReg);
            avatarIconGuild.setScale(0.9f);

            Label guildLabel = new Label(guild.getName(), new Label.LabelStyle(assets.getFont().arialBold14, numColor));

            Table contItem = new Table();
            contItem.add(guildLabel).expandX().left();
            contItem.add(avatarIconGuild).expandX().right();

            contTable.add(contItem).expandX().fillX().row();
        }

        // This local atlas shadows the field: the tab-style button comes from the window atlas,
        // not the profile atlas.
        TextureAtlas atlas = assets.getWindowAtlas();
        TextButton.TextButtonStyle tbStyle = new TextButton.TextButtonStyle();
        tbStyle.up = assets.getNinePatchDrawable(atlas, "gray_tab_btn_up", 4, 4, 4, 4);
        tbStyle.over = assets.getNinePatchDrawable(atlas, "gray_tab_btn_over", 4, 4, 4, 4);
        tbStyle.down = assets.getNinePatchDrawable(atlas, "gray_tab_btn_disable", 4, 4, 4, 4);
        tbStyle.disabled = assets.getNinePatchDrawable(atlas, "gray_tab_btn_disable", 4, 4, 4, 4);
        tbStyle.font = assets.getFont().arialBold14;
        tbStyle.fontColor = nameColor;

        TextButton changeFractionBtn = new TextButton(model.lang.get("window.profile.change_fraction"), tbStyle);
        changeFractionBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A fraction change is refused with a warning while the avatar is in a clan.
                // Otherwise a confirm window shows the price, and the inner listener runs when
                // that window is confirmed.
                if(avatar.clanId > 0) {
                    windowManager.open(WarningWindow.create(WarningWindow.Type.WARNING, "window.profile.change_fraction", "window.profile.change_fraction.need_leave_clan", "window.confirm.ok"), true);
                } else {
                    final int price = FinanceManager.PRICE_CHANGE_FRACTION;
                    ClickListener clickListener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The request is sent only if checkCrystals passes for the price. The
                            // current window is then closed, followed by this profile window
                            // through closeHandler, which also drops its message listeners.
                            if(FinanceManager.checkCrystals(model.player, price)) {
                                comander.ChangeAvatarFraction();
                                windowManager.closeCurrentWindow();
                                closeHandler();
                            }
                        }
                    };

                    FinanceManager.showConfirmWindow(model.lang.format("window.confirm.change_avatar_fraction", price), clickListener);
                }
            }
        });

        contTable.add(changeFractionBtn).expand().padBottom(10f).row();

        getContentTable().add(contTable).width(140f).padLeft(6f).top();
    }

    private void separator() {
        getContentTable().add(new Image(assets.getDrawable(atlas, "separator"))).expandY().pad(10f);
    }

    /**
     * Builds the middle column of figures from storage lookups for the avatar's planet, zone and
     * next level.
     */
    private void stats() {
        PlanetData planetData = storage.planet.get(avatar.planetId);
        Static.StaticZone zone = storage.zone.get(avatar.zoneId);
        Static.StaticLevel level = storage.level.getLevel(avatar.level + 1);

        long expToNextLevel = 0L;
        // When storage has no entry for the next level, the value stays 0. Otherwise it is the
        // requirement minus current experience; for example, 1500 needed with 1200 earned shows
        // 300.
        if(level != null) expToNextLevel = level.getExp() - avatar.experience;

        long fractionId = planetData.factionId;
        Color currentLocationColor = numColor;
        // A planet with a positive faction id takes that faction's colour from storage; otherwise
        // the location uses numColor. The location text is the planet name, a dash and the zone
        // position, for example "Terra-3".
        if(fractionId > 0)
            currentLocationColor = Color.valueOf(storage.faction.getColor(fractionId));

        Table statsTable = new Table();
        statsTable.defaults().space(4f);

        addStatField(statsTable, model.lang.get("window.profile.location"), planetData.name + "-" + zone.getPosition(), currentLocationColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.level"), avatar.level, numColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.max_level"), avatar.maxLevel, numColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.energy"), avatar.energy, numColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.experiance"), avatar.experience, numColor, 0);
        addStatField(statsTable, model.lang.format("window.profile.to_next_level", avatar.level + 1), expToNextLevel, numColor, 8);
        addStatField(statsTable, model.lang.get("window.profile.wins"), avatar.wins, numColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.defeats"), avatar.defeats, numColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.draws"), avatar.draws, numColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.escapes"), avatar.escape, numColor, 0);
        addStatField(statsTable, model.lang.get("window.profile.win_streak"), avatar.winsStreak, numColor, 0);
        getContentTable().add(statsTable).top().padTop(16f);
    }

    @Override
    public void closeHandler() {
        // Listeners are removed before the base close, so no reply opens a window on top of a
        // closed profile.
        model.removeListeners(this);

        super.closeHandler();
    }

    @Override
    public void handleMessage(int cmdId, Object o, Transport.Packet packet) throws java.io.IOException {
        // Only these four commands are handled, and any other code falls through the switch
        // unused. Packet data goes to protobuf parseFrom, and a parse failure surfaces as the
        // IOException this method declares.
        switch (Cmd.Enums.byInt(cmdId)) {
            case GuildTaskList:
                windowManager.open(new TaskGuildWindow(Guild.GuildTaskList.parseFrom(packet.getData())), true);
                break;

            case AvatarUpdate:
                // The name is read from the player's current selectedAvatar rather than the cached
                // avatar field, so the updated avatar's name is shown.
                avatarName.setText(model.player.selectedAvatar.name.toUpperCase());
                break;

            case BattleChronicles:
                windowManager.open(new ChronicleWindow(), true);
                break;

            case ClanInvitationList:
                windowManager.open(new ClanInvitationsWindow(Clan.ClanInvitationList.parseFrom(packet.getData())), true);
                break;
        }
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.profile"));

        // Both fields must be set before the builders below, since each of them reads atlas or
        // avatar.
        atlas = (TextureAtlas) assets.get("ui/profile.atlas");
        avatar = model.player.selectedAvatar;

        getContentTable().pad(10f);

        // Each builder adds cells to the same content row, so this call order is the left-to-right
        // column order on screen.
        profile();
        separator();
        stats();
        separator();
        inventory();
        bottomMenu();

        // Registration comes after the layout, so an AvatarUpdate cannot arrive before avatarName
        // exists.
        model.addListener(this, Cmd.GuildTaskList.getCode());
        model.addListener(this, Cmd.AvatarUpdate.getCode());
        model.addListener(this, Cmd.BattleChronicles.getCode());
        model.addListener(this, Cmd.ClanInvitationList.getCode());
    }
}
