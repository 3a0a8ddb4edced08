/*
 * Runs the arena lobby window. It lists open arena battles received from the server, lets the
 * player start or cancel a search for a match, counts down while searching, and joins a started
 * battle when its line is clicked. openHandler builds the layout, registers for three server
 * commands and requests the battle list. handleMessage updates arenaBattleList and rebuilds the
 * battles table. act ticks the countdown once per second, and closeHandler unregisters the window.
 * The search flag and timeLeft are shared by the start button, incoming messages and the per-frame
 * timer, and updateStatus turns them into what the status area shows.
 */
package com.garririx.game.windows.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;
import com.garririx.storage.avatar.ArtefactType;
import com.garririx.storage.planet.PlanetData;

import java.util.Iterator;
import java.util.LinkedList;

import packet.Arena;
import packet.Avatars;
import packet.Base;
import packet.Battle;
import packet.Static;
import packet.Transport;
import com.badlogic.gdx.utils.Align;

public class ArenaWindow extends DefaultWindow implements MessageListener {
    private Table main;
    private Table battles;
    private Table modes;
    private Table header;
    /**
     * True while the player is queued. The start button toggles it, a battle list that contains
     * the selected avatar sets it, and updateTimer clears it when the countdown runs out.
     */
    private boolean search = false;
    /**
     * Collects frame deltas so the countdown moves once per elapsed second rather than once per
     * frame.
     */
    private float timerDelta = 0.0f;
    private Label timer;
    private Label status;
    private Table statusTable;
    private TextButton startBtn;
    /**
     * Seconds shown in the countdown. updateTimer lowers it by one on each call.
     */
    private long timeLeft = 0L;
    /**
     * Battle lines in display order. A list message replaces all of them, and a StartArenaBattle
     * message puts its battle at the front.
     */
    private LinkedList<ArenaBattleLine> arenaBattleList = new LinkedList<>();

