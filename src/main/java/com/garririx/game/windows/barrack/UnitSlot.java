/*
 * Renders one barrack slot for a unit type as a scene2d group. The slot holds a base image, one or
 * two faction-specific unit icons, a name label, a create button that sends the type id to the
 * server, a fade overlay, a timer, a count label and a lock label. The constructor places these
 * children at fixed pixel offsets. update() reads the selected avatar from the shared model and
 * switches between the lock text and the count display. It also lays out a second icon when the
 * count is two, sets the enable flag and recomputes whether the button is disabled.
 * setActive/setInactive tint the slot and show or hide the button, and updateTimer/hideTimer show
 * or hide the countdown text.
 */
package com.garririx.game.windows.barrack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.net.Commander;
import com.garririx.storage.unit.UnitTypeData;

public class UnitSlot extends Group
{
	private Assets assets = Assets.getInstance();
	private Model model = Model.getInstance();
	/**
	 * The atlas is read during field initialisation, so "ui/barrack.atlas" must already be loaded
	 * before any slot is constructed.
	 */
	private TextureAtlas atlas = (TextureAtlas) assets.get("ui/barrack.atlas");
	private Image unitPlace, unitIcon, unitIcon2, slotFade;
	private Label nameUnit, numUnitsText, lockText, timer;
	private TextButton createBtn;
	private UnitTypeData unitTypeData;
	/**
	 * Starts false and stays false until update() runs with the avatar at or above the type's
	 * minLevel.
	 */
	private boolean enable;

