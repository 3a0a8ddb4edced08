/*
 * Builds a two-column workshop window: a vertical menu of five buttons on the left, and a
 * right-hand table whose single content is swapped to the panel the clicked button selects. The
 * three tech buttons share one tech panel, which is told which parameter to show by index 0, 1 or
 * 2, while artefacts and other each get their own panel. While open, the window registers with the
 * model for five message codes and refreshes the matching panel, and closeHandler unregisters it.
 * openHandler must run before any menu click, since the switch methods use rightSide and the
 * panels it creates.
 */
package com.garririx.game.windows.workshop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.workshop.artefact.WorkshopArtefactPanel;
import com.garririx.game.windows.workshop.other.WorkshopOtherPanel;
import com.garririx.game.windows.workshop.tech.WorkshopTechPanel;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Transport;

public class WorkshopWindow extends DefaultWindow implements MessageListener {

	private Table main;
	private Table rightSide;

	private WorkshopTechPanel techPanel;
	private WorkshopArtefactPanel artefactPanel;
	private WorkshopOtherPanel otherPanel;

	public WorkshopWindow() {
		super("");
	}

	/**
	 * Each button style is copied from the previous one with only the icon replaced, so all
	 * buttons share the same tab backgrounds and font.
	 */
	private VerticalGroup menu() {
		TextureAtlas atlas = assets.getWindowAtlas();
		TextureAtlas art = assets.get("ui/workshop.atlas");

		ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
		style.up      = assets.getNinePatchDrawable(atlas, "gray_tab_btn_up"      , 4, 4, 4, 4);
		style.over    = assets.getNinePatchDrawable(atlas, "gray_tab_btn_over"    , 4, 4, 4, 4);
		style.checked = assets.getNinePatchDrawable(atlas, "gray_tab_btn_down"    , 4, 4, 4, 4);
		style.disabled= assets.getNinePatchDrawable(atlas, "gray_tab_btn_disable" , 4, 4, 4, 4);

		style.imageUp = assets.getDrawable(art, "damage_btn_icon");
		style.font = assets.getFont().arialBold14;

		// Grouping the buttons lets only one stay checked at a time, which gives the tab look
		// through style.checked.
		ButtonGroup buttonGroup = new ButtonGroup<>();

		VerticalGroup menu = new VerticalGroup();
		menu.space(10);

		final WorkshopImageButton damageBtn = new WorkshopImageButton(model.lang.get("window.workshop.tech.damage"), style);
		damageBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setTechPanel(0);
			}
		});
		buttonGroup.add(damageBtn);
		menu.addActor(damageBtn);

		ImageTextButton.ImageTextButtonStyle styleForArmor = new ImageTextButton.ImageTextButtonStyle(style);
		styleForArmor.imageUp = assets.getDrawable(art, "armor_btn_icon");
		WorkshopImageButton armorBtn = new WorkshopImageButton(model.lang.get("window.workshop.tech.armor"), styleForArmor);
		armorBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setTechPanel(1);
			}
		});
		buttonGroup.add(armorBtn);
		menu.addActor(armorBtn);

		ImageTextButton.ImageTextButtonStyle styleForHealth = new ImageTextButton.ImageTextButtonStyle(styleForArmor);
		styleForHealth.imageUp = assets.getDrawable(art, "health_btn_icon");
		WorkshopImageButton healthBtn = new WorkshopImageButton(model.lang.get("window.workshop.tech.health"), styleForHealth);
		healthBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setTechPanel(2);
			}
		});
		buttonGroup.add(healthBtn);
		menu.addActor(healthBtn);

		ImageTextButton.ImageTextButtonStyle styleForArtefacts = new ImageTextButton.ImageTextButtonStyle(styleForHealth);
		styleForArtefacts.imageUp = assets.getDrawable(art, "artefacts_btn_icon");
		WorkshopImageButton artefactsBtn = new WorkshopImageButton(model.lang.get("window.workshop.artefacts"), styleForArtefacts);
		artefactsBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setArtefactPanel();
			}
		});
		buttonGroup.add(artefactsBtn);
		menu.addActor(artefactsBtn);

		ImageTextButton.ImageTextButtonStyle menuButtonStyle = new ImageTextButton.ImageTextButtonStyle(styleForArtefacts);
		// This entry is a plain TextButton, so the copied style's icon is not drawn and its label
		// keeps the default TextButton coloring.
		final TextButton otherBtn = new TextButton(model.lang.get("window.workshop.other"), menuButtonStyle);
		otherBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setOtherPanel();
			}
		});
		buttonGroup.add(otherBtn);
		menu.addActor(otherBtn);

		return menu;
	}

	private void setArtefactPanel() {
		// Clearing first keeps exactly one panel in the right column; the panel objects are
		// reused, not rebuilt.
		rightSide.clear();
		rightSide.add(artefactPanel).expand();
	}

	private void setOtherPanel() {
		rightSide.clear();
		rightSide.add(otherPanel).expand();
	}

	private void setTechPanel(int type) {
		rightSide.clear();
		// The index selects damage 0, armor 1 or health 2, matching the order of the menu buttons.
		techPanel.setParameterType(type);
		rightSide.add(techPanel).expand();
	}

	@Override
	public void closeHandler() {
		// Removes the registrations made in openHandler, so messages stop reaching this closed
		// window.
		model.removeListeners(this);
		super.closeHandler();
	}

	@Override
	public void handleMessage(int cmd, Object object, Transport.Packet packet) {
		Cmd type = Cmd.Enums.byInt(cmd);

		// Codes outside the five registered ones fall through with no action; artefact messages
		// refresh the artefact panel even while another panel is shown.
		switch (type) {
			case ArtefactPurchased:
			case AvatarUpdate:
			case ArtefactUpdate:
				artefactPanel.update();
				break;
			case UnitTechPurchased:
			case UnitTechUpdate:
				techPanel.update();
				break;
		}
	}

	@Override
	public void openHandler() {
		setTitle(model.lang.get("window.workshop"));

		main = new Table();
		main.defaults().space(20);
		getContentTable().add(main).expand().pad(10, 20, 10, 20);
		main.add(menu()).growY();
		rightSide = new Table();
		main.add(rightSide).expand();

		techPanel = new WorkshopTechPanel();
		// The tech panel must exist before setTechPanel(0) shows damage as the first content; the
		// artefact and other panels are created afterwards, since only clicks, which come later,
		// show them.
		setTechPanel(0);
		artefactPanel = new WorkshopArtefactPanel();
		otherPanel = new WorkshopOtherPanel();

		model.addListener(this, Cmd.ArtefactPurchased.getCode());
		model.addListener(this, Cmd.ArtefactUpdate.getCode());
		model.addListener(this, Cmd.AvatarUpdate.getCode());
		model.addListener(this, Cmd.UnitTechUpdate.getCode());
		model.addListener(this, Cmd.UnitTechPurchased.getCode());
	}

}
