/*
 * Shows the citadel window, where the selected avatar browses guilds, sees a guild's entry terms
 * (or its rank progress in its own guild), and joins or leaves. openHandler builds the layout: a
 * faction flag and a checkable guild menu on the left, and on the right a scrolling area whose
 * contents setGuild swaps for the checked guild. The menu buttons, handleMessage and the action
 * button all read the checked button's user object as the current guild, so the button group holds
 * the selection. An AvatarUpdate subscription made in openHandler and removed in closeHandler
 * re-renders that guild when avatar data changes.
 */
package com.garririx.game.windows.citadel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.TaskTypeData;

import packet.Guild;
import packet.Static;
import packet.Transport;

public class CitadelWindow extends DefaultWindow implements MessageListener {
    private Storage storage = Storage.getInstance();

    /**
     * Built once in openHandler and reused for every guild the avatar is not a member of, while
     * guildProgress is created lazily in setGuild.
     */
    private GuildInfoWidget guildInfo;
    private GuildProgressWidget guildProgress;

    /**
     * Текст, описывающий задание ордена
     */
    private Label taskDescription;

    /**
     * Блок с описанием задания ордена
     */
    private Table taskBlock;

    /**
     * Представление "орденов"
     */
    private VerticalGroup guildContent;

    /**
     * Кнопка вступления в орден или выхода из него
     */
    private TextButton actionButton;

    // Группа кнопок для меню
    private ButtonGroup<Button> buttons = new ButtonGroup<>();

    /**
     * Captured when the window is constructed, and every later read in this window goes through
     * this reference.
     */
    private AvatarData avatarData = model.player.selectedAvatar;

    public CitadelWindow() {
        super("", 660, 440);
    }

    /**
     * Both states use the same icon region, so only the nine-patch background changes when a menu
     * button is checked.
     */
    private ImageTextButton.ImageTextButtonStyle buttonStyle(TextureAtlas atlas, String img) {
        ImageTextButton.ImageTextButtonStyle s = new ImageTextButton.ImageTextButtonStyle();
        s.checked = assets.getNinePatchDrawable(atlas, "max_btn_down", 6, 6, 1, 1); // Кнопка нажата
        s.up = assets.getNinePatchDrawable(atlas, "max_btn_up", 6, 6, 1, 1); // Кнопка отжата
        s.font = assets.getFont().arialBold14;
        s.fontColor = Color.valueOf("#EFD774");
        s.imageChecked = new TextureRegionDrawable(atlas.findRegion(img));
        s.imageUp = new TextureRegionDrawable(atlas.findRegion(img));
        return s;
    }

