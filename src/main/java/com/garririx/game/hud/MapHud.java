/*
 * Builds and lays out the map-screen HUD: profile, resource panels, side buttons, a bottom button
 * row that an arrow rolls up behind the profile button, a countdown timer and a location banner.
 * Click listeners either open windows directly or send requests through the commander. Server
 * replies arrive in handleMessage, which parses the packet and opens the matching window or
 * refreshes a button. resize places every child using the screen scale, and act refreshes the
 * timer about once per second. dispose detaches the window and model listeners registered in the
 * constructor.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.events.EventListener;
import com.garririx.game.display.Resizeble;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.ScaleScreen;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.arena.ArenaWindow;
import com.garririx.game.windows.chat.SelectChatWindow;
import com.garririx.game.windows.clan.ClanTopWindow;
import com.garririx.game.windows.clan.ClanWindow;
import com.garririx.game.windows.massage.MessageWindow;
import com.garririx.game.windows.profile.AvatarWindow;
import com.garririx.game.windows.quest.QuestWindow;
import com.garririx.game.windows.rating.RatingWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.platform.SizeChangeListener;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import com.badlogic.gdx.math.Interpolation;

import packet.Clan;
import packet.Rating;
import packet.Static;
import packet.Transport;
import com.garririx.events.GameEvents;

public class MapHud extends Group implements Resizeble, SizeChangeListener, MessageListener, Disposable {
    /**
     * Share of the real screen height that the visible height must lose before onSizeChange treats
     * the change as an on-screen keyboard. With a 1000 px screen, h must drop below 850.
     */
    private static final double KEYBOARD_MIN_HEIGHT_RATIO = 0.15;

    private final Assets assets = Assets.getInstance();
    private final TextureAtlas atlas = assets.get("ui/hud.atlas");
    private final Model model = Model.getInstance();
    private final Storage storage = Storage.getInstance();
    private final WindowManager windowManager = WindowManager.getInstance();
    private final SoundSystem soundSystem = SoundSystem.getInstance();
    private final Commander commander = Commander.getInstance();

    /**
     * X of the profile button when centered. It is computed in resize and is the target when the
     * row expands again.
     */
    private float profileX;
    /**
     * Moment the countdown ends, in the same units as model.getServerTime.
     */
    private long timeEnd = 0;
    private boolean needUpdateTimer = false;
    /**
     * Frame time gathered since the last timer refresh; act keeps it just below or near one
     * second.
     */
    private float timerDelta = 0;

    public AvatarProfile profile;
    public CrystalPanel crystalPanel;
    public EnergyPanel energyPanel;
    public UnitsPanel unitsPanel;
    private ImageButton questButton;
    private ImageButton arenaButton;
    private GiftButton giftButton;
    public ChatPanel chatPanel;
    public ButtonWithMark msgBtn;
    public ButtonWithMark clanBtn;
    private EventListener<GameWindow> closeWindowListener;
    public Button ratingBtn;
    public Button chatBtn;
    public Button profileBtn;
    private Button arrowBtn;

    /**
     * True while the bottom row is rolled up. touchArrowMenu flips it, and resize reads it to
     * place the profile and arrow buttons.
     */
    private boolean buttonsHide;
    private RollUpAction rollUpAction;
    private ExpandAction expandAction;

    public TimerWithBackground timer;
    private Location location;

    public MapHud() {
        final AvatarData avatar = model.player.selectedAvatar;

        profile = new AvatarProfile();
        profile.setX(2);
        profile.getAvatarName().setColor(Color.WHITE);
        profile.updateClanTag();
        addActor(profile);

        crystalPanel = new CrystalPanel();
        addActor(crystalPanel);

        energyPanel = new EnergyPanel();
        addActor(energyPanel);

        unitsPanel = new UnitsPanel();
        addActor(unitsPanel);

        Static.StaticFaction faction =  storage.faction.get(avatar.fractionId);
        // Factions for which isOseon is true get their own mission art; every other faction gets
        // the wayland image.
        String name = storage.faction.isOseon(faction.getCode())?"mission_oseon_btn":"mission_wayland_btn";

        questButton = Component.getImageButton(atlas,name);
        questButton.setTransform(true);
        // Added as a capture listener, so it runs in the capture phase before any listener on the
        // button's children.
        questButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no quests the click does nothing; otherwise only the first quest is opened.
                if (avatar.quests.notEmpty()) {
                    windowManager.open(new QuestWindow(avatar.quests.first()));
                }
            }
        });

        addActor(questButton);

        ImageButton.ImageButtonStyle arenaButtonStyle = new ImageButton.ImageButtonStyle();
        arenaButtonStyle.up = assets.getDrawable(atlas,"arena_btn_up");
        arenaButtonStyle.down = assets.getDrawable(atlas,"arena_btn_down");

        // Built but not attached here; showLocation adds or removes it depending on the planet and
        // the player's level.
        arenaButton = new ImageButton(arenaButtonStyle);
        arenaButton.setTransform(true);
        arenaButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                windowManager.open(new ArenaWindow());
            }
        });

        giftButton = new GiftButton();
        // Attaches the gift button only if the player already has gifts.
        updateGift();

        // Not attached here; joinChat adds the panel and leftChat removes it.
        chatPanel = new ChatPanel();
        chatPanel.setX(Gdx.graphics.getSafeInsetLeft());

        ButtonWithMark.ButtonWithMarkStyle msgBtnStyle = new ButtonWithMark.ButtonWithMarkStyle();
        msgBtnStyle.up = assets.getDrawable(atlas, "msg_btn0001");
        msgBtnStyle.down = assets.getDrawable(atlas, "msg_btn0003");
        msgBtnStyle.mark = assets.getDrawable(atlas, "new_mark");
        msgBtn = new ButtonWithMark(msgBtnStyle);
        msgBtn.setTransform(true);

        msgBtn.setY(16);
        addActor(msgBtn);

        msgBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                windowManager.open(new MessageWindow());
            }
        });

        // Starts marked when unread messages exist at construction; handleMessage marks it later
        // on new mail.
        if(avatar.newMessageNum > 0){
            msgBtn.mark();
        }

        ButtonWithMark.ButtonWithMarkStyle clanBtnStyle = new ButtonWithMark.ButtonWithMarkStyle();
        clanBtnStyle.up = assets.getDrawable(atlas, "clan_btn0001");
        clanBtnStyle.down = assets.getDrawable(atlas, "clan_btn0003");
        clanBtnStyle.mark = assets.getDrawable(atlas, "new_mark");
        clanBtn = new ButtonWithMark(clanBtnStyle);
        clanBtn.setTransform(true);

        clanBtn.setY(16);
        addActor(clanBtn);

        clanBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // A positive clanId requests that clan's data, answered by ClanData; otherwise the
                // clan list is requested, answered by ClanList. Both windows are opened in
                // handleMessage.
                if(avatar.clanId > 0) {
                    commander.GetClanData(avatar.clanId);
                } else {
                    commander.GetClanList();
                }
            }
        });

        // Clears the new mark on the button whose window just closed: MessageWindow for messages,
        // ClanTopWindow for clans.
        closeWindowListener = new EventListener<GameWindow>() {
            @Override
            public void onEvent(int event, GameWindow gameWindow) {
                if(gameWindow instanceof MessageWindow) {
                    msgBtn.unmark();
                } else if(gameWindow instanceof ClanTopWindow) {
                    clanBtn.unmark();
                }
            }
        };
        // 2: window closed event
        windowManager.addListener(GameEvents.WINDOW_CLOSED, closeWindowListener);

        ratingBtn = Component.getImageButton(atlas, "rating_btn");
        ratingBtn.setTransform(true);
        ratingBtn.setY(16);
        addActor(ratingBtn);
        ratingBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Only sends the request; the rating window opens when the GameRating reply
                // reaches handleMessage.
                commander.GetGameRating();
            }
        });

        chatBtn = Component.getImageButton(atlas, "chat_btn");
        chatBtn.setTransform(true);
        chatBtn.setX(Gdx.graphics.getSafeInsetLeft());
        chatBtn.setY(16);
        addActor(chatBtn);
        chatBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SelectChatWindow windowCrate = new SelectChatWindow();
                windowManager.open(windowCrate, true);
            }
        });

        profileBtn = Component.getImageButton(atlas, "profile_btn");
        profileBtn.setTransform(true);
        profileBtn.setY(5);
        addActor(profileBtn);
        profileBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                windowManager.open(new AvatarWindow());
            }
        });

        arrowBtn = Component.getImageButton(atlas, "arrow_btn");
        arrowBtn.setTransform(true);
        addActor(arrowBtn);
        arrowBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                touchArrowMenu();
            }
        });

        buttonsHide = false;

        // The row is listed left to right as resize lays it out (0.63, 0.72, 0.81, 0.9 of width).
        // RollUpAction removes each button once the moving profile button's x reaches it.
        rollUpAction = new RollUpAction();
        rollUpAction.add(msgBtn, clanBtn, chatBtn, ratingBtn);
        rollUpAction.setInterpolation(Interpolation.fastSlow);
        rollUpAction.setDuration(0.5f);

        expandAction = new ExpandAction();
        // Gets the same buttons in reverse order, rating first, for the move back toward the
        // center.
        expandAction.add(ratingBtn, chatBtn, clanBtn, msgBtn);
        expandAction.setInterpolation(Interpolation.fastSlow);
        expandAction.setDuration(0.5f);

        BitmapFont timerFont = assets.get("fonts/centry_gothic_bold_25.fnt");
        timer = new TimerWithBackground(timerFont, Color.GOLD);
        // Not touchable, so it never swallows clicks. It is attached only while setTimer keeps it
        // running.
        timer.setTouchable(Touchable.disabled);

        location = new Location();
        location.setTouchable(Touchable.disabled);

        // Each code registered here is handled in handleMessage and detached together in dispose.
        model.addListener(this, Cmd.GameRating.getCode());
        model.addListener(this, Cmd.GiftList.getCode());
        model.addListener(this, Cmd.AvatarMessage.getCode());
        model.addListener(this, Cmd.AvatarUpdate.getCode());
        model.addListener(this, Cmd.ClanList.getCode());
        model.addListener(this, Cmd.ClanData.getCode());
    }

    /**
     * Shows timeEnd minus server time. For example, end 10000 and now 9000 shows 1000. At zero or
     * below, setTimer(0, 0) removes the timer and stops the ticking.
     */
    private void updateTimer(){
        long localTime = this.model.getServerTime();
        long deltaTime = this.timeEnd-localTime;
        this.timer.update(deltaTime);

        if(deltaTime <= 0){
            setTimer(0,0);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(needUpdateTimer){
            float deltaTimer = timerDelta+delta;
            timerDelta = deltaTimer;
            // Refreshes once the gathered time passes one second and keeps the remainder. For
            // example, 0.95 + 0.1 = 1.05 refreshes and leaves 0.05. Only one second is subtracted,
            // so a 2.5 s frame leaves 1.5 and refreshes again on the next frame.
            if(deltaTimer>1){
                timerDelta = deltaTimer-1;
                updateTimer();
            }
        }
    }

    public void chatMessage() {
        chatPanel.updateMessages();
    }

    public boolean chatVisible() {
        // Chat counts as visible while its panel is attached to some parent.
        return chatPanel.hasParent();
    }

    @Override
    public void dispose() {
        giftButton.dispose();
        // Detaches both the window-close listener and every model registration made in the
        // constructor.
        windowManager.removeListener(closeWindowListener);
        model.removeListeners(this);
    }

    public void eventMessage() {
        chatPanel.updateMessages();
    }

    @Override
    public void handleMessage(int id, Object obj, Transport.Packet packet) throws java.io.IOException {
        GameWindow window;
        // Ids without a case fall to default and are ignored. GameRating, ClanList and ClanData
        // parse packet.getData as protobuf and open a window; a parse failure throws IOException
        // to the caller.
        Cmd cmd = Cmd.Enums.byInt(id);
        switch (cmd) {
            case GameRating:
                Rating.GameRating gameRating = Rating.GameRating.parseFrom(packet.getData());
                window = new RatingWindow(gameRating);
                windowManager.open(window);
                break;
            case GiftList:
                updateGift();
                break;
            case AvatarMessage:
                msgBtn.mark();
                soundSystem.fx.play("sound/fx/6. Mail_Incoming.mp3");
                break;
            case AvatarUpdate:
                profile.updateClanTag();
                break;
            case ClanList:
                Clan.ClanList clanList = Clan.ClanList.parseFrom(packet.getData());
                window = new ClanTopWindow(clanList);
                windowManager.open(window);
                break;
            case ClanData:
                Clan.ClanDto clanDto = Clan.ClanDto.parseFrom(packet.getData());
                window = new ClanWindow(clanDto);
                windowManager.open(window);
                break;
            default:
                break;
        }
    }

    public boolean isButtonsHide() {
        return buttonsHide;
    }

    public void joinChat() {
        // Refreshes messages before attaching, so the panel appears with current content.
        chatPanel.updateMessages();
        addActor(chatPanel);
    }

    public void leftChat() {
        chatPanel.clearText();
        removeActor(chatPanel);
        // Needs the HUD to be on a stage. It drops keyboard focus and hides the on-screen
        // keyboard, so typing does not continue into the removed panel.
        getStage().setKeyboardFocus(null);
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void onSizeChange(float w, float h) {
        int realHeight = Gdx.graphics.getHeight();
        // The keyboard counts as open when the visible height h is short of the real height by
        // more than 15%. For example, with real 1000 and h 600, the loss of 400 exceeds 150.
        boolean keyboardOpen = realHeight - h > realHeight * KEYBOARD_MIN_HEIGHT_RATIO;
        if (keyboardOpen && windowManager.hasOpenedWindow()) {
            return;
        }
        // Ignores small changes that are not a keyboard. For example, h 900 loses only 100 but
        // still differs from 1000. A keyboard that opens over a window also leaves the panel where
        // it is.
        if (!keyboardOpen && realHeight != h) {
            return;
        }
        // Lifts the panel by the hidden height: 400 px in the example above, or 0 once h returns
        // to the full height.
        chatPanel.setY(Gdx.graphics.getHeight() - h);
    }

    @Override
    public void resize(int width, int height) {
        float scl = ScaleScreen.getScale();
        profile.setScale(scl);
        profile.setY(height - profile.getHeight() * scl - 1);

        unitsPanel.setScale(scl);
        unitsPanel.setY(height - 48*scl);
        unitsPanel.setX(width*0.68f);

        energyPanel.setScale(scl);
        energyPanel.setY(unitsPanel.getY());
        energyPanel.setX(width*0.53f);

        crystalPanel.setScale(scl);
        crystalPanel.setY(unitsPanel.getY());
        crystalPanel.setX(width*0.36f);

        // Without the gift button, the quest button sits 54 scaled px plus its own height below
        // the top. With it, the quest button goes 10 scaled px below the gift button.
        float topButtonY = height - questButton.getHeight()*scl - 54*scl;

        if(giftButton.hasParent()){
            giftButton.setScale(scl);
            giftButton.setX(width-giftButton.getWidth()*scl-11*scl);
            giftButton.setY(height-giftButton.getHeight()*scl-54*scl);
            topButtonY = giftButton.getY() - questButton.getHeight()*scl - 10*scl;
        }

        questButton.setScale(scl);
        questButton.setX(width - questButton.getWidth()*scl - 15*scl);
        questButton.setY(topButtonY);

        arenaButton.setScale(scl);
        arenaButton.setX(width - arenaButton.getWidth()*scl - 12*scl);
        arenaButton.setY(questButton.getY() - arenaButton.getHeight()*scl - 10*scl);

        ratingBtn.setX(0.92f * width);

        // Center for the profile button; the expand target in touchArrowMenu uses the same value.
        profileX = (width - profileBtn.getWidth() * scl) / 2f;

        msgBtn.setScale(scl);
        msgBtn.setX(0.63f * width);
        clanBtn.setScale(scl);
        clanBtn.setX(0.72f * width);
        chatBtn.setScale(scl);
        chatBtn.setX(0.81f * width);
        ratingBtn.setScale(scl);
        ratingBtn.setX(0.9f * width);
        profileBtn.setScale(scl);

        if (buttonsHide) {
            // When rolled up, the profile button is centered over the rating button's slot,
            // matching the target in touchArrowMenu. The arrow sits to its left, mirrored by the
            // negative x scale.
            profileBtn.setX(ratingBtn.getX() + (profileBtn.getWidth() - ratingBtn.getWidth()) / 2f * scl);
            arrowBtn.setX(profileBtn.getX() - (arrowBtn.getWidth()/2f - 14) * scl);
            arrowBtn.setScaleY(scl);
            arrowBtn.setScaleX(-1 * scl);
        } else {
            profileBtn.setX(profileX);
            // Expanded: the profile is centered and the arrow sits right of the screen center.
            arrowBtn.setX(width / 2f  + (profileBtn.getWidth() - 40) * scl);
            arrowBtn.setScale(scl);
        }

        arrowBtn.setY(16 * scl);

        timer.setScale(scl);
        timer.setX((width - timer.getWidth()*scl) / 2f);
        timer.setY(profileBtn.getY() + (profileBtn.getHeight()+4)*scl);

        location.setScale(scl);
        location.setX((width - location.getWidth()*scl) / 2f);
        // One scaled profile height below the top edge.
        location.setY(height - profile.getHeight()*scl);

        chatPanel.setScale(scl);
    }

    public void setTimer(long endTime, long leftTime){
        // leftTime is only compared with zero; the shown value always comes from endTime minus
        // server time. Zero or below removes the timer and stops act from refreshing it.
        if(leftTime <= 0){
            if(timer.hasParent()){
                timer.remove();
            }
            needUpdateTimer = false;
            return;
        }
        addActor(timer);
        timeEnd = endTime;
        needUpdateTimer = true;
        // Refreshes at once, so the timer shows a value without waiting for the first second in
        // act.
        updateTimer();
    }

    public void showLocation(long planetId, long zoneId){
        // Re-attached on every call because the banner's own sequence removes it from this group
        // when the fade ends.
        addActor(location);
        location.showLocation(planetId, zoneId);
        final float scl = ScaleScreen.getScale();
        // Centered after showLocation, because the pack there sets the new width. The width comes
        // from Gdx.graphics rather than the last resize call.
        location.setX((Gdx.graphics.getWidth()-location.getWidth()*scl) / 2f);

        PlanetData planet = storage.planet.get(planetId);
        AvatarData player = model.player.selectedAvatar;

        // Home world means a home planet of the player's own faction.
        boolean isHomeWorld = storage.planet.isHomePlanet(planet) && planet.factionId == player.fractionId;

        // The arena button shows only on the home world at level 3 or higher. Each branch runs
        // only when the attached state has to change, so repeated calls are harmless.
        if(!arenaButton.hasParent() && isHomeWorld && player.level >= 3){
            addActor(arenaButton);
        } else if(arenaButton.hasParent() && (!isHomeWorld || player.level < 3)){
            arenaButton.remove();
        }
    }

    public void touchArrowMenu() {
        // Ignores taps while the profile button is still animating, so the two moves never
        // overlap.
        if(profileBtn.hasActions()) {
            return;
        }

        final float scl = ScaleScreen.getScale();
        // Actions.sequence returns a SequenceAction, so the move finishes before the run step
        // places the arrow and fades it back in.
        ParallelAction action = Actions.sequence();
        // Hides the arrow during the move; each run step restores it with a fade-in.
        arrowBtn.getColor().a = 0;

        if (buttonsHide) {
            expandAction.setPosition(profileX, profileBtn.getY());

            action.addAction(expandAction);
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    arrowBtn.setX( (Gdx.graphics.getWidth()) / 2f  + (profileBtn.getWidth() - 40) * scl);
                    arrowBtn.setScale(scl);
                    arrowBtn.addAction(Actions.fadeIn(0.1f));
                    // Re-adding an attached actor moves it to the end of the child list, so the
                    // arrow draws above the returning buttons.
                    addActor(arrowBtn);
                }
            }));
        } else {
            // Target is the profile button centered over the rating button's slot, the same
            // position resize uses while rolled up.
            rollUpAction.setPosition(ratingBtn.getX() + (profileBtn.getWidth() - ratingBtn.getWidth()) / 2f * scl, profileBtn.getY());

            action.addAction(rollUpAction);
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    arrowBtn.setX(profileBtn.getX() - (arrowBtn.getWidth()/2f - 14) * scl);
                    arrowBtn.setScaleY(scl);
                    arrowBtn.setScaleX(-1 * scl);
                    arrowBtn.addAction(Actions.fadeIn(0.1f));
                    addActor(arrowBtn);
                }
            }));
        }

        // Flipped before the animation ends, so a resize during the move already places children
        // for the new state.
        buttonsHide = !buttonsHide;

        profileBtn.addAction(action);
    }

    public void unfocusChat() {
        getStage().setKeyboardFocus(null);
    }

    public void updateGift() {
        // Shows the gift button while any gift exists; remove does nothing if it is not attached.
        if (model.player.gifts.size > 0) {
            addActor(giftButton);
        } else {
            giftButton.remove();
        }
    }
}
