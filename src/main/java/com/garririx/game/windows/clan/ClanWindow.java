/*
 * Shows the player's own clan as a left column of action buttons and a right pane. The pane
 * switches between the clan's info and a ranking of its top members. openHandler fills the info
 * view from the ClanDto passed in, builds the ranking view and registers for ClanApplicationList
 * replies, which handleMessage turns into a ClanApplicationsWindow. Buttons open other windows or
 * send requests through comander. Listing all clans and confirming a leave also close this window
 * through closeHandler, which removes the registration. A confirmed slogan edit replaces the clan
 * field with a rebuilt copy and refreshes the info view.
 */
package com.garririx.game.windows.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.massage.MessageWindow;
import com.garririx.game.windows.rating.RatingLine;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Clan;
import packet.Transport;

/**
 * The main window for my clan
 */

public class ClanWindow extends DefaultWindow implements MessageListener {

    private final WindowManager windowManager = WindowManager.getInstance();
    private Table main;
    /**
     * Current snapshot of the player's clan; reassigned after a slogan edit, so listeners read the
     * field rather than a captured value.
     */
    private Clan.ClanDto clan;

    //Right-side content
    private Table right;
    private ClanInfoView clanInfoView;

    /**
     * Built once in openHandler from the clan as it was at opening; later slogan edits do not
     * rebuild it.
     */
    private ClanTopView clanTopView;

    public ClanWindow(Clan.ClanDto clan) {
        super("");
        this.clan = clan;
    }

