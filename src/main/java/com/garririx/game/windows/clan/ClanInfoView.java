/*
 * Builds a scrollable panel that shows a clan's master and the clan's own figures: a name plate,
 * an avatar with guild and treasure-map badges and a message button, the master's battle stats,
 * the clan's stats and a wrapped description. The constructor lays out every widget once with
 * placeholder values and keeps the labels and images in fields. update then refills them from a
 * ClanDto, and the view can be refilled again for another clan. The message button and the
 * optional apply button read master and clan at click time, so they act on whatever update last
 * stored.
 */
package com.garririx.game.windows.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.massage.MessageWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.net.DataConverter;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.GuildStorage;

import packet.Clan;
import packet.Static;

public class ClanInfoView extends Table {
    private final Assets assets;
    private final Model model;
    private final Storage storage;

    private final TextureAtlas elements;

    private final Color nameColor;
    private final Color numColor;

    /**
     * One AvatarData is reused for the life of the view. Each update overwrites its fields from
     * the DTO, and the message button reads its name only when clicked.
     */
    private final AvatarData master;
    /**
     * Stays null until update runs. The apply button reads its tag when clicked, not when built.
     */
    private Clan.ClanDto clan;

    private Table nameTable;

    private final Label name;
    private Image    avatarImage;
    private final Image    guild;
    private final Image    treasureMap;
    private final ImageButton messageBtn;

    private final Label wins;
    private final Label defeats;
    private final Label draws;
    private final Label escapes;
    private final Label winStreak;

    private final Label clanName;
    private final Label clanSize;
    private final Label clanRating;
    private final Label clanCoffers;
    private final Label clanPrice;
    private Label clanDesc;