    // One icon per distinct artefact code, preceded by the energy slot.
    private Array<Actor> constructAvailRewardItems() {
        final TextureAtlas commonAtlas = assets.getCommonAtlas();
        final TextureAtlas atl = (TextureAtlas)assets.get("ui/profile.atlas");
        final Label.LabelStyle lBold = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("EFD774"));
        final Array<Actor> rewards = new Array<Actor>();
        final Stack iconStack = new Stack();
        // Only the first reward stacks an icon over a slot frame. The artefact rewards below are
        // plain icons.
        iconStack.add(new Image(atl.findRegion("slot")));
        iconStack.add(new Container<>(new Image(commonAtlas.findRegion("energy_icon"))));
        final Table table = new Table();
        table.add(iconStack).row();
        rewards.add(table);
        // Tracks codes already shown, so several artefact types that share a code produce a single
        // icon.
        final ObjectSet addedCodes = new ObjectSet(4);
        String icon;
        for (final ArtefactType type : this.storage.artefactType.getAll()) {
            if (addedCodes.contains(type.code)) {
                continue;
            }
            switch (type.code) {
                case "heal": {
                    icon = "heal_icon";
                    break;
                }
                case "double_power": {
                    icon = "double_power_icon";
                    break;
                }
                case "dynamic_shield": {
                    icon = "dynamic_shield_icon";
                    break;
                }
                // Any code other than the three named cases falls back to this icon.
                default: {
                    icon = "dead_ray_icon";
                    break;
                }
            }
            addedCodes.add(type.code);
            final Table table2 = new Table();
            table2.add(new Image(atl.findRegion(icon))).row();
            rewards.add(table2);
        }
        return rewards;
    }

    // Seconds remaining of the 30-second wait since the battle was created.
    private long getLeftTime(final Arena.ArenaBattleDto abd) {
        // Integer division truncates the milliseconds. A battle created 12,999 ms before server
        // time gives 30 - 12 = 18, and one older than 30 s gives zero or less, which updateTimer
        // treats as expired.
        return 30L - (this.model.getServerTime() - abd.getCreated()) / 1000L;
    }

    /**
     * Builds the right-hand panel: the reward caption, the reward grid and the start button. As a
     * side effect it also creates status, timer, statusTable and startBtn and places the status
     * row in the window's button table, so it must run before updateStatus is first called.
     */
    private Table modes() {
        final Table t = new Table();
        t.defaults().space(10.0f);
        final TextureAtlas ca = assets.getCommonAtlas();
        final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.checked = this.assets.getNinePatchDrawable(ca, "max_btn_down", 6, 6, 1, 1);
        style.up = this.assets.getNinePatchDrawable(ca, "max_btn_up", 6, 6, 1, 1);
        style.disabled = this.assets.getNinePatchDrawable(ca, "max_btn_disable", 6, 6, 1, 1);
        style.font = this.assets.getFont().centryGothicBold14;
        style.fontColor = Color.valueOf("#EFD774");
        style.disabledFontColor = Color.DARK_GRAY;
        this.statusTable = new Table();
        (this.startBtn = new TextButton(this.model.lang.get("window.arena.battle_btn"), style)).addListener(new ChangeListener() {
            public void changed(final ChangeEvent event, final Actor actor) {
                final PlanetData pd;
                Static.StaticZone sz;
                // With no created units the player only gets a warning, and the search state stays
                // unchanged.
                if (ArenaWindow.this.model.player.selectedAvatar.getNumCreatedUnits() == 0) {
                    final WarningWindow ww = WarningWindow.create(WarningWindow.Type.INFO, "window.arena", "window.arena.require_full_army", "window.confirm.ok");
                    WindowManager.getInstance().open(ww, true);
                } else {
                    if (!ArenaWindow.this.search) {
                        // Starting a search picks a random planet available to the avatar and a
                        // random zone on it. The countdown is set to 30 locally until a
                        // StartArenaBattle reply recomputes it from the battle's creation time.
                        pd = ArenaWindow.this.storage.planet.getRandomAvailPlanet(ArenaWindow.this.model.player.selectedAvatar);
                        sz = ArenaWindow.this.storage.zone.getRandomZome(pd);
                        ArenaWindow.this.comander.StartArenaBattle(pd.id, sz.getId(), 0);
                        ArenaWindow.this.timeLeft = 30L;
                    }
                    else {
                        // Cancelling sends the removal request, and the flip below runs at once,
                        // so the local state changes before any server reply.
                        ArenaWindow.this.comander.RemoveArenaBattle();
                    }
                    ArenaWindow.this.search = !ArenaWindow.this.search;
                    ArenaWindow.this.updateStatus();
                }
            }
        });
        final Label.LabelStyle ls = new Label.LabelStyle(this.assets.getFont().arial14, Color.valueOf("#F0E9CF"));
        this.status = new Label(this.model.lang.get("window.arena.start"), ls);
        this.timer = new Label(this.model.lang.get("window.arena.until_start"), ls);
        this.timer.setAlignment(Align.left);
        this.statusTable.add(this.status).expandX();
        this.getButtonTable().add(this.statusTable).growX().pad(6.0f);
        final Label.LabelStyle rewardName = new Label.LabelStyle(this.assets.getFont().arial14, Color.valueOf("#EFD774"));
        final Label possibleRewards = new Label(this.model.lang.get("window.arena.possible_rewards"), rewardName);
        possibleRewards.setWrap(true);
        t.add(possibleRewards).width(100.0f).left().row();
        final Array<Actor> challengies = this.constructAvailRewardItems();
        final Table awardItemsTable = new Table();
        awardItemsTable.setBackground(this.assets.getNinePatchDrawable(ca, "win_bg", 6, 6, 6, 6));
        int counter = 0;
        while (counter < challengies.size) {
            awardItemsTable.add(challengies.get(counter)).space(6.0f);
            // A new row starts after every second item, giving two columns; five items would form
            // rows of 2, 2 and 1.
            if (++counter % 2 == 0) {
                awardItemsTable.row();
            }
        }
        t.add(awardItemsTable).row();
        t.add(this.startBtn).expand().right().bottom();
        return t;
    }

    /**
     * While searching, status and timer sit side by side, and the timer is refreshed at once,
     * which also uses up one second of timeLeft. When idle, only the status is shown. Clearing
     * statusTable first keeps cells from piling up on repeated calls.
     */
    private void updateStatus() {
        if (this.search) {
            this.status.setText(this.model.lang.get("window.arena.search"));
            this.startBtn.setText(this.model.lang.get("window.arena.stop_btn"));
            this.statusTable.clear();
            this.statusTable.add(this.status).expandX().left();
            this.statusTable.add(this.timer).minWidth(125.0f).left();
            this.updateTimer();
        }
        else {
            this.startBtn.setText(this.model.lang.get("window.arena.battle_btn"));
            this.status.setText(this.model.lang.get("window.arena.start"));
            this.statusTable.clear();
            this.statusTable.add(this.status).expandX();
        }
    }

    private void updateTimer() {
        // search is cleared before updateStatus runs, so the call takes the idle branch and does
        // not call back into updateTimer.
        if (this.timeLeft <= 0L) {
            this.search = false;
            this.updateStatus();
        }
        // Post-decrement shows the current value and then lowers it, so 30 is shown first and 29
        // on the next tick.
        this.timer.setText(this.model.lang.get("window.arena.until_start") + " " + this.timeLeft--);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        if (this.search) {
            // Subtracting one second instead of resetting to zero keeps the leftover fraction, so
            // ticks do not drift when frames fall unevenly.
            if ((this.timerDelta += delta) > 1.0f) {
                this.timerDelta -= 1.0f;
                this.updateTimer();
            }
        }
    }

    @Override
    public void closeHandler() {
        // Unregisters the window so the model stops sending it packets once it is closed.
        this.model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void handleMessage(final int msgType, final Object snd, final Transport.Packet data) throws java.io.IOException {
        final Cmd cm = Cmd.Enums.byInt(msgType);
        switch (cm) {
            case ArenaBattleList: {
                // The whole list is rebuilt from the message. Here search can only be switched on,
                // never off: if the selected avatar is already in a battle, the search resumes
                // with the time left computed from server time. The break leaves only the avatar
                // loop, so every battle still gets a line.
                this.arenaBattleList.clear();
                final Arena.ArenaBattles abl = Arena.ArenaBattles.parseFrom(data.getData());
                final AvatarData selectedAvatar = this.model.player.selectedAvatar;
                for (final Arena.ArenaBattleDto ab : abl.getArenaBattlesList()) {
                    if (!this.search) {
                        for (final Avatars.AvatarDto avatar : ab.getAvatarsList()) {
                            if (avatar.getId() == selectedAvatar.id) {
                                this.search = true;
                                this.timeLeft = this.getLeftTime(ab);
                                break;
                            }
                        }
                    }
                    final ArenaBattleLine l = new ArenaBattleLine(ab);
                    this.arenaBattleList.add(l);
                }
                break;
            }
            case StartArenaBattle: {
                final Arena.ArenaBattleDto ab2 = Arena.ArenaBattleDto.parseFrom(data.getData());
                // Replaces the local 30-second guess with a value based on the battle's creation
                // time.
                this.timeLeft = this.getLeftTime(ab2);
                final ArenaBattleLine l = new ArenaBattleLine(ab2);
                this.arenaBattleList.addFirst(l);
                break;
            }
            case Error: {
                final Base.ErrorMsg errMsg = Base.ErrorMsg.parseFrom(data.getData());
                // Code 410 shows the same warning as the missing-units check and returns before
                // the list is redrawn. Any other error code falls through to the redraw.
                if (errMsg.getCode() == 410) {
                    final WarningWindow ww = WarningWindow.create(WarningWindow.Type.INFO, "window.arena", "window.arena.require_full_army", "window.confirm.ok");
                    WindowManager.getInstance().open(ww, true);
                    return;
                }
                break;
            }
        }
        // Every line is re-added on each message. A StartArenaBattle message keeps the old lines,
        // so their listeners are cleared first to stop click handlers from piling up.
        this.battles.clear();
        Iterator<ArenaBattleLine> iterator = this.arenaBattleList.iterator();
        while(iterator.hasNext()) {
            ArenaBattleLine battleLine = iterator.next();
            battleLine.setTouchable(Touchable.enabled);
            battleLine.clearListeners();
            battleLine.addListener(new ClickListener() {
                public void clicked(final InputEvent event, final float x, final float y) {
                    // A click joins the first battle of an arena battle only once it has started
                    // and has at least one battle. Any other click does nothing.
                    if (battleLine.ab.getStarted()) {
                        if (battleLine.ab.getBattlesCount() > 0) {
                            final Battle.BattleDto bd = battleLine.ab.getBattles(0);
                            ArenaWindow.this.comander.BattleActionJoin(bd.getId());
                        }
                    }
                }
            });
            this.battles.add(battleLine).growX().row();
        }
        // Brings the button and status text in line with a search flag the list message may have
        // just set.
        this.updateStatus();
    }

    @Override
    public void openHandler() {
        this.setTitle(this.model.lang.get("window.arena"));
        (this.main = new Table()).defaults().space(10.0f);
        this.getContentTable().add(this.main).expand().fillX().top().pad(10.0f, 10.0f, 10.0f, 10.0f);
        (this.battles = new Table()).defaults().space(6.0f);
        final ScrollPane battlesPane = new ScrollPane(this.battles);
        final Table battlesHolder = new Table();
        battlesHolder.setBackground(this.assets.getNinePatchDrawable(this.assets.getWindowAtlas(), "content_background", 6, 6, 6, 6));
        battlesHolder.add(battlesPane).growX().expandY().top();
        this.modes = this.modes();
        this.main.add(battlesHolder).size(380.0f, 280.0f).padBottom(0.0f);
        this.main.add(this.modes).grow().padTop(0.0f).padBottom(0.0f);
        // The listeners are registered before the battle list is requested, so the reply can reach
        // this window.
        this.model.addListener(this, Cmd.ArenaBattleList.getCode());
        this.model.addListener(this, Cmd.StartArenaBattle.getCode());
        this.model.addListener(this, Cmd.Error.getCode());
        this.comander.GetArenaBattles();
    }
    
    /**
     * One row per arena battle: a header with the mode and planet, then two avatar slots separated
     * by VS. It keeps the DTO so the click handler can read its started state and its battles.
     */
    class ArenaBattleLine extends Table
    {
        public Arena.ArenaBattleDto ab;
        
        public ArenaBattleLine(final Arena.ArenaBattleDto ab) {
            this.ab = ab;
            final TextureAtlas ca = ArenaWindow.this.assets.getCommonAtlas();
            final Storage storage = Storage.getInstance();
            final Table header = new Table();
            header.setBackground(ArenaWindow.this.assets.getNinePatchDrawable(ca, "exchanger_pos", 0, 0, 0, 0));
            header.defaults().padLeft(6.0f).padRight(6.0f);
            final Label.LabelStyle ls = new Label.LabelStyle(ArenaWindow.this.assets.getFont().arial14, Color.valueOf("#F0E9CF"));
            final Label mode = new Label(ArenaWindow.this.model.lang.get("window.arena.mode") + " 1vs1", ls);
            final Label planet = new Label(ArenaWindow.this.model.lang.get("window.arena.planet") + " " + storage.planet.get(ab.getPlanetId()).name, ls);
            header.add(mode).expandX().left();
            header.add(planet).expandX().right();
            final Table table = new Table();
            table.defaults().space(6.0f);
            table.setBackground(ArenaWindow.this.assets.getNinePatchDrawable(ca, "clan_line_bg", 4, 4, 4, 4));
            table.padLeft(6.0f).padRight(6.0f);

            final Label.LabelStyle labelStyle = new Label.LabelStyle(ArenaWindow.this.assets.getFont().centryGothicBold14, Color.valueOf("#F0E9CF"));
            // There are always two slots. A slot beyond the avatar list gets the waiting
            // placeholder, so a battle with one avatar shows that avatar, VS, then the
            // placeholder.
            for (int i = 0; i < 2; ++i) {
                if (ab.getAvatarsList().size() > i) {
                    final Avatars.AvatarDto avatar = ab.getAvatarsList().get(i);
                    final Table avatarTable = new Table();
                    String race = "std_oseon_icon";
                    // Fraction id 1 keeps the oseon icon, and any other id gets the wayland icon.
                    if (avatar.getFractionId() != 1L) {
                        race = "std_wayland_icon";
                    }
                    final Image raceImage = new Image(ca.findRegion(race));
                    avatarTable.add(raceImage).size(42.0f).pad(2.0f).row();
                    final String factionColor = storage.faction.getColor(avatar.getFractionId());
                    Label.LabelStyle nameStyle = null;
                    // An avatar with exactly this name is drawn in light gray instead of its
                    // faction color.
                    if (avatar.getName().equals("Dark Illusion")) {
                        nameStyle = new Label.LabelStyle(ArenaWindow.this.assets.getFont().arial12, Color.LIGHT_GRAY);
                    }
                    else {
                        nameStyle = new Label.LabelStyle(ArenaWindow.this.assets.getFont().arial12, Color.valueOf(factionColor));
                    }
                    // For example, name Nova at level 12 gives "Nova[12]". Ellipsis shortens names
                    // too long for the cell.
                    final String nickName = String.format("%s[%d]", avatar.getName(), avatar.getLevel());
                    final Label nick = new Label(nickName, nameStyle);
                    nick.setEllipsis(true);
                    avatarTable.add(nick);
                    table.add(avatarTable);
                }
                else {
                    // Empty slot: darkened placeholder icon while waiting for an opponent
                    final Table avatarTable = new Table();
                    final Image raceImage2 = new Image(ca.findRegion("std_oseon_icon"));
                    raceImage2.setColor(Color.BLACK);
                    avatarTable.add(raceImage2).size(42.0f).pad(2.0f).row();
                    final Label.LabelStyle nameStyle2 = new Label.LabelStyle(ArenaWindow.this.assets.getFont().arial12, Color.WHITE);
                    final Label nick2 = new Label(ArenaWindow.this.model.lang.get("window.arena.waiting"), nameStyle2);
                    nick2.setEllipsis(true);
                    avatarTable.add(nick2);
                    table.add(avatarTable).expandY().top();
                }
                // VS is added only after the first slot, so it sits between the two.
                if (i < 1) {
                    table.add(new Label("VS", labelStyle));
                }
            }
            this.add(header).growX().row();
            this.add(table).growX();
        }
    }
}
