/*
 * Shows a ring of action buttons next to a map tile. show() stores the tile, the avatars and
 * battle marks found there, places the menu and calls updateEnableButtons; each button then acts
 * on that stored state. Opening the action window and digging remove the menu afterwards, while
 * the move listener comes from the caller. The selected avatar is read once, when the menu is
 * built.
 */
package com.garririx.game.maps;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.BattleMarkData;
import com.garririx.domain.avatar.TreasureData;
import com.garririx.game.managers.AvatarManager;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.action.ActionWindow;
import com.garririx.game.windows.massage.MessageWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

public class ActionMenu extends Group {

    private static final Model model = Model.getInstance();
    private static final Assets assets = Assets.getInstance();
    private static final Commander commander = Commander.getInstance();
    private static final WindowManager windowManager = WindowManager.getInstance();
    /**
     * Being static, the atlas is looked up once when the class is first initialised and is shared
     * by every menu.
     */
    private static final TextureAtlas atlas = assets.get("maps/map_artefacts.atlas", TextureAtlas.class);

    private Array<AvatarData> avatars;
    /**
     * Captured at construction, so if the selected avatar changes later, this menu keeps acting
     * for the old one.
     */
    private AvatarData avatar = model.player.selectedAvatar;
    /**
     * Set by updateEnableButtons; it stays null when nobody on the tile can be attacked, which
     * also keeps the attack button disabled.
     */
    private AvatarData firstAvailOpponent;
    private Array<BattleMarkData> battles;
    private TiledNode start;
    private TiledNode end;
    private Button moveBtn;
    private Button openBtn;
    private Button digBtn;
    private Button msgBtn;
    private Button attackBtn;

    public ActionMenu(ClickListener moveButtonEvent) {
        super();
        Image bg = new Image(atlas.findRegion("menu_action_bg"));
        bg.setPosition(4, 4);
        addActor(bg);

        moveBtn = Component.getImageButton(atlas, "menu_action_move");
        moveBtn.setPosition(46.35f, 46.35f);
        moveBtn.addListener(moveButtonEvent);
        addActor(moveBtn);

        openBtn = Component.getImageButton(atlas, "menu_action_av");
        openBtn.setPosition(0, 36.75f);
        openBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) { //действие на кнопке для просмотра окружающих
                openActionWindow();
                ActionMenu.this.remove();
            }
        });
        addActor(openBtn);

        digBtn = Component.getImageButton(atlas, "menu_action_dig");
        digBtn.setPosition(36.8f, 0);
        digBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) { // действие на кнопке для раскопок
                // Digging is sent only when planet, zone and tile position all match the avatar's
                // treasure; otherwise a hint window explains where to go.
                if (avatar.treasureData.planetId == avatar.planetId
                        && avatar.zoneId == avatar.treasureData.zoneId
                        && avatar.treasureData.position == avatar.position) {
                    commander.TreasureActionDig(avatar.treasureId);
                    SoundSystem.getInstance().fx.play("sound/fx/22. Start_treasure_digging.mp3");
                } else {
                    String zoneName = "Клад зарыт на " + Storage.getInstance().zone.get(avatar.treasureData.zoneId).getPosition() + " зоне планеты Мауро";
                    // The avatar is already in the right zone, so the hint is to step on the
                    // marked cell rather than to travel to the treasure's zone.
                    if (avatar.zoneId == avatar.treasureData.zoneId) {
                        zoneName = "Для начала раскопок встаньте на помеченную клетку";
                    }
                    WarningWindow ww = new WarningWindow(WarningWindow.Type.INFO, "Раскопки", zoneName, "Ок");
                    WindowManager.getInstance().open(ww, true);
                }
                // Runs in both outcomes, so the menu disappears whether a dig started or a hint
                // was shown.
                ActionMenu.this.remove();
            }
        });
        addActor(digBtn);

        msgBtn = Component.getImageButton(atlas, "menu_action_msg");
        msgBtn.setPosition(126.65f, 36.75f);
        msgBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) { // действие на кнопке для сообщений
                // Writes to the first avatar on the tile; updateEnableButtons disables this button
                // when the list is empty.
                MessageWindow messageWindow = new MessageWindow(avatars.first().name);
                windowManager.open(messageWindow);
            }
        });
        addActor(msgBtn);

        attackBtn = Component.getImageButton(atlas, "menu_action_attack");
        attackBtn.setPosition(36.8f, 126.65f);
        attackBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Attacks the first attackable avatar that was found, not one chosen by the
                // player.
                AvatarManager.attack(firstAvailOpponent);
            }
        });
        addActor(attackBtn);
    }

    private void openActionWindow() {
        ActionWindow actionWindow = new ActionWindow(avatars, battles);
        windowManager.open(actionWindow);
    }

    public TiledNode getEnd() {
        return end;
    }

    public TiledNode getStart() {
        return start;
    }

    /**
     * Must be called before any button is used, since avatars and battles are null until then. For
     * end at (2, 3), the menu is placed at (2 * TILE_WIDTH + 10, 4 * TILE_HEIGHT - 60), that is 10
     * px right of the tile's left edge and 60 px below the top of its row.
     */
    public void show(TiledNode start, TiledNode end, Array<AvatarData> avatars, Array<BattleMarkData> battles, TreasureData treasure) {
        this.start = start;
        this.end = end;
        this.avatars = avatars;
        this.battles = battles;
        setX(end.x * Tpmap.TILE_WIDTH + 10);
        setY((end.y + 1) * Tpmap.TILE_HEIGHT - 60);
        updateEnableButtons();
    }

    public void updateEnableButtons() {
        firstAvailOpponent = null;
        PlanetData planet = Storage.getInstance().planet.get(avatar.planetId);
        // Walks the list in order and stops at the first avatar the selected one may attack on its
        // current planet, so list order decides the attack target.
        for (AvatarData av : avatars) {
            if (avatar.canAttack(av, planet)) {
                firstAvailOpponent = av;
                break;
            }
        }

        attackBtn.setDisabled(firstAvailOpponent == null);
        msgBtn.setDisabled(avatars.size == 0);
        // The view button stays usable if the tile holds either avatars or battle marks.
        openBtn.setDisabled(avatars.size == 0 && battles.size == 0);
        digBtn.setDisabled(avatar.treasureId == 0);
    }
}