    public ClanInfoView(boolean isApply) {
        assets = Assets.getInstance();
        model = Model.getInstance();
        storage = Storage.getInstance();

        master = new AvatarData();

        // Atlas for the guild rank icons and the treasure map icon that update swaps in.
        elements = (TextureAtlas) assets.get("entity/entity_elements.atlas");

        nameColor = Color.valueOf("#F0E9CF");
        numColor = Color.valueOf("#EFD774");

        setBackground(assets.getNinePatchDrawable(assets.getWindowAtlas(), "content_background", 12, 12, 5, 10));

        Table mainTable = new Table();
        mainTable.defaults().space(10f);
        ScrollPane scrollPane = new ScrollPane(mainTable);
        // The scroll pane is fixed at 354 px high, so content taller than that scrolls inside the
        // panel.
        add(scrollPane).height(354f).expand().top();

        Label.LabelStyle subtitleStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#EFD774"));
        // Colspan 2 makes the subtitle span the row below it, which holds the info table on the
        // left and the battle-stats table added beside it further down.
        mainTable.add(new Label(model.lang.get("window.clans.master"), subtitleStyle)).colspan(2).row();

        Table infoTable = new Table();
        infoTable.defaults().space(6f);

        mainTable.add(infoTable);

        TextureAtlas windowAtlas = assets.getCommonAtlas();


        {
            // Name plate. update gives it a background that depends on the master's faction, so it
            // has none until then.
            nameTable = new Table();

            Label.LabelStyle nameStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
            name = new Label("", nameStyle);

            nameTable.add(name).expand().top();

            // The fixed 146 px width keeps the left column steady whatever the master's name
            // length is.
            infoTable.add(nameTable).width(146f).expand().top().row();
        }
        {
            avatarImage = new Image();

            // The Stack layers the badge table over the avatar. The negative pads below push the
            // treasure map, guild icon and message button past the avatar's edges.
            Stack stack = new Stack(avatarImage);

            Table table = new Table();

            guild = new Image();
            treasureMap = new Image();

            table.add(treasureMap).expand().top().left().padLeft(-18f).padTop(-10f);

            table.add(guild).expand().top().right().padRight(-1f).padTop(-1f).row();

            // This empty cell fills the left column of the second row, so the message button lands
            // under the guild icon at the right.
            table.add();
            ImageButton.ImageButtonStyle messageStyle = new ImageButton.ImageButtonStyle();
            messageStyle.up = assets.getDrawable(windowAtlas, "message_btn0001");
            messageStyle.down = assets.getDrawable(windowAtlas, "message_btn0003");

            messageBtn = new ImageButton(messageStyle);

            table.add(messageBtn).expand().bottom().right().padRight(-14f).padBottom(-12f).row();

            messageBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Opens a message window addressed to the master's name as stored at click
                    // time.
                    WindowManager.getInstance().open(new MessageWindow(master.name), true);
                }
            });

            stack.add(table);

            infoTable.add(stack).expand().top().center().padTop(10f).padBottom(16f).row();


        }
        // Only the apply variant gets the application button, placed below the avatar.
        if (isApply) {
            TextButton.TextButtonStyle redButtonStyle = new TextButton.TextButtonStyle();
            redButtonStyle.up = assets.getNinePatchDrawable(windowAtlas, "clan_red_btn_up", 5, 5, 2, 2);
            redButtonStyle.down = assets.getNinePatchDrawable(windowAtlas, "clan_red_btn_down", 5, 5, 2, 2);
            redButtonStyle.font = assets.getFont().arial14;
            redButtonStyle.fontColor = Color.WHITE;
            // The copy matters because Color.WHITE is a shared static. Setting alpha on it
            // directly would dim white text everywhere in the application.
            redButtonStyle.downFontColor = Color.WHITE.cpy();
            redButtonStyle.downFontColor.a = 0.8f;

            TextButton applyBtn = new TextButton(model.lang.get("window.clans.send_app"), redButtonStyle);
            applyBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Sends the application for the current clan's tag, then shows the info
                    // confirmation at once without waiting for any server reply.
                    Commander.getInstance().ClanActionApplication(clan.getTag());

                    WarningWindow warningWindow = WarningWindow.create(WarningWindow.Type.INFO, "window.confirm.clan_app", "window.confirm.clan_app.message", "window.confirm.ok");
                    WindowManager.getInstance().open(warningWindow, true);
                }
            });
            infoTable.add(applyBtn);
        }


        {
            Table table = new Table();
            table.defaults().space(6f);

            // Each stat starts at 0 and keeps that value until update replaces it.
            wins = addStatField(table, model.lang.get("window.profile.wins"), 0, numColor);
            defeats = addStatField(table, model.lang.get("window.profile.defeats"), 0, numColor);
            draws = addStatField(table, model.lang.get("window.profile.draws"), 0, numColor);
            escapes = addStatField(table, model.lang.get("window.profile.escapes"), 0, numColor);
            winStreak = addStatField(table, model.lang.get("window.profile.win_streak"), 0, numColor);

            // No row() ran after the info table, so this stats table sits in the second column
            // beside it.
            mainTable.add(table).expand().fill().bottom().row();


            mainTable.add(new Label(model.lang.get("window.clans.info"), subtitleStyle)).colspan(2).row();
            {
                table = new Table();
                table.defaults().space(6f);

                clanName = addStatField(table, model.lang.get("window.clans.name"), "", numColor);
                clanSize = addStatField(table, model.lang.get("window.clans.size"), 0, numColor);
                clanRating = addStatField(table, model.lang.get("window.clans.rating"), 0, numColor);
                clanCoffers = addStatField(table, model.lang.get("window.clans.coffers"), 0, numColor);
                clanPrice = addStatField(table, model.lang.get("window.clans.price"), 0, numColor);

                mainTable.add(table).colspan(2).growX().row();

                Label.LabelStyle clanDescStyle = new Label.LabelStyle(assets.getFont().arialBold14, nameColor);
                clanDesc = new Label("", clanDescStyle);
                // Wrapping together with the 320 px cell width below breaks a long description
                // over several lines instead of widening the panel.
                clanDesc.setWrap(true);

                mainTable.add(clanDesc).colspan(2).width(320f).expand().top().left();
            }
        }


    }

    /**
     * Adds one row to the table: a name label that stretches on the left and a right-aligned value
     * label. It returns the value label so the caller can change its text later. String.valueOf
     * turns 0 into "0", and "" stays empty.
     */
    private Label addStatField(Table table, String name, Object value, Color valueColor) {
        Label.LabelStyle titleStyle = new Label.LabelStyle(assets.getFont().arial14, nameColor);

        Label title = new Label(name, titleStyle);
        table.add(title).expandX().fillX().left();

        Label.LabelStyle valueStyle = new Label.LabelStyle(assets.getFont().arialBold14, valueColor);
        String valueString = String.valueOf(value);

        Label valueLabel = new Label(valueString, valueStyle);
        valueLabel.setAlignment(Align.right);

        table.add(valueLabel).expandX().right().row();

        return valueLabel;
    }
    /**
     * Copies the master's DTO into master first, because every step below reads master rather than
     * the DTO. It then refreshes each widget, so calling it again switches the whole view to
     * another clan.
     */
    public void update (Clan.ClanDto clanDto){
        clan = clanDto;
        DataConverter.fromAvatarDto(master, clanDto.getMaster());

        TextureAtlas windowAtlas = assets.getCommonAtlas();

        // Looks up the faction by the master's faction id. isOseon on its code picks between the
        // two name-plate frames.
        Static.StaticFaction faction = storage.faction.get(master.fractionId);

        String backgroundName = storage.faction.isOseon(faction.getCode())? "fraction_back0001" : "fraction_back0002";
        nameTable.setBackground(assets.getNinePatchDrawable(windowAtlas, backgroundName, 15, 15, 0, 4));

        // getOrStd resolves the skin for this skin and faction id, and "_icon" is added to its tag
        // to name the avatar region.
        String avatarName = Storage.getInstance().skins.getOrStd(master.skinId, master.fractionId).getTag() + "_icon";
        avatarImage.setDrawable(assets.getDrawable(windowAtlas, avatarName));


        // The tag and full name are joined by a dot, so tag "TAG" and name "Name" show as
        // "TAG.Name".
        name.setText(clanDto.getTag() + "." +master.getFullName());

        if (master.hasGuild()) {
            // The master's guild rank is mapped to a frame index, and that index picks one region
            // from the guild_icon strip.
            int rankFrame = GuildStorage.getGuildRankFrame(storage.guildRanks.get(master.guildRankId));
            TextureRegion region = assets.extractRegions(elements, "guild_icon").get(rankFrame);

            // Linear filtering smooths the icon, which is drawn at 0.85 scale.
            region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            guild.setDrawable(new TextureRegionDrawable(region));
            guild.setScale(0.85f);
        } else {
            // Clearing the drawable removes a guild icon left over from an earlier update of this
            // reused view.
            guild.setDrawable(null);
        }

        // Any treasureId above 0 shows the map badge. A value of 0 or below clears it, for the
        // same reuse reason as the guild icon.
        if (master.treasureId > 0) {
            treasureMap.setDrawable(assets.getDrawable(elements, "treasure_map_icon"));
        } else {
            treasureMap.setDrawable(null);
        }

        // Each stat is converted with String.valueOf. The master's escape field feeds the escapes
        // label.
        wins.setText(String.valueOf(master.wins));
        defeats.setText(String.valueOf(master.defeats));
        draws.setText(String.valueOf(master.draws));
        escapes.setText(String.valueOf(master.escape));
        winStreak.setText(String.valueOf(master.winsStreak));
        clanName.setText(clanDto.getName());
        clanSize.setText(String.valueOf(clanDto.getSize()));
        clanCoffers.setText(String.valueOf(clanDto.getCoffers()));
        clanPrice.setText(String.valueOf(clanDto.getEnterPrice()));
        clanRating.setText(String.valueOf(clanDto.getRating()));
        clanDesc.setText(clanDto.getDescription());

    }
}
