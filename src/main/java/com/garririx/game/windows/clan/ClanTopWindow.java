/*
 * Shows a ranking of clans. On the left is a scrollable column of clan tabs, a tag search field
 * and a create-clan button; on the right is a ClanInfoView for whichever clan is picked. Clicking
 * a tab passes its ClanDto through SelectClanListener to the info view. A search sends the typed
 * tag through comander, and the ClanSearchResult reply reaches handleMessage, which puts that clan
 * into the same info view. openHandler builds clanInfoView and only then registers for Error and
 * ClanSearchResult codes; closeHandler removes that registration.
 */
package com.garririx.game.windows.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Base;
import packet.Clan;
import packet.Transport;

public class ClanTopWindow extends DefaultWindow implements MessageListener {

    private final WindowManager windowManager = WindowManager.getInstance();
    private Table main;
    /**
     * Ranking data passed in at construction, read by openHandler to preselect the first clan and
     * by ClanListView to build one tab per entry, in list order.
     */
    private Clan.ClanList clanList;

    //Right-side content
    private ClanInfoView clanInfoView;

    public ClanTopWindow(Clan.ClanList clanList) {
        super("");
        this.clanList = clanList;
    }

    @Override
    public void closeHandler() {
        super.closeHandler();
        // Drops both message registrations made in openHandler, so replies that arrive after
        // closing no longer reach this window's views.
        model.removeListeners(this);
    }