    @Override
    public void closeHandler() {
        // Listeners are removed before the base close logic runs, so no further application list
        // reply opens a window once this one is closing.
        model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void handleMessage(int HANDLER, Object obj, Transport.Packet msg) throws java.io.IOException {
        Cmd cmd = Cmd.Enums.byInt(HANDLER);
        switch (cmd) {
            case ClanApplicationList:
                Clan.ClanApplicationList list = Clan.ClanApplicationList.parseFrom(msg.getData());
                // Each reply opens a new applications window; the request comes from the
                // master-only button built in menu.
                windowManager.open(new ClanApplicationsWindow(list), true);
                break;
        }
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.clans"));
        main = new Table();
        main.defaults().space(10);
        getContentTable().add(main).expand().fillY().top().pad(10, 20, 10, 20);

        //Left-side content
        Table leftContent = new Table();
        leftContent.defaults().space(6);
        //menu
        Table menu = menu();
        leftContent.add(menu).expandY().top();

        //Right-side content
        right = new Table();
        clanInfoView = new ClanInfoView(false);
        right.add(clanInfoView).expand().top();
        // The info view is filled at once from the constructor's clan, with no request sent for
        // it.
        clanInfoView.update(clan);

        main.add(leftContent).expand().fillY().top();
        main.add(right).expand().fillY().top();

        clanTopView = new ClanTopView(clan);
        // Only application list replies are listened for, matching the single case handled in
        // handleMessage.
        model.addListener(this, Cmd.ClanApplicationList.getCode());
    }

    /**
     * Builds the button column; which master-only buttons exist is decided once, from the avatar's
     * state when the window opens.
     */
    private Table menu() {
        Table table = new Table();
        table.defaults().space(6);
        TextureAtlas actions = assets.getCommonAtlas();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = assets.getNinePatchDrawable(actions, "simple_btn_up", 4, 4, 2, 2);
        style.down = assets.getNinePatchDrawable(actions, "simple_btn_down", 4, 4, 2, 2);
        style.font = assets.getFont().arialBold14;
        style.fontColor = Color.WHITE;

        TextButton writeBtn = new TextButton(model.lang.get("window.clan.write"), style);
        writeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                MessageWindow window = new MessageWindow();
                window.setMessageType("clan_message");
                windowManager.open(window, true);
            }
        });
        table.add(writeBtn).row();
        final TextButton topBtn = new TextButton(model.lang.get("window.clan.top"), style);
        topBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Toggle keyed on which view is attached: right.reset clears the pane and its
                // cells, then the other view is added at the same 344-pixel width, and the button
                // text names the view it would switch back to.
                if (clanInfoView.hasParent()) {
                    right.reset();
                    topBtn.setText(model.lang.get("window.clan.info"));
                    // The ranking grows vertically to fill the pane, while the info view below is
                    // added without growY.
                    right.add(clanTopView).width(344).growY();
                } else {
                    right.reset();
                    topBtn.setText(model.lang.get("window.clan.top"));
                    right.add(clanInfoView).width(344);
                }
            }
        });
        table.add(topBtn).row();

        TextButton allBtn = new TextButton(model.lang.get("window.clan.all_clans"), style);
        allBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Sends the clan list request and closes this window at once, without waiting for
                // the reply.
                comander.GetClanList();
                closeHandler();
            }
        });
        table.add(allBtn).row();

        TextButton exitBtn = new TextButton(model.lang.get("window.clan.leave"), style);
        exitBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Masters go to ClanExitWindow; everyone else gets a warning whose action listener
                // sends the leave request.
                if (model.player.selectedAvatar.isClanMaster()) {
                    windowManager.open(new ClanExitWindow(), true);
                } else {
                    final WarningWindow wnd = WarningWindow.create(WarningWindow.Type.WARNING, "window.confirm.clan_exit", "window.confirm.clan_exit.message", "window.confirm.clan_exit.answer");
                    wnd.setActionlistener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // On confirm: send the leave request, then close the warning, then
                            // close this window.
                            comander.ClanActionLeave();
                            wnd.closeHandler();
                            closeHandler();
                        }
                    });
                    windowManager.open(wnd, true);
                }
            }
        });
        table.add(exitBtn).row();

        //Clan settings
        if (model.player.selectedAvatar.isClanMaster()) {
            //Application list
            TextButton appBtn = new TextButton(model.lang.get("window.clan.app"), style);
            // Only sends the request; the list is shown when the ClanApplicationList reply reaches
            // handleMessage.
            appBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    comander.GetClanApplicationList();
                }
            });
            table.add(appBtn).row();

            //Exclusion from the clan
            TextButton excldBtn = new TextButton(model.lang.get("window.clan.exclude"), style);
            excldBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    windowManager.open(new ClanExcludeWindow(), true);
                }
            });
            table.add(excldBtn).row();

            //Edit slogan
            TextButton editBtn = new TextButton(model.lang.get("window.clan.edit"), style);
            editBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    EditClanSloganWindow wnd = new EditClanSloganWindow(clan, new EditClanSloganWindow.ChangeSloganListener() {
                        @Override
                        public void change(String text, boolean autoApproval) {
                            // ClanDto is an immutable protobuf message, so a builder copy takes
                            // the new description and auto-approval flag and replaces the field;
                            // only the local copy and the info view change here.
                            Clan.ClanDto.Builder b = clan.toBuilder();
                            b.setDescription(text);
                            b.setAutoApproval(autoApproval);
                            clan = b.build();
                            clanInfoView.update(clan);
                        }
                    });
                    windowManager.open(wnd, true);
                }
            });
            // expandY with bottom pushes the edit button to the foot of the column, below the
            // other buttons.
            table.add(editBtn).expandY().bottom().row();
        }

        return table;
    }


    /**
     * Ranking of the clan's best members, with one ClanRatingLine per entry of the top list.
     */
    class ClanTopView extends Table {

        public ClanTopView(Clan.ClanDto clan) {
            defaults().space(10);
            setBackground(assets.getNinePatchDrawable(assets.getWindowAtlas(), "content_background", 12, 12, 5, 10));

            Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#EFD774"));
            Label topLabel = new Label(model.lang.get("window.clan.best_in_clan"), labelStyle);
            topLabel.setAlignment(Align.center);
            add(topLabel).expandX().row();

            Table rating = new Table();
            rating.defaults().space(4);
            // Entries are added in list order with 1-based places, so the first entry is given the
            // first cup.
            for (int i = 0; i < clan.getTopCount(); i++) {
                Clan.RatingDto dto = clan.getTopList().get(i);
                rating.add(new ClanRatingLine(dto, i + 1)).growX().row();
            }
            ScrollPane scrollPane = new ScrollPane(rating);
            Container<ScrollPane> container = new Container<ScrollPane>(scrollPane);
            // The container pins the scroll pane to the top of the view when the list is shorter
            // than the space.
            container.top();
            add(container).expandY().top();
        }
    }

    class ClanRatingLine extends RatingLine {

        public ClanRatingLine(Clan.RatingDto dto, int num) {
            super(assets);

            Label.LabelStyle fontStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
            // Places 1 to 3 show the cup drawable picked by num; place 4 and beyond show the
            // number as centered text, both in a 46-pixel column.
            if (num <= 3) {
                Image cup = new Image(assets.getDrawable(atlas, "rating_cup", num));
                add(new Container(cup)).width(46f);
            } else {
                Label place = new Label(String.valueOf(num), fontStyle);
                place.setAlignment(Align.center);
                add(place).width(46f).center();
            }
            // Name and level render like "Wolf[12]". The label gets its own copy of fontStyle, so
            // changing its font color below leaves the place and score labels white.
            Label name = new Label(String.format("%s[%d]", dto.getName(), dto.getLevel()), new Label.LabelStyle(fontStyle));
            name.getStyle().fontColor = colorForFraction(model.player.selectedAvatar.fractionId);
            add(name).width(170f).padLeft(10f);

            // The score is right-aligned in an 86-pixel column after the 170-pixel name column.
            Label score = new Label(String.valueOf(dto.getScore()), fontStyle);
            score.setAlignment(Align.right);
            add(score).width(86f);
        }
    }

}
