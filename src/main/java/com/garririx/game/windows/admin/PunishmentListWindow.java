/*
 * Shows a scrollable list of one player's punishments, using the name and the parsed
 * PunishmentList given at construction. openHandler builds one PunishmentLine row per entry. Each
 * row's text color depends on the entry's code. Its dates turn green when the selected avatar is
 * that entry's moderator and the server time is still before the end time. Clicking such a row
 * opens a confirmation window whose button asks the server to drop that punishment and then closes
 * this list.
 */
package com.garririx.game.windows.admin;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;

import packet.Punishment;

public class PunishmentListWindow extends DefaultWindow {
    private Table main;

    private Punishment.PunishmentList punishments;
    private String name;

    public PunishmentListWindow(String name, Punishment.PunishmentList punishments) {
        // The title starts empty; openHandler replaces it with the player name.
        super("");
        this.name = name;
        this.punishments = punishments;
    }

    @Override
    public void openHandler() {
        setTitle(name);

        main = new Table();
        main.defaults().space(10);
        getContentTable().add(main).expand().fillX().top().pad(10, 20, 10, 20);

        TextureAtlas atlas = assets.getCommonAtlas();


        final Table set = new Table();
        set.defaults().space(6);

        for (final Punishment.PunishmentDto p : punishments.getPunishmentsList()) {

            PunishmentLine line = new PunishmentLine(p);
            line.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // Uses the same test that turns the dates green: only the issuing moderator
                    // can withdraw a punishment, and only while server time is before its end
                    // time. Clicks on other rows do nothing.
                    if (model.player.selectedAvatar.id == p.getModeratorId() && model.getServerTime() < p.getEndTime()) {
                        ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                Commander.getInstance().DropPunishment(p.getId());
                                // Closes the list instead of refreshing it, so seeing the updated
                                // state needs a new request from the admin form.
                                closeHandler();
                            }
                        };

                        String message = "[" + name + "]\n\n" + p.getDescription() + "\n\nВы хотите снять наказание?";
                        WarningWindow yesNoWindow = (new WarningWindow(WarningWindow.Type.WARNING, "Наказание", message, "Снять", listener));
                        WindowManager.getInstance().open(yesNoWindow, true);
                    }
                }
            });
            set.add(line).grow().row();
        }

        final ScrollPane listScroll = new ScrollPane(set);
        Table result = new Table();
        result.setBackground(assets.getNinePatchDrawable(atlas, "message_text_bg", 6, 6, 4, 4));
        result.add(listScroll).growX().expandY().top();
        // The fixed height of 360 makes long lists scroll inside the pane instead of stretching
        // the window.
        main.add(result).colspan(2).height(360).grow();

    }


    class PunishmentLine extends Table {
        public PunishmentLine(Punishment.PunishmentDto item) {
            defaults().space(6);

            TextureAtlas atlas = assets.getCommonAtlas();
            setBackground(assets.getDrawable(atlas, "clan_line_bg"));

            padLeft(6).padRight(6).padTop(4).padBottom(4);

            // Entries with code 1 are drawn in coral, and every other code in sky blue.
            Color color = item.getCode() == 1 ? Color.CORAL : Color.SKY;

            Label.LabelStyle lstyle = new Label.LabelStyle(assets.getFont().arialBold14, color);

            final Label label = new Label(item.getDescription(), lstyle);
            label.setWrap(true);

            add(label).width(400).growY().left();

            Label.LabelStyle dateStyle = new Label.LabelStyle(lstyle);
            dateStyle.fontColor = model.player.selectedAvatar.id == item.getModeratorId() && model.getServerTime() < item.getEndTime() ? Color.GREEN : Color.WHITE;
            // The start time and end time are converted with TimeUtils and shown on two lines,
            // start first.
            String date = TimeUtils.convertTime(item.getStartTime()) + "\n" + TimeUtils.convertTime(item.getEndTime());
            final Label labelDate = new Label(date, dateStyle);
            add(labelDate).left().expand();
        }

        /**
         * Detaches this row by removing its Cell from the parent's cell array and clearing the
         * cell's actor. The cast requires the parent to be a Table; any other parent throws
         * ClassCastException.
         */
        public void removeFromParentCell() {
            Table parent = (Table) getParent();

            Cell<?> cell = parent.getCell(this);
            parent.getCells().removeValue(cell, true);
            cell.clearActor();

        }
    }

}
