/*
 * Shows a window of game rankings built from one server rating message, with a left column of tab
 * buttons and a right area of scrolling rating rows. openHandler builds the styles, the faction
 * score header, the menu, the scroll pane and its container, then shows the invasion tab. Each tab
 * click goes through setCurrentRating, which refills the shared rows table via showRating and then
 * puts the matching header above the scroll pane. Invasion, clan and experience rows are built
 * once and cached. The five guild task tabs are rebuilt on every visit from either monthly avatar
 * data or all-time guild data, as the month and all-time toggles choose, while the avatars tab
 * opens a separate window.
 */
package com.garririx.game.windows.rating;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.net.DataConverter;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.TaskTypeData;

import java.util.List;

import packet.Avatars;
import packet.Rating;
import packet.Static;

public class RatingWindow extends DefaultWindow {

  /**
   * There is one value per menu tab. AVATARS is the only one that opens another window instead of
   * filling the rows.
   */
  enum RatingType {
    INVASION, EXPERIENCE, CLAN, HUNTING, MINE, DEFENCE, INVADE, DEVASTATION, AVATARS
  }

  private final Storage storage = Storage.getInstance();
  /**
   * Holds the rows of the shown list. It sits inside scrollRating and showRating empties and
   * refills it on every switch.
   */
  private Table rating = new Table();
  private Table fractionRating;
  private ScrollPane scrollRating;
  /**
   * Holds the month and all-time toggles, so only one of them is checked at a time.
   */
  private ButtonGroup<Button> buttons = new ButtonGroup<Button>();
  /**
   * Holds only the checkbox-style tabs, so the avatars button, which is never added here, cannot
   * take the checked mark from a list tab.
   */
  private ButtonGroup<Button> tabPannel = new ButtonGroup<Button>();
  private TextButton.TextButtonStyle btnStyle;
  private Table buttonGroup = new Table();
  private Table ratingGroup = new Table();
  private TextureAtlas atlas;
  private TextureAtlas windowAtlas;
  /**
   * The last list tab chosen. It is never set to AVATARS, so the month and all-time toggles can
   * re-show it even after the avatars window was opened.
   */
  private RatingType currentType;
  private Rating.GameRating gameRating;
  /**
   * The right-hand area: an optional header (faction scores or period toggles) placed above
   * scrollRating, with the player's own row below it on the experience tab.
   */
  private Table ratingContainer;
  /**
   * The invasion, clan and experience lists are built on first use and kept. The guild lists are
   * replaced on every visit to their tab.
   */
  private Array<RatingLine> invasionList;
  private Array<RatingLine> clanList;
  private Array<RatingLine> expereanceList;
  private Array<RatingLine> huntingList;
  private Array<RatingLine> mineList;
  private Array<RatingLine> defenceList;
  private Array<RatingLine> invadeList;
  private Array<RatingLine> devastationList;
  private Table guildRatingTypeBtns;
  private boolean isMonthRating = true; //false - все время;
  private Array<AvatarData> avatars;
  /**
   * The player's own experience row. It is kept out of expereanceList and is placed in
   * ratingContainer only on the EXPERIENCE tab.
   */
  private RatingLine currentAvatarRating;

  public RatingWindow(Rating.GameRating gameRating) {
    this.gameRating = gameRating;
  }

  private TextButton.TextButtonStyle buttonStyle(TextureAtlas atlas) {
    TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();

    textButtonStyle.checked = assets.getNinePatchDrawable(atlas, "max_btn_down", 6, 6, 1, 1);
    textButtonStyle.up = assets.getNinePatchDrawable(atlas, "max_btn_up", 6, 6, 1, 1);
    textButtonStyle.font = assets.getFont().arialBold14;
    textButtonStyle.fontColor = Color.valueOf("#EFD774");
    return textButtonStyle;
  }


  /**
   * Each position is the entry's index in the server list plus one, so the server's order is taken
   * as the ranking order.
   */
  private void clanRating() {
    clanList = new Array<RatingLine>(20);
    for (int i = 0; i < gameRating.getClanRatingListCount(); i++) {
      Rating.ClanRatingDto clanRatingDto = gameRating.getClanRatingList(i);
      clanList.add(new ClanRatingLine(assets, clanRatingDto, i + 1));
    }
  }

