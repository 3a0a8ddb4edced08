/*
 * Renders one battle record as a card. The card shows a name row for both sides, energy and
 * experience values next to a win, defeat or draw icon and a message button, and finally the
 * battle start date. The content table is stacked over a nine-patch background. When a side's name
 * contains "default_illusion", its display name and colour are replaced, and arena battles get
 * different replacements.
 */
package com.garririx.game.windows.chroncle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.massage.MessageWindow;
import com.garririx.storage.Storage;

import packet.Battle;

public class ChronicleWidget extends Table{

    private final Model model = Model.getInstance();
        /**
         * A bit mask tested against the record's flags: flags 0x3 counts as an arena battle, while
         * 0x2 does not.
         */
        private static final int ARENA_BATTLE = 0x1;

        /**
         * Everything is built once in the constructor from the given record, so the card does not
         * change if the record changes later.
         */
        public ChronicleWidget(final Assets assets, final Storage storage, final Battle.BattleChronicleDto bcd) {

            final TextureAtlas atlas = assets.get("ui/common.atlas");
            Image background = new Image(assets.getNinePatchDrawable(atlas, "battle_chronicle_bg", 4, 4, 22, 0));
            Table contentTable = new Table();
            contentTable.pad(2, 6, 6, 6);
            contentTable.defaults().space(6);

            boolean isArenaBattle = (bcd.getFlags() & ARENA_BATTLE) != 0;

            Table namesTable = new Table();
                // Side 1 takes its faction colour, and an illusion name is shown as "Citadel
                // Illusion".
                Color color = Color.valueOf(storage.faction.getColor(bcd.getFractionId1()));
                String name = bcd.getName1().contains("default_illusion")?"Citadel Illusion":bcd.getName1();
                // In an arena battle an illusion on side 1 becomes "Dark Illusion" drawn in black,
                // overriding both the name and the faction colour chosen above.
                if (isArenaBattle) {
                    if (bcd.getName1().contains("default_illusion")) {
                        color = Color.BLACK;
                        name = "Dark Illusion";
                    }
                }

                // Formats as name and level, for example "Dark Illusion[12]".
                Label nameLabel1 = new Label(String.format("%s[%d]", name, bcd.getLevel1())
                        , new Label.LabelStyle(assets.getFont().arialBold16, color));
                // Both name cells have a fixed width of 130, and the VS cell grows to fill the
                // space between them.
                namesTable.add(nameLabel1).width(130).top();

                Label faceOffLabel = new Label("VS", new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#EFD774")));
                faceOffLabel.setAlignment(Align.center);
                namesTable.add(faceOffLabel).growX().center().top();

                color = Color.valueOf(storage.faction.getColor(bcd.getFractionId2()));
                name = bcd.getName2();
                // Side 2 has no replacement outside the arena; inside it, a name containing either
                // "default_illusion" or "Dark Illusion" is shown as "Dark Illusion" in light gray.
                if (isArenaBattle) {
                    if (bcd.getName2().contains("default_illusion") || bcd.getName2().contains("Dark Illusion")) {
                        color = Color.LIGHT_GRAY;
                        name = "Dark Illusion";
                    }
                }

                Label nameLabel2 = new Label(String.format("%s[%d]", name, bcd.getLevel2())
                        , new Label.LabelStyle(assets.getFont().arialBold16, color));
                nameLabel2.setAlignment(Align.right);
                namesTable.add(nameLabel2).width(130).right().top().row();
            contentTable.add(namesTable).expandX().fillX().row();

            Image energyImage = new Image(atlas.findRegion("energy_icon_small"));
            Image experienceImage = new Image(atlas.findRegion("xp"));

            // statsStyle is assigned inside the first Label's arguments and then shared with the
            // experience label.
            Label.LabelStyle statsStyle;
            Label energyLabel = new Label(String.valueOf(bcd.getEnergy()),
                    statsStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE)
            );
            Label experienceLabel = new Label(String.valueOf(bcd.getExperience()), statsStyle);

            Table experienceTable = new Table();
            experienceTable.defaults().spaceBottom(10);
                experienceTable.add(energyImage).expandX().left();
                experienceTable.add(energyLabel).expandX().right().row();
                experienceTable.add(experienceImage).expandX().left();
                experienceTable.add(experienceLabel).expandX().right().row();

            Table outResultBattleTable = new Table();
                outResultBattleTable.add(experienceTable).growX().padTop(6).padBottom(6);
                // The icon follows the sign of the experience value: -5 shows defeat, 5 shows win,
                // and 0 shows draw.
                outResultBattleTable.add(
                        bcd.getExperience() < 0 ? new Image(assets.getDrawable(atlas,"defeat_icon")):
                                bcd.getExperience() > 0 ? new Image(assets.getDrawable(atlas, "win_icon")):
                                        new Image(assets.getDrawable(atlas, "draw_icon"))
                ).expand();
                ImageButton.ImageButtonStyle messageBtnStyle = new ImageButton.ImageButtonStyle();
                messageBtnStyle.up = assets.getDrawable(atlas, "message_btn_up");
                messageBtnStyle.down = assets.getDrawable(atlas, "message_btn_down");
                ImageButton messageBtn = new ImageButton(messageBtnStyle );
                messageBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Picks the other side by comparing raw names, not the display names
                        // above: if the player is side 1, side 2 is messaged, and in every other
                        // case side 1 is messaged.
                        String playerName = Model.getInstance().player.selectedAvatar.name.equals(bcd.getName1()) ? bcd.getName2() : bcd.getName1();
                        MessageWindow messageWindow = new MessageWindow(playerName);
                        WindowManager.getInstance().open(messageWindow, true);
                    }
                });
                outResultBattleTable.add(messageBtn).expand().right().padRight(26);
            contentTable.add(outResultBattleTable).expandX().fillX().row();

            Label.LabelStyle dataColor = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
            // Combines a localized prefix with the start time converted by TimeUtils.
            Label dateLabel = new Label(model.lang.get("window.chronicle.date") + " " + TimeUtils.convertTime(bcd.getStartTime()), dataColor);
                dateLabel.setAlignment(Align.left);
            contentTable.add(dateLabel).expandX().left();

           // The Stack draws the background under the content and sizes both layers together.
           add(new Stack(background, contentTable));

        }
}
