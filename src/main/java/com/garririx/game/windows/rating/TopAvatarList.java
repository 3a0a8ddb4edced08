/*
 * Shows a window listing the given avatars as a single horizontal row of slots, each 160 wide,
 * inside a scroll pane of 640 by 300.
 */
package com.garririx.game.windows.rating;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.action.AvatarSlotWithButton;

public class TopAvatarList extends DefaultWindow {
  private Model model = Model.getInstance();
  private ScrollPane scrollPane;
  private Table content;
  private Array<AvatarData> avatars;

  /**
   * Keeps the list as given, and the slots are only built when the window opens.
   */
  public TopAvatarList(Array<AvatarData> avatars) {
    super("");
    this.avatars = avatars;
  }


  @Override
  public void closeHandler() {
    super.closeHandler();
  }

  @Override
  public void openHandler() {
    setTitle(model.lang.get("window.rating.btn.avatars"));

    Table scrollContainer = new Table();
    getContentTable().add(scrollContainer).expand().left().pad(10, 20, 10, 20).top();
    content = new Table();
    content.align(Align.left);
    // The content table is later passed to the ScrollPane, which becomes its parent, because a
    // scene2d actor has only one parent.
    addActor(content);

    for (AvatarData a : avatars) {
      AvatarSlotWithButton av = new AvatarSlotWithButton(a, true);
      content.add(av).width(160).padLeft(10).left();
    }

    scrollPane = new ScrollPane(content);
    scrollPane.layout();
    Table tt = new Table();
    tt.add(scrollPane).size(640, 300).expand().top();
    scrollContainer.add(tt).grow().left().top();
  }
}
