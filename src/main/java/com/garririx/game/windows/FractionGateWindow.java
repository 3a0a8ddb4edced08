/*
 * Window comparing the gate statistics of two factions. openHandler sorts the list given to the
 * constructor into two entries: the one whose faction id matches the faction with code "osion",
 * and another. It builds one FractionStats panel per faction. It then adds two wrapped
 * descriptions, one filled with the world config's required captured and guarded gate counts. Each
 * panel shows its own protected count but the captured count of the other entry, as passed in by
 * openHandler.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;

import packet.Fraction;
import packet.Static;

public class FractionGateWindow extends DefaultWindow {
    /**
     * Read only when openHandler runs, so the window shows the list as passed at construction.
     */
    private Fraction.GateStatsList stats;

    public FractionGateWindow(Fraction.GateStatsList stats) {
        // The title stays empty until openHandler sets it from the language strings.
        super("");
        this.stats = stats;
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.fraction_gate"));
        getContentTable().pad(12f);

        VerticalGroup statsListHolder = new VerticalGroup();
        statsListHolder.space(8f);

        Static.StaticFaction oseon = Storage.getInstance().faction.getFactionByCode("osion");
        Fraction.GateStatsDto statsOseon = null;
        Fraction.GateStatsDto statsEdern = null;

        // Any entry whose faction id differs from the osion one is taken as the other faction,
        // with the last such entry winning; both entries must be present, since each is
        // dereferenced below.
        for (Fraction.GateStatsDto stat : stats.getStatsList()) {
            if (stat.getFractionId() == oseon.getId()) {
                statsOseon = stat;
            } else {
                statsEdern = stat;
            }
        }
        // Each panel receives the other entry's captured count: if the osion entry has numCaptured
        // 3 and the other 5, the osion panel shows 5 and the other shows 3.
        statsListHolder.addActor(new FractionStats(statsOseon, statsEdern.getNumCaptured()));
        statsListHolder.addActor(new FractionStats(statsEdern, statsOseon.getNumCaptured()));
        getContentTable().add(statsListHolder).expand().top().left().pad(8f);

        Table descriptionHolder = new Table();
        descriptionHolder.defaults().space(20f);

        BitmapFont descriptionFont = assets.getFont().arial14;
        Color descriptionFontColor = Color.valueOf("#F0E9CF");
        Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle(descriptionFont, descriptionFontColor);

        String description1 = model.lang.get("window.fraction_gate.description2");
        Label description1Label = new Label(description1, descriptionLabelStyle);
        description1Label.setWrap(true);
        // Wrapping breaks the text at the 300-pixel cell width.
        descriptionHolder.add(description1Label).width(300f).row();

        int numCaptured = storage.worldConfig.getNeedCapturedGate();
        int numGuarded = storage.worldConfig.getNeedGuardedGates();
        // The two counts fill the template's placeholders in that order.
        String description2 = model.lang.format("window.fraction_gate.description1", numCaptured, numGuarded);
        Label description2Label = new Label(description2, descriptionLabelStyle);
        description2Label.setWrap(true);
        descriptionHolder.add(description2Label).width(300f);

        getContentTable().add(descriptionHolder).expand().top().pad(8f);
    }

    /**
     * Inner class so it can use the outer window's model for language strings. It lays out a name
     * header in the faction's colour over a two-row grid of label, right-aligned count and icon
     * tinted with that colour, one row for captured and one for protected gates.
     */
    class FractionStats extends Table {
        private Assets assets = Assets.getInstance();
        private Storage storage = Storage.getInstance();

        public FractionStats(Fraction.GateStatsDto stats, int numCaptured) {
            // The cast assumes "ui/common.atlas" is already loaded as a TextureAtlas in Assets.
            TextureAtlas uiAtlas = (TextureAtlas) assets.get("ui/common.atlas");
            setBackground(assets.getNinePatchDrawable(uiAtlas, "element_back", 1, 1, 1, 1));
            pad(6f);

            // The faction's colour string is parsed by Color.valueOf and reused for the name and
            // both icons.
            String colorHex = storage.faction.getColor(stats.getFractionId());
            Static.StaticFaction fraction = storage.faction.get(stats.getFractionId());
            Color factionColor = Color.valueOf(colorHex);
            BitmapFont nameFont = assets.getFont().arialBold14;
            Label.LabelStyle nameLabelStyle = new Label.LabelStyle(nameFont, factionColor);
            String name = model.lang.format("window.fraction_gate.fraction", fraction.getName());
            Label nameLabel = new Label(name, nameLabelStyle);
            add(nameLabel).expandX().padBottom(6f).row();

            Table statsHolder = new Table();
            statsHolder.defaults().space(6f);

            // Factions for which isOseon holds get the blue background; all others get the red
            // one.
            String bgImage =
                storage.faction.isOseon(fraction.getCode())
                    ? "gate_stats_blue_bg"
                    : "gate_stats_red_bg";

            statsHolder.setBackground(assets.getNinePatchDrawable(uiAtlas, bgImage, 1, 1, 1, 1));

            BitmapFont statsFont = assets.getFont().arialBold14;
            Color statsFontColor = Color.WHITE;
            Label.LabelStyle statsLabelStyle = new Label.LabelStyle(statsFont, statsFontColor);

            // Capture statistics
            String captured = model.lang.get("window.fraction_gate.captured");
            Label capturedLabel = new Label(captured, statsLabelStyle);
            statsHolder.add(capturedLabel).left();

            String capturedValue = String.valueOf(numCaptured);
            Label capturedValueLabel = new Label(capturedValue, statsLabelStyle);
            capturedValueLabel.setAlignment(Align.right);
            // The minimum width of 24 keeps the right-aligned counts in a column of the same width
            // in both rows.
            statsHolder.add(capturedValueLabel).minWidth(24f);

            TextureAtlas.AtlasRegion capturedIconRegion = uiAtlas.findRegion("gate_captured_icon");
            Actor capturedImage = new Image(capturedIconRegion);
            capturedImage.setColor(factionColor);
            statsHolder.add(capturedImage).right().row();

            // Guard statistics
            Label.LabelStyle guardedLabelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
            String guarded = model.lang.get("window.fraction_gate.protected");
            Label guardedLabel = new Label(guarded, guardedLabelStyle);
            statsHolder.add(guardedLabel);

            String protectedValue = String.valueOf(stats.getNumProtected());
            Label protectedValueLabel = new Label(protectedValue, guardedLabelStyle);
            protectedValueLabel.setAlignment(Align.right);
            statsHolder.add(protectedValueLabel).minWidth(24f);

            TextureAtlas.AtlasRegion protectedIconRegion = uiAtlas.findRegion("gate_protected_icon");
            Actor protectedImage = new Image(protectedIconRegion);
            protectedImage.setColor(factionColor);
            statsHolder.add(protectedImage);
            statsHolder.pad(12f);

            add(statsHolder);
        }
    }
}