    /**
     * Вертикальное меню с орденами
     */
    private VerticalGroup menu(TextureAtlas atlas) {
        VerticalGroup g = new VerticalGroup();
        for (Static.StaticGuild guild : storage.guild.getAll()) {
            String image;
            TaskTypeData tt = storage.taskType.get(guild.getTaskTypeId());
            // Maps the guild's task type code to a menu icon, and an unknown code falls back to
            // the same icon as hunting.
            switch (tt.data.getCode()) {
                case "devastation":
                    image = "guild_btn_icon0005";
                    break;
                case "hunting":
                    image = "guild_btn_icon0001";
                    break;
                case "invade":
                    image = "guild_btn_icon0004";
                    break;
                case "defense":
                    image = "guild_btn_icon0003";
                    break;
                case "mine":
                    image = "guild_btn_icon0002";
                    break;
                default:
                    image = "guild_btn_icon0001";

            }
            ImageTextButton b = new ImageTextButton(guild.getName(), buttonStyle(atlas, image));
            // Storing the guild on the button lets handleMessage and the action button recover the
            // current selection through buttons.getChecked().
            b.setUserObject(guild);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(final ChangeEvent event, final Actor actor) {
                    setGuild(guild);
                }
            });
            g.addActor(b);
            g.space(5);
            g.fill();
            // A ButtonGroup keeps one button checked by default, so adding the first button checks
            // it and fires the ChangeListener attached above. That is why the listener is added
            // before this call, and why openHandler builds the menu only after everything setGuild
            // touches.
            buttons.add(b);
        }
        return g;
    }

    /**
     * Отобразить орден
     */
    private void setGuild(Static.StaticGuild guild) {
        GuildWidget w;
        // Membership is decided by comparing the avatar's guildId with this guild's id: members
        // get the progress widget and a leave button, others get the info widget and a join
        // button.
        if (avatarData.guildId == guild.getId()) {
            // Rebuilt when missing or when the avatar's guild differs, because GuildProgressWidget
            // reads the avatar's guild and ranks only in its constructor.
            if (guildProgress == null || guildProgress.guildId != avatarData.guildId) {
                guildProgress = new GuildProgressWidget(assets);
            }
            w = guildProgress;
            // Кнопка "покинуть орден"
            actionButton.setText(model.lang.get("window.citadel.leave"));
            // Re-enabled explicitly, since a non-member guild shown earlier may have left the
            // button disabled.
            actionButton.setDisabled(false);

        } else {
            w = guildInfo;
            // Кнопка "присоединиться к ордену"
            actionButton.setText(model.lang.get("window.citadel.join"));

            Guild.AvatarTaskDto taskDto = avatarData.getTask(guild.getTaskTypeId());
            // An avatar with no task record for this task type counts as having score 0.
            int currentScore = taskDto == null ? 0 : taskDto.getScore();

            int score = storage.guildRanks.getRanksByGuildId(guild.getId()).get(0).getRequiredNumScoreTask();
            // Joining is allowed only once the score reaches the first rank's requirement: with 10
            // required, a score of 7 disables the button and 10 enables it.
            actionButton.setDisabled(currentScore < score);
        }
        w.setGuild(guild, avatarData);

        // Clearing and re-adding keeps the guild widget above the task block, and the same block
        // instance is reused for every guild.
        guildContent.clear();
        guildContent.addActor(w);
        guildContent.addActor(taskBlock);


        TaskTypeData taskTypeData = storage.taskType.get(guild.getTaskTypeId());
        // Описание задания в ордене
        if (taskTypeData.isDefence()) {
            Static.StaticFaction f = storage.faction.get(avatarData.fractionId);
            taskDescription.setText(model.lang.format("window.citadel.guild.task.defense", f.getName()));
        } else if (taskTypeData.isInvade()) {
            Static.StaticFaction f = storage.faction.getOpposite(avatarData.fractionId);
            taskDescription.setText(model.lang.format("window.citadel.guild.task.invade", f.getName()));
        } else {
            taskDescription.setText(model.lang.get("window.citadel.guild.task." + taskTypeData.data.getCode()));
        }


    }

    /**
     * Блок с описанием задания ордена
     */
    private Table task(TextureAtlas atlas) {
        Table t = new Table();
        t.setBackground(assets.getNinePatchDrawable(atlas, "task_guild_bg", 4, 4, 4, 4));
        Label.LabelStyle s = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        taskDescription = new Label("", s);
        taskDescription.setWrap(true);
        // A wrapped label needs a set width to lay out, and 442 keeps the task text within the
        // scrolling area.
        t.add(taskDescription).width(442).pad(4);
        return t;
    }

    @Override
    public void closeHandler() {
        // Drops the AvatarUpdate subscription added in openHandler, so the closed window stops
        // re-rendering.
        model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void handleMessage(int id, Object payload, Transport.Packet msg) {
        // Re-renders whichever guild is checked, so a join, a leave or a score change in the
        // avatar data refreshes the widget, the button state and the task text.
        setGuild(
                ((Static.StaticGuild) buttons.getChecked().getUserObject())
        );
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.citadel"));
        Static.StaticFaction avatarFaction = storage.faction.get(avatarData.fractionId);
        TextureAtlas commonAtlas = (TextureAtlas) assets.get("ui/common.atlas");
        // The Oseon flag is shown when the avatar's faction code is Oseon, and any other faction
        // gets the Wayland flag.
        Drawable wall = storage.faction.isOseon(avatarFaction.getCode()) ?
                new TextureRegionDrawable(commonAtlas.findRegion("oseon_wall_flag")) :
                new TextureRegionDrawable(commonAtlas.findRegion("wayland_wall_flag"));

        // Основное содержимое вкладки
        Table content = new Table();
        TextureAtlas commonWindowAtlas = (TextureAtlas) assets.get("ui/window.atlas");
        content.defaults().pad(6);

        // Описание
        Label.LabelStyle s = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        Label des = new Label(model.lang.get("window.citadel.description"), s);
        des.setWrap(true);
        content.add(des).left().top().width(472).row();

        // Фон под ордена
        Table guilds = new Table();
        guilds.setBackground(assets.getNinePatchDrawable(commonWindowAtlas, "content_background", 1, 1, 1, 1));

        // Filled only by setGuild, with the current guild widget followed by the task block.
        guildContent = new VerticalGroup();
        guildContent.space(6);

        // Блок с текущим заданием
        taskBlock = task(commonAtlas);

        guildInfo = new GuildInfoWidget(assets);

        ScrollPane s_guilds = new ScrollPane(guildContent);
        guilds.add(s_guilds).expand().top().pad(6);
        content.add(guilds).expand().fill().row();

        // Starts with the join label, and setGuild replaces the text and the enabled state once
        // the first menu button is checked.
        actionButton = new TextButton(model.lang.get("window.citadel.join"), assets.getDefaultSkin(), "yellow-btn");
        actionButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Acts on the checked guild: it leaves that guild if it is the avatar's own, and
                // otherwise tries to join it.
                Static.StaticGuild staticGuild = (Static.StaticGuild) buttons.getChecked().getUserObject();
                if (avatarData.guildId == staticGuild.getId()) {
                    // Покинуть орден

                    WarningWindow wnd = WarningWindow.create(
                            WarningWindow.Type.INFO,
                            "window.citadel.guild.title",
                            "window.citadel.guild.leave_warning",
                            "window.confirm.yes"
                    );
                    // The leave request is sent only after the warning is confirmed, and the
                    // dialog is then closed.
                    wnd.setActionlistener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Commander.getInstance().GuildLeave();
                            wnd.closeHandler();
                        }
                    });
                    WindowManager.getInstance().open(wnd, true);

                } else {

                    // An avatar already in another guild only gets a message naming that guild,
                    // and no request is sent.
                    if (avatarData.hasGuild()) {
                        String name = model.lang.format("window.citadel.guild.avatar_has_guild", avatarData.getGuild().getName());
                        WarningWindow window = new WarningWindow(WarningWindow.Type.INFO, model.lang.get("window.citadel.guild.title"), name, model.lang.get("window.confirm.ok"));
                        WindowManager.getInstance().open(window, true);
                    } else {

                        // The entry price depends on the guild and the avatar's level, and the
                        // sound and the GuildJoin request follow only when checkEnergy returns
                        // true.
                        if (FinanceManager.checkEnergy(
                                avatarData,
                                storage.guild.calcEntryPrice(staticGuild, avatarData.level)
                        )) {
                            soundSystem.fx.play("sound/fx/24. Join_guild.mp3");
                            Commander.getInstance().GuildJoin(staticGuild.getId());
                        }
                    }
                }
            }
        });
        content.add(actionButton).padBottom(2);

        // Блок с левой стороны
        Table sideBlock = new Table();
        sideBlock.add(new Image(wall)).expand().top().row();
        // Built last, because building the menu checks its first button and calls setGuild, which
        // needs actionButton, guildContent, taskBlock and guildInfo to exist.
        sideBlock.add(menu(commonAtlas)).expand();

        getContentTable().add(sideBlock).expand().top().fill().padLeft(14);
        getContentTable().add(content).top().padTop(14).padRight(14).padBottom(14).fill();

        // Connects handleMessage to AvatarUpdate messages, and closeHandler removes it again.
        model.addListener(this, Cmd.AvatarUpdate.getCode());
    }
}
