/*
 * Builds one planet card for the portal window. The card shows the planet name, a planet button
 * with icon and optional faction badge, and a two-column block of size, mine and gate counts read
 * from Storage. The constructor decides once whether the selected avatar may use the planet. A
 * locked card shows a gray-tinted button under a not-available overlay and ignores touches. An
 * open card's button sends the move command. The owning GameWindow is kept so a successful move
 * can close it.
 */
package com.garririx.game.windows.portal;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import packet.Static;

public class PlanetWidget extends Stack {

    private Assets assets = Assets.getInstance();
    private Model model = Model.getInstance();
    private Commander commander = Commander.getInstance();
    private Storage storage = Storage.getInstance();
    private WindowManager windowManager = WindowManager.getInstance();
    private TextureAtlas atlas = assets.get("ui/common.atlas");
    /**
     * Window that holds this card; it is closed after a move command is sent.
     */
    private GameWindow window;
    private PlanetData planet;
    private boolean locked;
    private Label titleLabel;
    private PlanetButton planetBtn;
    private Label sizeNameLabel;
    private Label sizeLabel;

    /**
     * Click handler attached only to unlocked cards.
     */
    private final class ClickListenerExtension extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            // An avatar with zero created units may only move to its home planet; any other target
            // shows an info warning and sends no move.
            if (model.player.selectedAvatar.getNumCreatedUnits() == 0 && !storage.planet.isHomePlanet(planet)) {
                WarningWindow window = WarningWindow.create(WarningWindow.Type.INFO, "window.portal", "window.portal.need_army", "window.confirm.ok");
                windowManager.open(window, true);
            } else {
                // Order is move command, teleport sound, then closing the portal window.
                commander.MoveToPlanet(planet.id);
                SoundSystem.getInstance().fx.play("sound/fx/5. Teleport (move to a new planet, enter the game).mp3");
                windowManager.close(window);
            }
        }
    }

    public PlanetWidget(GameWindow window, PlanetData planet) {
        this.window = window;
        this.planet = planet;
        Table table = new Table();
        add(table);

        AvatarData avatarData = model.player.selectedAvatar;

        // Locked state is fixed when the card is built and does not change until the window is
        // rebuilt.
        locked = !storage.planet.planetIsAvail(planet, avatarData);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = assets.getFont().arialBold16;
        titleLabel = new Label(planet.name, titleLabelStyle);
        // Title spans both stat columns, and the negative bottom pad pulls the planet button up
        // toward it.
        table.add(titleLabel).colspan(2).center().padBottom(-10).row();

        long planetId = planet.id;

        // Ids below 10 get an extra zero: id 7 gives "planet_icon0007", id 12 gives
        // "planet_icon0012".
        String planetIcon = "planet_icon00" + (planetId < 10 ? ("0" + planetId) : planetId);
        TextureRegionDrawable drawableUp = new TextureRegionDrawable(atlas.findRegion("planet_bg0001"));
        TextureRegionDrawable drawableDown = new TextureRegionDrawable(atlas.findRegion("planet_bg0002"));

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = drawableUp;
        style.down = drawableDown;

        Image icon = new Image(atlas.findRegion(planetIcon));

        planetBtn = new PlanetButton(style, icon, locked);

        long factionId = planet.factionId;
        // A faction id of zero or less means the planet has no faction, so no badge is added.
        if (factionId > 0) {
            Static.StaticFaction faction = storage.faction.get(factionId);
            boolean isOseon = storage.faction.isOseon(faction.getCode());
            // Oseon factions get the oseon badge; every other faction gets the wayland badge.
            Image factionIcon = new Image(atlas.findRegion(isOseon ? "oseon_icon" : "wayland_icon"));
            planetBtn.setFreactionIcon(factionIcon);
        }

        if (locked) {
            Table tt = new Table();
            tt.setBackground(assets.getNinePatchDrawable(atlas, "blurred_background", 20, 20, 0, 0));

            Label.LabelStyle lockedLabelStyle = new Label.LabelStyle();
            lockedLabelStyle.font = assets.getFont().arialBold14;
            lockedLabelStyle.fontColor = Color.FIREBRICK;

            Label lockedLabel = new Label(model.lang.get("window.portal.planet_not_avail"), lockedLabelStyle);
            tt.add(lockedLabel).width(80);

            // Disabling touch on the whole table stops both the button and the overlay from
            // reacting.
            table.setTouchable(Touchable.disabled);
            // Stack draws the not-available overlay on top of the tinted planet button.
            table.add(new Stack(new Container<PlanetButton>(planetBtn), new Container<Table>(tt))).colspan(2).padBottom(-14).row();
        } else {
            planetBtn.addListener(new ClickListenerExtension());

            table.add(planetBtn).colspan(2).padBottom(-14).row();
        }

        Label.LabelStyle style1 = new Label.LabelStyle();
        style1.font = assets.getFont().arial14;

        sizeNameLabel = new Label(model.lang.get("window.portal.planet_size"), style1);
        table.add(sizeNameLabel).left().padLeft(18).padBottom(2);
        // Planet size comes from zone storage, keyed by the planet id.
        sizeLabel = new Label(Integer.toString(storage.zone.getSizePlanet(planet.id)), style1);
        sizeLabel.setAlignment(Align.right);
        table.add(sizeLabel).center().row();

        // Mine and gate counts are looked up by building type name for this planet.
        int mines = storage.building.getNumBuilding(planet.id, "mine");
        int gates = storage.building.getNumBuilding(planet.id, "gate");

        table.add(new Label(model.lang.get("window.portal.mines"), style1)).left().padLeft(18).padBottom(2);
        Label value0 = new Label(Integer.toString(mines), style1);
        value0.setAlignment(Align.right);
        table.add(value0).center().row();

        table.add(new Label(model.lang.get("window.portal.gates"), style1)).left().padLeft(18).padBottom(2);
        Label value1 = new Label(Integer.toString(gates), style1);
        value1.setAlignment(Align.right);
        // Last stat row is not closed with row(), since nothing follows it.
        table.add(value1).center();
    }

}