	public UnitSlot (UnitTypeData ut)
	{
		// This has to be assigned before the getUnitIcon() calls below, because that method
		// switches on unitTypeData.code.
		unitTypeData = ut;

		final Label.LabelStyle lackText = new Label.LabelStyle();
		lackText.font = assets.getFont().arialBold16;
		lackText.fontColor = Color.valueOf("#EFD774");

		unitPlace = Component.getImage(atlas, "unit_place");
		unitPlace.setX(0);
		unitPlace.setY(36);
		addActor(unitPlace);

		// Ориентация по центру места
		unitIcon = getUnitIcon();
		unitIcon.setX(14);
		unitIcon.setY(38);
		addActor(unitIcon);

		// The second copy sits 4 px left of the first and stays hidden unless update() finds
		// exactly two units of this type.
		unitIcon2 = getUnitIcon();
		unitIcon2.setX(10);
		unitIcon2.setY(38);
		addActor(unitIcon2);
		unitIcon2.setVisible(false);

		nameUnit = new Label(ut.name, lackText);
		// Places the name 12 px above the top of the base image, which itself starts at y 36.
		nameUnit.setY(unitPlace.getHeight() + 36 + 12);
		// Centres the name over the base: for example, a base 100 wide and a label 60 wide give x
		// = 20.
		nameUnit.setX((unitPlace.getWidth() - nameUnit.getWidth()) / 2);
		addActor(nameUnit);

		createBtn = new TextButton(model.lang.get("window.barrack.create"), assets.getUi().redButtonStyle);
		createBtn.setY(0);
		createBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// Only the type id is sent; the slot changes nothing locally until a later
				// update().
				Commander.getInstance().CreateUnit(ut.id);
			}
		});
		addActor(createBtn);

		slotFade = Component.getImage(atlas, "slot_fade");
		slotFade.setX(6);
		slotFade.setY(40);
		addActor(slotFade);

		Label.LabelStyle timerLabel = new Label.LabelStyle();
		timerLabel.font = assets.getFont().arialBold16;
		timerLabel.fontColor = Color.WHITE;

		timer = new Label("00:00", timerLabel);
		// Centring uses the width of the "00:00" placeholder and is computed once, so later text
		// from updateTimer is not re-centred.
		timer.setX(unitPlace.getX() + (unitPlace.getWidth() - timer.getWidth()) / 2);
		timer.setY(unitPlace.getY() + (unitPlace.getHeight() - timer.getHeight()) / 2);
		addActor(timer);

		// "x2" is a placeholder that update() replaces. Making the label non-touchable lets clicks
		// pass through to the actors beneath it.
		numUnitsText = new Label("x2", timerLabel);
		numUnitsText.setX(unitPlace.getX() + (unitPlace.getWidth() - numUnitsText.getWidth()) / 2);
		numUnitsText.setY(unitPlace.getY() + 5);
		numUnitsText.setTouchable(Touchable.disabled);
		addActor(numUnitsText);

		Label.LabelStyle lackTextt = new Label.LabelStyle();
		lackTextt.font = assets.getFont().arialBold14;
		lackTextt.fontColor = Color.WHITE;

		// Formatted with level 0 until update() fills in the type's real minLevel.
		lockText = new Label(model.lang.format("window.barrack.unit_lock_level", 0), lackTextt);
		lockText.setY(4);
		addActor(lockText);
	}

	private Image getUnitIcon ()
	{
		AvatarData playerAvatar = model.player.selectedAvatar;
		String imgName;

		// Maps the type code to the frame suffix: "farn" gives 0002, "havy" gives 0003 and any
		// other code gives 0001.
		switch (unitTypeData.code)
		{
			case "farn":
				imgName = "unit_icon%s0002";
				break;
			case "havy":
				imgName = "unit_icon%s0003";
				break;
			default:
				imgName = "unit_icon%s0001";
				break;
		}

		// Фракция
		String framName = "";
		// Only faction 1 inserts "_oseon" at the %s, giving for example "unit_icon_oseon0002".
		// Other factions produce "unit_icon0002".
		if (playerAvatar.fractionId == 1) {
			framName = "_oseon";
		}

		return Component.getImage(atlas, String.format(imgName, framName));
	}

	/**
	 * At avatar level 5 or above the per-type cap is 1, whatever the value of limit. The button is
	 * also disabled once units.size reaches 3.
	 */
	private void updateEnableButton ()
	{
		AvatarData playerAvatar = model.player.selectedAvatar;
		// The count comes from the avatar's current units, so this result is only as fresh as the
		// model.
		int unitsTypeNum = playerAvatar.getNumUnitsType(unitTypeData.id);
		boolean max;
		if (playerAvatar.level >= 5) {
			max = unitsTypeNum >= 1;
		} else {
			max = unitsTypeNum >= unitTypeData.limit;
		}

		// Example: at level 3 with limit 2 and two units of this type, max is true and the button
		// is disabled even when the army holds fewer than 3.
		createBtn.setDisabled(max || playerAvatar.units.size >= 3);
	}

	public TextButton getCreateBtn ()
	{
		return createBtn;
	}

	/**
	 * Returns the fade overlay image, not a unit icon.
	 */
	public Image getUnit ()
	{
		return slotFade;
	}

	public UnitTypeData getUnitTypeData ()
	{
		return unitTypeData;
	}

	public void hideTimer ()
	{
		if (timer.isVisible()) {
			timer.setVisible(false);
		}
	}

	public boolean isEnable ()
	{
		return enable;
	}

	public void setActive ()
	{
		unitIcon.setColor(Color.WHITE);
		unitPlace.setColor(Color.WHITE);
		unitIcon2.setColor(Color.WHITE);
		createBtn.setVisible(true);
	}

	public void setInactive ()
	{
		unitIcon.setColor(Color.GRAY);
		unitPlace.setColor(Color.GRAY);
		unitIcon2.setColor(Color.GRAY);
		createBtn.setVisible(false);
	}

	public void update ()
	{
		AvatarData playerAvatar = model.player.selectedAvatar;

		int unitsTypeNum = playerAvatar.getNumUnitsType(unitTypeData.id);

		// Locked branch: it shows the required level, hides the count and greys the slot.
		if (playerAvatar.level < unitTypeData.minLevel)
		{
			lockText.setText(model.lang.format("window.barrack.unit_lock_level", unitTypeData.minLevel));
			lockText.setVisible(true);
			numUnitsText.setVisible(false);
			setInactive();
			enable = false;
		}
		else
		{
			lockText.setVisible(false);
			numUnitsText.setVisible(true);
			numUnitsText.setText("x" + unitsTypeNum);

			// With exactly two units, the main icon moves to x 20 beside the second copy at x 10.
			// Any other count puts it back at x 14 alone.
			if (unitsTypeNum == 2)
			{
				unitIcon2.setVisible(true);
				unitIcon.setX(20);
			}
			else
			{
				unitIcon.setX(14);
				unitIcon2.setVisible(false);
			}

			// This branch does not restore the tint, so a slot greyed by an earlier lock stays
			// grey until setActive() is called.
			enable = true;
		}

		// Runs in both branches, so the disabled state is kept current even while the button is
		// hidden.
		updateEnableButton();
	}

	public void updateTimer(String label) {

		if (!timer.isVisible()) {
			timer.setVisible(true);
		}

		timer.setText(label);
	}
}
