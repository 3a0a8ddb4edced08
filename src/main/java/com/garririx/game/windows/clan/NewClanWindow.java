/*
 * Shows a form for creating a clan: tag, name, an entry price paid in energy, an optional slogan,
 * and the fixed crystal cost from FinanceManager. The create button checks tag, name and price in
 * that order. The first failure opens a warning window for that field and stops. If all pass,
 * FinanceManager shows a confirmation with the crystal cost. On confirm, the current window is
 * closed, the create request is sent with the trimmed values and a purchase sound plays.
 */
package com.garririx.game.windows.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;

public class NewClanWindow extends DefaultWindow {
  
  private Table main;
  /**
   * Fetched once when the window is built; showError uses it to open the warnings.
   */
  private WindowManager windowManager = WindowManager.getInstance();
  
  public NewClanWindow() {
    super("");
  }
  
  /**
   * Title and answer keys are fixed; only the message key changes with the field that failed.
   */
  private void showError(String key) {
    WarningWindow warningWindow = WarningWindow.create(WarningWindow.Type.WARNING,
            "window.error", key, "window.error.new_clan.answer");
    windowManager.open(warningWindow, true);
  }
  
  @Override
  public void openHandler() {
    setTitle(model.lang.get("window.new_clan"));
    
    main = new Table();
    main.defaults().space(10);
    getContentTable().add(main).expand().pad(10, 20, 10, 20);

    Assets assets = DefaultWindow.assets;
    TextureAtlas atlas = assets.getCommonAtlas();
    TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
    textFieldStyle.background = assets.getNinePatchDrawable(atlas, "message_text_bg", 4, 4, 2, 2);
    textFieldStyle.cursor = assets.getNinePatchDrawable(atlas, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
    textFieldStyle.selection = assets.getNinePatchDrawable(atlas, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
    textFieldStyle.font = assets.getFont().arialBold14;
    textFieldStyle.messageFont = assets.getFont().arial14;
    textFieldStyle.fontColor = Color.WHITE;
    
    Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF"));
    
    Label tagLabel = new Label(model.lang.get("window.new_clan.tag"), labelStyle);
    main.add(tagLabel).expandX().left();
    final TextField tag = new TextField("", textFieldStyle);
    // Together with the length check on click, the trimmed tag must be 2 or 3 characters.
    tag.setMaxLength(3);
    main.add(tag).width(80).expandX().right().row();
    
    Label nameLabel = new Label(model.lang.get("window.clans.name"), labelStyle);
    main.add(nameLabel).left();
    final TextField name = new TextField("", textFieldStyle);
    // With the click check, a valid trimmed name has 3 to 15 characters.
    name.setMaxLength(15);
    main.add(name).expandX().right().row();
    
    Label enterPriceLabel = new Label(model.lang.get("window.new_clan.enter_price"), labelStyle);
    main.add(enterPriceLabel).expandX().left();
    Table priceTable = new Table();
    priceTable.defaults().space(6);
    Image priceImg = new Image(assets.getDrawable(atlas, "energy_icon_small"));
    priceTable.add(priceImg).expandX().right();
    final TextField price = new TextField("", textFieldStyle);
    // Four digits allow input up to 9999; the click handler narrows this to 1..1000.
    price.setMaxLength(4);
    price.setMessageText("1-1000");
    
    price.setTextFieldFilter(new TextField.TextFieldFilter() {      
      @Override
      public boolean acceptChar(TextField textField, char c) {
        // The character is turned into a one-character string, and matches needs the whole string
        // to fit, so only the ASCII digits 0-9 pass. Minus signs, spaces and other characters are
        // dropped as they are typed.
        if (Character.toString(c).matches("^[0-9]")) {
          return true;
        }
        return false;
      }
    });
  
    priceTable.add(price).expandX().right();  
    main.add(priceTable).expandX().right().row();
    
    // The slogan is optional: it is trimmed but not checked, so an empty string can be sent.
    final TextArea slogan = new TextArea("", textFieldStyle);
    slogan.setMaxLength(150);
    slogan.setMessageText(this.model.lang.get("window.new_clan.slogan"));
    main.add(slogan).growX().height(60).colspan(2).row();
    
    Label priceLabel = new Label(model.lang.get("window.new_clan.price"), labelStyle);
    main.add(priceLabel).expandX().left();
    Table priceTable2 = new Table();
    priceTable2.defaults().space(6);
    Image priceImg2 = new Image(assets.getDrawable(atlas, "crystal_icon_small"));
    priceTable2.add(priceImg2).right();
    
    Label.LabelStyle priceLabelStyle = new Label.LabelStyle(labelStyle);
    priceLabelStyle.fontColor = Color.WHITE;
    priceLabelStyle.font = assets.getFont().arialBold14;
    
    // The crystal cost is also passed to the confirmation message.
    Label crystalLabel = new Label(String.valueOf(FinanceManager.PRICE_CREATE_CLAN), priceLabelStyle);
    priceTable2.add(crystalLabel).width(40).right();
    main.add(priceTable2).expand().right();
    
    
    final Actor buyBtn = new TextButton(model.lang.get("window.new_clan.create"), assets.getUi().buyButtonStyle);
    getButtonTable().add(buyBtn);  
    getButtonTable().padBottom(6);
    
    buyBtn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        final String clanTag = tag.getText().trim();
        
        // Trimming comes first, so "A " becomes "A", has length 1 and is rejected.
        if (clanTag.length() < 2) {
          NewClanWindow.this.showError("window.error.new_clan.tag");
          return;
        }
        
        final String clanName = name.getText().trim();
        if (clanName.length() < 3) {
          NewClanWindow.this.showError("window.error.new_clan.name");
          return;
        }
        // An empty field throws NumberFormatException, leaving 0. The range check then reports it
        // as a price error.
        int clanPrice = 0;
        try {
          clanPrice = Integer.parseInt(price.getText());
        } catch (NumberFormatException e) {}
        // Example: "0500" parses to 500 and passes, while "1500" fails this check.
        if (clanPrice < 1 || clanPrice > 1000) {
          NewClanWindow.this.showError("window.error.new_clan.price");
          return;
        }
        
        final String clanSlogan = slogan.getText().trim();
        
        // clanPrice is reassigned above, so the anonymous listener cannot capture it; this final
        // copy carries the value in.
        final int clanPrice1 = clanPrice;
        FinanceManager.showConfirmWindow(model.lang.format("window.confirm.new_clan.message", FinanceManager.PRICE_CREATE_CLAN), new ClickListener(){
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // The current window is closed before the request is sent, and the sound plays only
            // after the request is issued.
            WindowManager.getInstance().closeCurrentWindow();
            comander.ClanActionCreate(clanTag, clanName, clanPrice1, clanSlogan);
            NewClanWindow.this.soundSystem.fx.play("sound/fx/3. Buy.mp3");
          }
        });
      }
    });
  }
}
