/*
 * Builds a dialog where the user edits a clan's description and switches automatic approval on or
 * off, then sends the changes to the server and reports them back to the caller. The constructor
 * only stores the clan and the listener. The widgets are created in openHandler, which starts both
 * controls from the clan's current values. On save, the trimmed text is always sent; the
 * auto-approval command is sent only if the choice differs from the clan's value. The listener is
 * then called with both values and the window closes.
 */
package com.garririx.game.windows.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.DefaultWindow;

import packet.Clan;

public class EditClanSloganWindow extends DefaultWindow {
  
  private Table main;
  /**
   * Supplies the starting text and toggle state, and is the baseline the save handler compares
   * against to decide whether to send the auto-approval command.
   */
  private Clan.ClanDto clan;
  private ButtonGroup autoApprovalBtnGroup;
  /**
   * Starts as the clan's value and is overwritten on save from the checked button, so after a save
   * it holds the chosen state.
   */
  private boolean autoApproval;
  private ChangeSloganListener listener;
  
  /**
   * Callback for the opener; it runs after the server commands are sent, so the caller can update
   * its own view without reloading the clan.
   */
  interface ChangeSloganListener {
    void change(String slogan, boolean autoApproval);
  }
  
  public EditClanSloganWindow(Clan.ClanDto clan, ChangeSloganListener listener) {
    super("");
    this.clan = clan;
    this.listener = listener;
  }
  
  @Override
  public void openHandler() {
    setTitle(model.lang.get("window.edit_clan"));
    
    main = new Table();
    main.defaults().space(10);
    getContentTable().add(main).growX().pad(10, 20, 10, 20);  
    
    Assets assets = DefaultWindow.assets;
    TextureAtlas atlas = assets.getCommonAtlas();
    TextField.TextFieldStyle textAreaStyle = new TextField.TextFieldStyle();
    textAreaStyle.background = assets.getNinePatchDrawable(atlas, "message_text_bg", 4, 4, 2, 2);
    textAreaStyle.cursor = assets.getNinePatchDrawable(atlas, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
    textAreaStyle.selection = assets.getNinePatchDrawable(atlas, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
    textAreaStyle.font = assets.getFont().arialBold14;
    textAreaStyle.fontColor = Color.WHITE;
    
    final TextArea slogan = new TextArea(clan.getDescription(), textAreaStyle);
    // The text starts as the clan's current description; input beyond 150 characters is refused
    // while typing.
    slogan.setMaxLength(150);
    
    main.add(slogan).height(110).top().grow().row();

    // auto-approval toggle
    atlas = assets.getWindowAtlas();
    TextButton.TextButtonStyle active = new TextButton.TextButtonStyle();
    active.checked = assets.getNinePatchDrawable(atlas,
            "red_radio_btn_on", 4, 0, 0, 0);
    active.up = assets.getNinePatchDrawable(atlas,
            "red_radio_btn_off", 4, 0, 0, 0);
    active.font = assets.getFont().arialBold14;
    active.fontColor = Color.LIGHT_GRAY;
    active.checkedFontColor = Color.WHITE;

    Label.LabelStyle ls = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
    Label label = new Label("Автоодобрение заявок:", ls);
    
    autoApproval = clan.getAutoApproval();
    
    Table autoApprovalTbl = new Table();
    autoApprovalTbl.add(label).colspan(2).padBottom(10).row();
    
    final TextButton autoAprovalOn = new TextButton("Вкл", active);
    autoAprovalOn.getLabelCell().padLeft(6);
    autoApprovalTbl.add(autoAprovalOn).width(90);
    
    // The style is copied so the second button keeps the font and colors of the first and swaps
    // only the right-hand drawables.
    TextButton.TextButtonStyle active2 = new TextButton.TextButtonStyle(active);
    active2.checked = assets.getNinePatchDrawable(atlas,
            "red_right_radio_btn_on", 0, 4, 0, 0);
    active2.up = assets.getNinePatchDrawable(atlas,
            "red_right_radio_btn_off", 0, 4, 0, 0);   
    
    final TextButton autoAprovalOff = new TextButton("Выкл", active2);
    autoAprovalOff.getLabelCell().padLeft(6);
    autoApprovalTbl.add(autoAprovalOff).width(90);
    
    // The "on" button is added first, so it has index 0; the save handler relies on this order.
    autoApprovalBtnGroup = new ButtonGroup(autoAprovalOn, autoAprovalOff);
    // With the group's default maximum of one checked button, this minimum keeps exactly one of
    // the pair checked at all times.
    autoApprovalBtnGroup.setMinCheckCount(1);
    // The button is chosen by matching its text, so both labels must stay different.
    autoApprovalBtnGroup.setChecked(autoApproval ? autoAprovalOn.getText().toString() : autoAprovalOff.getText().toString());
    
    main.add(autoApprovalTbl).width(200).expandX().row();
    
    final Actor saveBtn = new TextButton(model.lang.get("window.edit_clan.save"), assets.getUi().yellowButtonStyle);
    getButtonTable().add(saveBtn);  
    getButtonTable().padBottom(6);
    saveBtn.addListener(new ChangeListener() {    
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        String sloganText = slogan.getText().trim();
        // The description is sent on every save, even if unchanged.
        comander.ClanChangeDescription(sloganText);
        
        // Index 0 is the "on" button, so true means auto-approval enabled.
        autoApproval = autoApprovalBtnGroup.getCheckedIndex() == 0;
        if (clan.getAutoApproval() != autoApproval){
          comander.ClanChangeAutoApproval(autoApproval);
        }
        listener.change(sloganText, autoApproval);        
        
        closeHandler();
      }
    });
  }
}