    @Override
    public void handleMessage(int HANDLER, Object obj, Transport.Packet msg) throws java.io.IOException {
        Cmd cmd = Cmd.Enums.byInt(HANDLER);
        switch (cmd) {
            case ClanSearchResult:
                // A search reply replaces whatever clan the info view showed, including one picked
                // from the list; the tab selection in the list is not touched here.
                Clan.ClanDto clan = Clan.ClanDto.parseFrom(msg.getData());
                clanInfoView.update(clan);
                break;

            case Error:
                Base.ErrorMsg err = Base.ErrorMsg.parseFrom(msg.getData());
                // 320: clan search failed
                if (err.getCode() == 320) {
                    // Other error codes are ignored by this window; only this code opens a modal
                    // warning.
                    WarningWindow window = WarningWindow.create(WarningWindow.Type.WARNING, "window.error.clan_search", "window.error.clan_search.message", "window.error.clan_search.answer");
                    windowManager.open(window, true);
                }
                break;
        }
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.clans"));
        main = new Table();
        main.defaults().space(10);
        getContentTable().add(main).expand().pad(10, 20, 10, 20);

        //Left-side content
        Table leftContent = new Table();
        leftContent.defaults().space(6);
        // clanInfoView is assigned only further down in this method, after the list view is built,
        // so the listener checks it for null before using it.
        ClanListView clanListView = new ClanListView(new SelectClanListener() {
            @Override
            public void selected(Clan.ClanDto clan) {
                if (clanInfoView != null) {
                    clanInfoView.update(clan);
                }
            }
        });
        // The group's check limit is set to 0 here and raised to 1 below only when the list has at
        // least one clan; the ClanListView constructor has already added every tab to the group by
        // this point.
        clanListView.buttonGroup.setMaxCheckCount(0);
        leftContent.add(clanListView).row();
        TextureAtlas actions = assets.getCommonAtlas();
        TextButton.TextButtonStyle vistInfpBtnStyle = new TextButton.TextButtonStyle();
        vistInfpBtnStyle.up = assets.getNinePatchDrawable(actions, "clan_red_btn_up", 5, 5, 4, 4);
        vistInfpBtnStyle.down = assets.getNinePatchDrawable(actions, "clan_red_btn_down", 5, 5, 4, 4);
        vistInfpBtnStyle.font = assets.getFont().arialBold14;
        vistInfpBtnStyle.fontColor = Color.WHITE;
        // The pressed state gets a copy of the white font color rather than sharing Color.WHITE,
        // so lowering its alpha to 0.8 leaves the shared constant unchanged.
        vistInfpBtnStyle.downFontColor = vistInfpBtnStyle.fontColor.cpy();
        vistInfpBtnStyle.downFontColor.a = 0.8f;
        TextButton visitClanBtn = new TextButton(model.lang.get("window.clans.create_new"), vistInfpBtnStyle);
        visitClanBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Level gate: an avatar at level 1 gets a warning and no new window; level 2 or
                // above opens NewClanWindow.
                if (model.player.selectedAvatar.level < 2) {
                    WarningWindow wnd = WarningWindow.create(WarningWindow.Type.WARNING, "window.confirm.clan_app", "window.error.new_clan.level", "window.error.new_clan.answer");
                    windowManager.open(wnd, true);
                    return;
                }
                windowManager.open(new NewClanWindow(), true);
            }
        });
        leftContent.add(visitClanBtn).growX();

        //Right-side content
        Table rightContent = new Table();
        clanInfoView = new ClanInfoView(true);
        rightContent.add(clanInfoView).expand().top();

        //Show first clan from the list
        if (clanList.getClansCount() > 0) {
            // With zero clans, nothing is preselected and the info view keeps its constructed
            // state until a search reply arrives.
            clanListView.buttonGroup.setMaxCheckCount(1);
            clanInfoView.update(clanList.getClans(0));
        }

        main.add(leftContent).expand().top();
        main.add(rightContent).expand().top();

        // Registration comes last so handleMessage never runs before clanInfoView has been
        // created.
        model.addListener(this, Cmd.Error.getCode());
        model.addListener(this, Cmd.ClanSearchResult.getCode());
    }

    /**
     * Inner class, so it reads the outer clanList directly but reaches the info view only through
     * the SelectClanListener it is given.
     */
    class ClanListView extends Table {

        public ButtonGroup<ClanView> buttonGroup = new ButtonGroup<ClanView>();

        public ClanListView(final SelectClanListener listener) {
            setBackground(assets.getNinePatchDrawable(assets.getWindowAtlas(), "content_background", 6, 6, 5, 5));
            defaults().space(6);
            Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#EFD774"));
            add(new Label(model.lang.get("window.clans.top"), labelStyle)).row();
            final Table clans = new Table();
            clans.defaults().space(6);
            Table listTable = new Table();
            listTable.add(new ScrollPane(clans)).expandY().top();
            // The ScrollPane sits in a fixed 150 by 270 box, so a long list scrolls instead of
            // growing the window.
            add(listTable).size(150, 270).expand().top().row();

            for (int idx = 0; idx < clanList.getClansCount(); idx++) {
                final Clan.ClanDto clan = clanList.getClans(idx);
                // Ranks shown are 1-based: the clan at index 0 is labelled 1.
                ClanView clanView = new ClanView(clan, idx + 1);
                clanView.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Each listener captures its own final clan, so a tab always reports the
                        // clan it was built from.
                        listener.selected(clan);
                    }
                });
                // Adding each tab to the group lets the group's check limit govern which tabs are
                // checked.
                buttonGroup.add(clanView);
                clans.add(clanView).row();
            }

            Table searchPane = new Table();
            TextureAtlas actions = assets.getCommonAtlas();
            TextField.TextFieldStyle tagStyle = new TextField.TextFieldStyle();
            tagStyle.cursor = assets.getNinePatchDrawable(actions, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
            tagStyle.selection = assets.getNinePatchDrawable(actions, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
            tagStyle.font = assets.getFont().arialBold14;
            tagStyle.fontColor = Color.WHITE;
            final TextField clanTag = new TextField("", tagStyle);
            clanTag.setMessageText(model.lang.get("window.clans.tag"));
            searchPane.add(clanTag).width(130);
            clanTag.setTextFieldListener(new TextField.TextFieldListener() {
                @Override
                public void keyTyped(TextField textField, char c) {
                    // Only Enter, as carriage return or line feed, sends a search; every other key
                    // just edits the text.
                    if (c != '\r' && c != '\n') {
                        return;
                    }
                    comander.ClanActionSearch(textField.getText());
                    // The on-screen keyboard is hidden after sending, here and for the search
                    // button, so the result is not covered.
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
            });

            ImageButton.ImageButtonStyle searchStyle = new ImageButton.ImageButtonStyle();
            searchStyle.up = assets.getDrawable(actions, "search_clan_btn_up");
            searchStyle.down = assets.getDrawable(actions, "search_clan_btn_down");
            ImageButton searchButton = new ImageButton(searchStyle);
            searchPane.add(searchButton);
            searchButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    comander.ClanActionSearch(clanTag.getText());
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
            });
            // The underline image is stacked under the search pane at half alpha and shifted 4
            // pixels below its bottom edge by the negative padding.
            Container<Image> searchLine = new Container<Image>(new Image(assets.getDrawable(actions, "search_clan_line")));
            searchLine.getActor().getColor().a = 0.5f;
            searchLine.bottom().padBottom(-4).fillX();
            add(new Stack(searchLine, searchPane)).padBottom(6).padTop(5).row();
        }
    }


    /**
     * Clan tab button whose checked drawable marks the selected clan.
     */
    static class ClanView extends Button {

        public ClanView(Clan.ClanDto clan, int idx) {
            TextureAtlas actions = assets.getCommonAtlas();
            ButtonStyle style = new ButtonStyle();
            style.up = assets.getDrawable(actions, "clan_tab_up");
            style.checked = assets.getDrawable(actions, "clan_tab_down");
            setStyle(style);
            Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
            // For idx 3, tag ABC and name Wolves the text is "3. [ABC] Wolves"; the ellipsis trims
            // anything wider than the 142-pixel cell.
            String tag = String.format("%d. [%s] %s", idx, clan.getTag(), clan.getName());
            Label title = new Label(tag, labelStyle);
            title.setEllipsis(true);
            add(title).width(142).height(30).fill().padLeft(4);
        }
    }

    /**
     * Callback from ClanListView to the window, called with the clan of the clicked tab.
     */
    interface SelectClanListener {
        void selected(Clan.ClanDto clan);
    }
}