  /**
   * Splits the experience entries. An entry with a positive rank is the player's own row and keeps
   * that rank. Every other entry is numbered by its index in the server list plus one.
   */
  private void experienceRating() {
    expereanceList = new Array<RatingLine>(20);
    for (int i = 0; i < gameRating.getAvatarRatingListCount(); i++) {
      Rating.AvatarRatingDto avatarRatingDto = gameRating.getAvatarRatingList(i);
      if (avatarRatingDto.getRank() > 0) {
        currentAvatarRating = new ExperianceRatinLine(assets, avatarRatingDto.getName(),
          avatarRatingDto.getLevel(), avatarRatingDto.getFractionId(), (int) avatarRatingDto.getRating(), avatarRatingDto.getRank());
      } else {
        expereanceList.add(new ExperianceRatinLine(assets, avatarRatingDto.getName(),
          avatarRatingDto.getLevel(), avatarRatingDto.getFractionId(), (int) avatarRatingDto.getRating(), i + 1));
      }
    }
  }

  /**
   * Builds the faction score header: each faction's name in its own colour above its score, with a
   * description between the two groups. A faction with no entry in the server list scores 0. On a
   * tie the default text is used; otherwise the text names the leader, so scores of 120 and 80
   * give the formatted text with the first faction's name.
   */
  private Table fractionRating() {
    Static.StaticFaction wayland = storage.faction.getWayland();
    Static.StaticFaction oseon = storage.faction.getOseon();
    Rating.FractionRatingDto wayId = getFractionRatinf(wayland.getId());
    Rating.FractionRatingDto oseonId = getFractionRatinf(oseon.getId());
    int way = 0;
    int os = 0;
    if (wayId != null) {
      way = wayId.getRating();
    }

    if (oseonId != null) {
      os = oseonId.getRating();
    }

    Table fractions = new Table();

    VerticalGroup wayGroup = new VerticalGroup();
    wayGroup.space(4);
    Color fractionFontColor = Color.valueOf(storage.faction.getColor(wayland.getId()));
    Label.LabelStyle fractionStyle = new Label.LabelStyle(assets.getFont().arialBold14, fractionFontColor);
    wayGroup.addActor(new Label(wayland.getName(), fractionStyle));
    Label.LabelStyle scoreStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
    wayGroup.addActor(new Label(String.valueOf(way), scoreStyle));

    VerticalGroup oseonGroup = new VerticalGroup();
    oseonGroup.space(4);
    fractionFontColor = Color.valueOf(storage.faction.getColor(oseon.getId()));
    fractionStyle = new Label.LabelStyle(assets.getFont().arialBold14, fractionFontColor);
    oseonGroup.addActor(new Label(oseon.getName(), fractionStyle));
    oseonGroup.addActor(new Label(String.valueOf(os), scoreStyle));


    String description = model.lang.get("window.rating.description.default");
    if (way > os) {
      description = model.lang.format("window.rating.description.fraction", wayland.getName());
    } else if (way < os) {
      description = model.lang.format("window.rating.description.fraction", oseon.getName());
    }

    Label.LabelStyle descriptionStyle = new Label.LabelStyle(assets.getFont().arial16, Color.WHITE);
    Label descr = new Label(description, descriptionStyle);
    fractions.add(wayGroup).expand();
    fractions.add(descr).space(20).center();
    fractions.add(oseonGroup);

    return fractions;
  }

  /**
   * Searches the faction list linearly by id. It returns null when the faction has no entry, which
   * fractionRating turns into a score of 0.
   */
  private Rating.FractionRatingDto getFractionRatinf(long fractionId) {
    for (Rating.FractionRatingDto rat : gameRating.getFractionRatingListList()) {
      if (rat.getFractionId() == fractionId) {
        return rat;
      }
    }
    return null;
  }

  /**
   * Keeps only the monthly avatar task entries whose task type id matches the type looked up by
   * key. It numbers the kept entries 1, 2, 3 in list order, so for entry types A, B, A and key A,
   * positions 1 and 2 go to the first and third entries.
   */
  private Array<RatingLine> guildMonthRating(List<Rating.AvatarTaskRatingDto> list, String key) {
    TaskTypeData neededTask = storage.taskType.getByCode(key);
    Array<RatingLine> ratingLines = new Array<RatingLine>(20);
    int i = 1;
    for (int ii = 0; ii < list.size(); ii++) {
      Rating.AvatarTaskRatingDto task = list.get(ii);
      if (task.getTaskTypeId() == neededTask.data.getId()) {
        ratingLines.add(new ExperianceRatinLine(assets, task.getName(), task.getLevel(),
          task.getFractionId(), (int) task.getRating(), i++));
      }
    }
    return ratingLines;
  }

  /**
   * Applies the same filter as guildMonthRating but over the all-time guild entries, producing
   * guild rows whose positions count only the matching entries.
   */
  private Array<RatingLine> guildRating(List<Rating.GuildRatingDto> list, String key) {
    TaskTypeData neededTask = storage.taskType.getByCode(key);
    Array<RatingLine> ratingLines = new Array<RatingLine>(20);
    int i = 1;
    int ii = 0;
    while (ii < list.size()) {
      Rating.GuildRatingDto task = list.get(ii);
      if (task.getTaskTypeId() == neededTask.data.getId()) {
        ratingLines.add(new GuildRatingLine(storage, assets, task, i));
        i++;
      }
      ii++;
    }
    return ratingLines;
  }

  /**
   * Builds the month and all-time toggle pair shown above the guild lists. Each click sets
   * isMonthRating and re-runs setCurrentRating for currentType, which rebuilds that guild list
   * from the chosen data.
   */
  private Table guildTypeRatingButton() {
    Group guildTypeRatingGroup = new HorizontalGroup();

    TextButton.TextButtonStyle blockSwitcherButtonStyle = new TextButton.TextButtonStyle();
    blockSwitcherButtonStyle.checked = assets.getNinePatchDrawable(windowAtlas, "green_radio_btn_on", 4, 0, 0, 0);
    blockSwitcherButtonStyle.up = assets.getNinePatchDrawable(windowAtlas, "green_radio_btn_off", 4, 0, 0, 0);
    blockSwitcherButtonStyle.font = assets.getFont().arialBold14;
    blockSwitcherButtonStyle.checkedFontColor = Color.WHITE;
    blockSwitcherButtonStyle.up.setMinWidth(100);

    TextButton makeBlockButton = new TextButton("Месячный", blockSwitcherButtonStyle);
    makeBlockButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        isMonthRating = true;
        setCurrentRating(currentType);
      }
    });

    // Added first to the group, this toggle starts checked, which matches the initial true value
    // of isMonthRating.
    buttons.add(makeBlockButton);
    guildTypeRatingGroup.addActor(makeBlockButton);
    // The style is copied, so swapping in the right-hand drawables leaves the first toggle's style
    // unchanged.
    blockSwitcherButtonStyle = new TextButton.TextButtonStyle(blockSwitcherButtonStyle);
    blockSwitcherButtonStyle.checked = assets.getNinePatchDrawable(windowAtlas, "green_right_radio_btn_on", 0, 4, 0, 0);
    blockSwitcherButtonStyle.up = assets.getNinePatchDrawable(windowAtlas, "green_right_radio_btn_off", 0, 4, 0, 0);
    blockSwitcherButtonStyle.up.setMinWidth(100);

    makeBlockButton = new TextButton("Все время", blockSwitcherButtonStyle);
    makeBlockButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        isMonthRating = false;
        setCurrentRating(currentType);
      }
    });
    buttons.add(makeBlockButton);
    guildTypeRatingGroup.addActor(makeBlockButton);
    Table guildBtn = new Table();
    guildBtn.add(guildTypeRatingGroup).expand();

    return guildBtn;
  }

  private void invasionRating() {
    invasionList = new Array<RatingLine>(20);
    for (int i = 0; i < gameRating.getAvatarInvasionListCount(); i++) {
      Rating.AvatarInvasionDto avatarInvasionDto = gameRating.getAvatarInvasionList(i);
      invasionList.add(new InvasionRatingLine(assets, avatarInvasionDto, i + 1));
    }
  }

  /**
   * Adds the tab buttons from top to bottom. The larger bottom padding of 14 after the clan and
   * devastation buttons separates the tabs into groups. Only the avatars button is a plain press
   * button.
   */
  private void leftSideMenu() {
    menuButton("window.rating.btn.invasion", 6, true, RatingType.INVASION);
    menuButton("window.rating.btn.experiance", 6, true, RatingType.EXPERIENCE);
    menuButton("window.rating.btn.clan", 14, true, RatingType.CLAN);

    menuButton("window.rating.btn.hunting", 6, true, RatingType.HUNTING);
    menuButton("window.rating.btn.mine", 6, true, RatingType.MINE);
    menuButton("window.rating.btn.defense", 6, true, RatingType.DEFENCE);
    menuButton("window.rating.btn.invade", 6, true, RatingType.INVADE);
    menuButton("window.rating.btn.devastation", 14, true, RatingType.DEVASTATION);

    menuButton("window.rating.btn.avatars", 6, false, RatingType.AVATARS);

    getContentTable().add(buttonGroup).width(130).top().left().padLeft(10).padRight(10).padBottom(20).padTop(10);
  }

  /**
   * Creates one menu button whose click calls setCurrentRating with its type. For a non-checkbox
   * button, a copied style shows the checked look only while the button is pressed and has no
   * checked state, and the button is kept out of tabPannel.
   */
  private Button menuButton(String key, int padBottom, boolean isCheckBox, final RatingType type) {
    TextButton.TextButtonStyle buttonStyle = btnStyle;
    if (!isCheckBox) {
      buttonStyle = new TextButton.TextButtonStyle(buttonStyle);
      buttonStyle.down = buttonStyle.checked;
      buttonStyle.checked = null;
    }
    TextButton button = new TextButton(model.lang.get(key), buttonStyle);
    button.addListener(new ClickListener() {
      final RatingType btnType = type;

      @Override
      public void clicked(InputEvent event, float x, float y) {
        setCurrentRating(btnType);
      }
    });
    if (isCheckBox) {
      tabPannel.add(button);
    }
    buttonGroup.add(button).padBottom(padBottom).fillX().row();
    return button;
  }

  /**
   * Shows the number of online players in the window's button table. openHandler calls this only
   * when the count is above 0.
   */
  private void onlineAvatars() {
    Label.LabelStyle descriptionStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#F0E9CF"));
    Label description = new Label(model.lang.get("window.rating.online") + " " + gameRating.getPlayersOnline(), descriptionStyle);
    getButtonTable().add(description).expand().pad(4);
  }

  /**
   * Switches the shown list, and a null type does nothing. A list tab stores itself in
   * currentType. AVATARS leaves currentType, the shown rows and the player's row as they are, and
   * only opens the avatars window.
   */
  private void setCurrentRating(RatingType ratingType) {
    if (ratingType == null) {
      return;
    }
    if (ratingType != RatingType.AVATARS) {
      currentType = ratingType;
    }
    // The player's own line is added only under EXPERIENCE. It is detached on every list switch so
    // it doesn't stay under another list.
    if (currentAvatarRating != null && ratingType != RatingType.AVATARS) {
      currentAvatarRating.remove();
    }
    switch (ratingType) {
      // Only the invasion tab puts the faction score header above the rows. This has to follow
      // showRating, because showRating clears the container.
      case INVASION:
        if (invasionList == null) {
          invasionRating();
        }
        showRating(invasionList);
        ratingContainer.clear();
        ratingContainer.add(fractionRating).padBottom(4).row();
        ratingContainer.add(scrollRating);
        break;
      // The clan and experience tabs keep showRating's layout, with the scroll pane only and no
      // header.
      case CLAN:
        if (clanList == null) {
          clanRating();
        }
        showRating(clanList);
        break;
      case HUNTING:
        // The list is rebuilt on every visit so that a change to the month or all-time flag takes
        // effect, and the toggle pair is placed above the rows.
        if (isMonthRating) {
          huntingList = guildMonthRating(gameRating.getAvatarTaskRatingListList(), "hunting");
        } else {
          huntingList = guildRating(gameRating.getGuildRatingListList(), "hunting");
        }
        showRating(huntingList);
        ratingContainer.clear();
        ratingContainer.add(guildRatingTypeBtns).padBottom(4).row();
        ratingContainer.add(scrollRating);
        break;
      case MINE:
        if (isMonthRating) {
          mineList = guildMonthRating(gameRating.getAvatarTaskRatingListList(), "mine");
        } else {
          mineList = guildRating(gameRating.getGuildRatingListList(), "mine");
        }
        showRating(mineList);
        ratingContainer.clear();
        ratingContainer.add(guildRatingTypeBtns).padBottom(4).row();
        ratingContainer.add(scrollRating);
        break;
      case DEFENCE:
        if (isMonthRating) {
          defenceList = guildMonthRating(gameRating.getAvatarTaskRatingListList(), "defense");
        } else {
          defenceList = guildRating(gameRating.getGuildRatingListList(), "defense");
        }
        showRating(defenceList);
        ratingContainer.clear();
        ratingContainer.add(guildRatingTypeBtns).padBottom(4).row();
        ratingContainer.add(scrollRating);
        break;
      case INVADE:
        if (isMonthRating) {
          invadeList = guildMonthRating(gameRating.getAvatarTaskRatingListList(), "invade");
        } else {
          invadeList = guildRating(gameRating.getGuildRatingListList(), "invade");
        }
        showRating(invadeList);
        ratingContainer.clear();
        ratingContainer.add(guildRatingTypeBtns).padBottom(4).row();
        ratingContainer.add(scrollRating);
        break;
      case DEVASTATION:
        if (isMonthRating) {
          devastationList = guildMonthRating(gameRating.getAvatarTaskRatingListList(), "devastation");
        } else {
          devastationList = guildRating(gameRating.getGuildRatingListList(), "devastation");
        }
        showRating(devastationList);
        ratingContainer.clear();
        ratingContainer.add(guildRatingTypeBtns).padBottom(4).row();
        ratingContainer.add(scrollRating);
        break;
      case EXPERIENCE:
        if (expereanceList == null) {
          experienceRating();
        }
        showRating(expereanceList);
        // The player's row goes in a new container row below the scroll pane, so it stays in view
        // while the list scrolls.
        if (currentAvatarRating != null) {
          ratingContainer.row();
          ratingContainer.add(currentAvatarRating);
        }
        break;
      case AVATARS:
        // The avatar data is converted once and reused for every avatars window opened later.
        if (avatars == null) {
          avatars = new Array<AvatarData>(10);
          for (Avatars.AvatarDto avatar : gameRating.getAvatarsList()) {
            avatars.add(DataConverter.fromAvatarDto(avatar));
          }
        }
        WindowManager.getInstance().open(new TopAvatarList(avatars), true);
        break;
    }
  }

  /**
   * Replaces the rows with the given list, one per row, and resets the container to hold only the
   * scroll pane. Callers that need a header clear the container again and re-add the header and
   * the pane.
   */
  private void showRating(Array<RatingLine> list) {
    rating.clear();
    for (RatingLine ratingLine : list) {
      rating.add(ratingLine).expand().row();
    }
    ratingContainer.clear();
    ratingContainer.add(scrollRating);
  }

  /**
   * Builds the window when it opens, and the order of steps matters. btnStyle must exist before
   * leftSideMenu, windowAtlas before the container background and guildTypeRatingButton, and
   * ratingContainer before setCurrentRating writes into it. guildRatingTypeBtns can be built last
   * because invasion, the first tab shown, does not use it.
   */
  @Override
  public void openHandler() {
    setTitle(model.lang.get("window.rating"));
    padRight(6).padBottom(6).padLeft(6);
    atlas = (TextureAtlas) assets.get("ui/common.atlas");
    btnStyle = new TextButton.TextButtonStyle();
    btnStyle.up = assets.getNinePatchDrawable(atlas, "rating_btn_up", 6, 6, 2, 2);
    btnStyle.checked = assets.getNinePatchDrawable(atlas, "rating_btn_down", 6, 6, 2, 2);
    btnStyle.font = assets.getFont().arialBold14;
    btnStyle.fontColor = Color.WHITE;

    // The faction header is built once here and reused on every invasion visit.
    fractionRating = fractionRating();
    leftSideMenu();
    if (gameRating.getPlayersOnline() > 0) {
      onlineAvatars();
    }
    windowAtlas = (TextureAtlas) assets.get("ui/window.atlas");

    rating.defaults().space(4);
    scrollRating = new ScrollPane(rating);

    ratingContainer = new Table();
    ratingContainer.defaults().space(6);
    ratingContainer.add(scrollRating);

    ratingContainer.setBackground(assets.getNinePatchDrawable(windowAtlas, "content_background", 4, 4, 4, 4));
    ratingContainer.pad(6).top();
    ratingGroup.add(ratingContainer).grow();
    getContentTable().add(ratingGroup).height(340).grow().padBottom(6).padTop(6).padRight(6).top();

    // Re-checks, by its label text, the tab that is already checked. That is the invasion button,
    // added to the group first, so the checked tab matches the invasion list shown next.
    tabPannel.setChecked(((TextButton) tabPannel.getChecked()).getLabel().getText().toString());
    setCurrentRating(RatingType.INVASION);
    guildRatingTypeBtns = guildTypeRatingButton();
  }
}
