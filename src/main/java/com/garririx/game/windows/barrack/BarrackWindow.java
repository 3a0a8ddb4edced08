/*
 * Runs the barrack window: one selectable slot per unit type from storage, a three-row stat panel
 * for the selected type with upgrade buttons, a reset-points block and a buy button. openHandler
 * builds every widget, selects the first slot and subscribes to the UpdateUnits, AvatarUpdate and
 * UnitUpgradeList messages, and each of these messages runs update(), which recomputes stats,
 * slots, timers and the buy button. Between messages, act() refreshes only the slot timers about
 * once per second. openHandler must run before act or any message, because avatar, slots and all
 * labels are first set there, and closeHandler removes the model subscriptions.
 */
package com.garririx.game.windows.barrack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.TimeWarpData;
import com.garririx.domain.avatar.UnitData;
import com.garririx.domain.avatar.UnitTechData;
import com.garririx.domain.avatar.UnitUpgradeData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.managers.UnitManager;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.unit.UnitTypeData;

import packet.Static;
import packet.Transport;

public class BarrackWindow extends DefaultWindow implements MessageListener {

	/**
	 * Used by the reset confirmation to close the current window.
	 */
	private final WindowManager windowManager = WindowManager.getInstance();

	private TextureAtlas barrackWndAtlas;
	private TextureAtlas atlas;

	private Label parametersName;
	private UnitParameterLine uplDamage, uplArmor, uplHealth;
	private Label hourglasText;

	private BarrackResetBlock barrackResetBlock;

	private Array<UnitSlot> slots;
	private TextButton buyUnits;

	private UnitTypeData currentUnitType;
	private AvatarData avatar;
	private TimeWarpData timeWarpData;

	private Storage storage;
	private Model model;
	private Commander commander;

	/**
	 * Seconds accumulated since the last timer refresh in act().
	 */
	private float timeState;

	public BarrackWindow() {
		super(625, 460);

		barrackWndAtlas = assets.get("ui/barrack.atlas");
		atlas = assets.get("ui/common.atlas");

		storage = Storage.getInstance();
		model = Model.getInstance();
		commander = Commander.getInstance();
		
		// Only an initial capacity; openHandler adds one slot per unit type, and updateTimer reads
		// slots 0 to 2, so three slots must exist whenever the avatar has units.
		slots = new Array<>(3);
		
		timeState = 0f;
	}

	/**
	 * Passes only ChangeUnitSlotEvent to changed() along with the event target, and always returns
	 * false so the event is not marked handled.
	 */
	public abstract static class ChangeUnitSlotListener implements EventListener {

		public abstract void changed(ChangeUnitSlotEvent event, Actor actor);

		@Override
		public boolean handle(Event event) {
			if (!(event instanceof ChangeUnitSlotEvent))
				return false;

			changed((ChangeUnitSlotEvent) event, event.getTarget());
			return false;
		}

		static public class ChangeUnitSlotEvent extends Event {
			public ChangeUnitSlotEvent() {
			}
		}

	}

	/**
	 * Refreshes every slot and activates the one whose type id matches, comparing ids rather than
	 * references, then redraws the stat panel, which also makes this type current.
	 */
	private void setUnit(UnitSlot unitSlot) {

		for (UnitSlot slot : slots) {

			slot.update();

			if (slot.getUnitTypeData().id != unitSlot.getUnitTypeData().id) {
				slot.setInactive();
			} else {
				slot.setActive();
			}

		}

		updateParams(unitSlot.getUnitTypeData());
	}

	/**
	 * The event is fired from the window, so listeners see the window as target and must read
	 * getCurrentUnitType to learn the chosen slot.
	 */
	private void unitChange(UnitSlot unitSlot) {

		fire(new ChangeUnitSlotListener.ChangeUnitSlotEvent());

	}

	private void update() {
		// Runs first so that the stats, slots and timers below read the avatar after this call.
		avatar.checkTimeUnits();
		updateParams(currentUnitType);

		for (UnitSlot slot : slots) {
			slot.update();
		}

		updateTimer();
		// Buying is disabled once the avatar holds three or more units.
		buyUnits.setDisabled(avatar.getNumUnits() >= 3);
	}

	private void updateParams(UnitTypeData currentUnitType) {
		// The selected type is always whatever was last displayed here.
		this.currentUnitType = currentUnitType;

		parametersName.setText(model.lang.format("window.barrack.unit_parameters", currentUnitType.name));

		// цикл по юнит-тех
		int unitTechDamage = 0;
		int unitTechArmor = 0;
		int unitTechHealth = 0;

		// For each tech that applies to all units (type id 0) or to this type, the last positive
		// value wins per stat rather than being summed: techs with damage 2 then 3 give 3, and a
		// later tech with damage 0 keeps 3.
		for (UnitTechData unitTechData : avatar.unitTechs) {

			Static.StaticUnitTech unitTech = storage.techType.get(unitTechData.unitTechTypeId);

			// если технология для любых юнитов, либо для данного юнита...
			if (unitTech.getUnitTypeId() == 0 || unitTech.getUnitTypeId() == currentUnitType.id) {

				// берем последнее положительное значение для урона
				if (unitTech.getDamage() > 0)
					unitTechDamage = unitTech.getDamage();

				// берем последнее положительное значение для брони
				if (unitTech.getArmor() > 0)
					unitTechArmor = unitTech.getArmor();

				// берем последнее положительное значение для хп
				if (unitTech.getHealth() > 0)
					unitTechHealth = unitTech.getHealth();
			}
		}

		// цикл по улучшениям юнита
		int unitUpgradeDamage = 0;
		int unitUpgradeArmor = 0;
		int unitUpgradeHealth = 0;

		// Upgrades are summed over every record for this unit type.
		for (UnitUpgradeData unitUpgradeData : avatar.upgrades) {
			if (unitUpgradeData.unitTypeId == currentUnitType.id) {
				unitUpgradeDamage += unitUpgradeData.damage;
				unitUpgradeArmor += unitUpgradeData.armor;
				unitUpgradeHealth += unitUpgradeData.health;
			}
		}

		// Each row gets base, tech and upgrade values separately so it can colour them apart.
		uplDamage.updateParameters(currentUnitType.damage, unitTechDamage, unitUpgradeDamage);
		uplArmor.updateParameters(currentUnitType.armor, unitTechArmor, unitUpgradeArmor);
		uplHealth.updateParameters(currentUnitType.health, unitTechHealth, unitUpgradeHealth);

		// Scale 0 unless the avatar had an active time warp when the window opened.
		int timeout = currentUnitType.getTimeoutWithScale(0);
		if (timeWarpData != null) {
			timeout = currentUnitType.getTimeoutWithScale(timeWarpData.getType().getSacle());
		}

		hourglasText.setText(model.lang.get("window.barrack.recovery_time") + TimeUtils.convertShortMinutes(timeout));

		boolean upgradeDamage = false;
		boolean upgradeArmor = false;
		boolean upgradeHealth = false;

		// A stat stays upgradable only while its summed upgrades are below 5.
		if (unitUpgradeDamage < 5)
			upgradeDamage = true;

		if (unitUpgradeArmor < 5)
			upgradeArmor = true;

		if (unitUpgradeHealth < 5)
			upgradeHealth = true;

		// Without spare points or below the type's minimum level, all three buttons are disabled.
		if (avatar.upgradePoints > 0 && avatar.level >= currentUnitType.minLevel) {
			UnitUpgradeData unitUpgradeData = avatar.getUpgradeByUnitType(currentUnitType.id);
			// при pointReset лимит улучшений считается от уровня аватара
			if (avatar.pointReset) {
				// Example: minLevel 4 gives 3, so at level 10 the cap is 7; minLevel 0 or 1 gives
				// 0, so 1 is subtracted instead and level 10 allows 9. A button is disabled when
				// its sum reaches this cap or 5.
				int minLvlToUpgrade = currentUnitType.minLevel > 0 ? currentUnitType.minLevel - 1 : 0;
				int maxAllowToUpgrade = avatar.level - (minLvlToUpgrade > 0 ? minLvlToUpgrade : 1);

				uplDamage.btnUp.setDisabled(unitUpgradeDamage >= maxAllowToUpgrade ? true : upgradeDamage ? false : true);
				uplArmor.btnUp.setDisabled(unitUpgradeArmor >= maxAllowToUpgrade ? true : upgradeArmor ? false : true);
				uplHealth.btnUp.setDisabled(unitUpgradeHealth >= maxAllowToUpgrade ? true : upgradeHealth ? false : true);
			} else if (unitUpgradeData != null) {
				// Without pointReset, any nonzero value in the type's upgrade record locks that
				// stat.
				uplDamage.btnUp.setDisabled(unitUpgradeData.damage != 0 ? true : upgradeDamage ? false : true);
				uplArmor.btnUp.setDisabled(unitUpgradeData.armor != 0 ? true : upgradeArmor ? false : true);
				uplHealth.btnUp.setDisabled(unitUpgradeData.health != 0 ? true : upgradeHealth ? false : true);
			} else {
				// With no record for this type, only the cap of 5 applies.
				uplDamage.btnUp.setDisabled(upgradeDamage ? false : true);
				uplArmor.btnUp.setDisabled(upgradeArmor ? false : true);
				uplHealth.btnUp.setDisabled(upgradeHealth ? false : true);
			}
		} else {
			uplDamage.btnUp.setDisabled(true);
			uplArmor.btnUp.setDisabled(true);
			uplHealth.btnUp.setDisabled(true);
		}

		// The reset block receives the avatar's free points and the points spent on this unit
		// type.
		int upgradePointsByUnit = unitUpgradeDamage + unitUpgradeArmor + unitUpgradeHealth;
		int upgradePointsOnAvatar = avatar.upgradePoints;
		barrackResetBlock.update(upgradePointsOnAvatar, upgradePointsByUnit);
	}

	/**
	 * For each of the three slots, walks all avatar units in list order and sums the pending build
	 * time of that slot's uncreated units, then shows or hides the slot's timer.
	 */
	private void updateTimer() {
		long prevSeconds = 0;
		long firstIncompleteUnit = 0;

		for (int i = 0; i < 3; i++) {

			// With no units the loop stops and leaves the slot timers as they were.
			if (avatar.units.size == 0) {
				break;
			}

			UnitSlot unitSlot = slots.get(i);

			// Holds values in the same units as timeout * 1000 and is divided by 1000 before
			// formatting.
			int totalSeconds = 0;

			for (UnitData unit : avatar.units) {

				long activationStartTime = unit.startTime;

				long activationEndTime;

				// With no time warp the end time is Long.MAX_VALUE, so the unscaled timeout is
				// always used.
				if (timeWarpData != null) {
					activationEndTime = timeWarpData.activationTime;
				} else {
					activationEndTime = Long.MAX_VALUE;
				}

				// Compares the warp activation time with the later of this unit's start and the
				// end of the previous counted unit.
				long currentTime = Math.max(prevSeconds, activationStartTime);
				int unitTime;

				if (currentTime >= activationEndTime) {
					UnitTypeData actualUnitTypeData = unit.getType();
					int timewarpScale = 0;
					if (timeWarpData != null) {
						timewarpScale = timeWarpData.getType().getSacle();
					}
					unitTime = actualUnitTypeData.getTimeoutWithScale(timewarpScale);
				} else {
					unitTime = unit.getType().timeout;
				}
				long timeout = unitTime;

				// Only the first uncreated unit in the list contributes its remaining time; later
				// ones of the slot's type add their full timeout.
				if (!unit.isCreated && firstIncompleteUnit == 0) {
					firstIncompleteUnit = unit.id;
				}

				if (unit.unitTypeId == unitSlot.getUnitTypeData().id && !unit.isCreated) {
					if (firstIncompleteUnit == unit.id) {
						// Example: getLeftTime gives 30000 and a second queued unit has timeout
						// 60, adding 60000, so the slot shows convertShortTime(90).
						long timeLeft = unit.getLeftTime(timeout);
						if (timeLeft > 0)
							totalSeconds += timeLeft;
						// Marks when this unit ends, which later units use for the warp
						// comparison.
						prevSeconds = activationStartTime + timeout * 1000;
					} else
						totalSeconds += timeout * 1000;
				}

			}

			if (totalSeconds > 0) {
				int secondsToConvert = totalSeconds / 1000;
				String timeString = TimeUtils.convertShortTime(secondsToConvert);
				unitSlot.updateTimer(timeString);

				// Cleared so the next slot's pass picks the first uncreated unit again;
				// prevSeconds carries over between slots.
				firstIncompleteUnit = 0;

			} else {
				unitSlot.hideTimer();
			}

		}

	}

	@Override
	public void act(float delta) {
		timeState += delta;
		// Resets to zero rather than subtracting 1, so the leftover fraction of a second is
		// dropped.
		if (timeState >= 1) {
			timeState = 0;
			updateTimer();
		}
		// Runs every frame so actions of child actors still advance between timer refreshes.
		super.act(delta);
	}

	@Override
	public void closeHandler() {
		// Unsubscribes before closing so model messages stop calling update().
		model.removeListeners(this);
		super.closeHandler();
	}

	public TextButton getBuyButton() {
		return buyUnits;
	}

	public ImageButton getCloseButton() {
		return closeButton;
	}

	public UnitTypeData getCurrentUnitType() {
		return currentUnitType;
	}

	/**
	 * Returns the first slot with the given type id, or null if none matches.
	 */
	public UnitSlot getUnitSlotByType(long unitTypeId) {
		for (UnitSlot slot : slots) {
			if (slot.getUnitTypeData().id == unitTypeId) {
				return slot;
			}
		}

		return null;
	}

	@Override
	public void handleMessage(int code, Object obj, Transport.Packet pck) {

		Cmd cmd = Cmd.Enums.byInt(code);
		// Any of these three codes triggers a full refresh; all other codes are ignored.
		switch (cmd) {
		case UpdateUnits:
		case AvatarUpdate:
		case UnitUpgradeList:
			update();
			break;
		}

	}

	@Override
	public void openHandler() {
		setTitle(model.lang.get("window.barrack"));

		// Avatar and time warp are read once here; update() does not read them again.
		avatar = model.player.selectedAvatar;
		timeWarpData = avatar.getActiveTimeWarp();

		// Each slot is centred in a column one third of the window wide, for example 625 / 3 ≈
		// 208.3, with the whole row shifted left by 50.
		float unitSlotWidth = this.getWidth() / 3;

		float positionX = -50;

		Array<UnitTypeData> allUnitTypes = storage.unitType.getAll();

		for (UnitTypeData unitType : allUnitTypes) {

			final UnitSlot unitSlot = new UnitSlot(unitType);
			unitSlot.setX((unitSlotWidth - unitSlot.getWidth()) / 2 + positionX);
			unitSlot.setY((this.getHeight() - 220f));
			unitSlot.setInactive();
			unitSlot.hideTimer();
			slots.add(unitSlot);

			unitSlot.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {

					// Compares by reference with the current type; clicks on the current slot or
					// on a slot that is not enabled do nothing.
					if (unitSlot.getUnitTypeData() != peekCurrentUnitType(BarrackWindow.this) && unitSlot.isEnable()) {
						forwardSetUnit(BarrackWindow.this, unitSlot);
						forwardUnitChange(BarrackWindow.this, unitSlot);
					}

				}

			});

			this.addActor(unitSlot);
			positionX += unitSlotWidth;
		}

		// Two separators at one third and two thirds of the width, on the column boundaries.
		for (int i = 1; i <= 2; i++) {
			Image unitSlotSeperator = Component.getImage(barrackWndAtlas, "unit_slot_sep");
			unitSlotSeperator.setX(i * unitSlotWidth);
			unitSlotSeperator.setY(this.getHeight() - 180f);
			this.addActor(unitSlotSeperator);
		}

		Group UnitParameters = new Group();
		UnitParameters.setY(110f);
		UnitParameters.setX(35f);

		/* Параметры юнита: */
		Label.LabelStyle unitParamerterLabelStyle = new Label.LabelStyle();
		unitParamerterLabelStyle.font = assets.getFont().arialBold14;
		unitParamerterLabelStyle.fontColor = Color.valueOf("#EFD774");

		parametersName = new Label(model.lang.format("window.barrack.unit_parameters", ""), unitParamerterLabelStyle);
		parametersName.setY(90f);
		UnitParameters.addActor(parametersName);

		/* ПЕРВЫЙ РЯД ПАРАМЕТРОВ (УРОН) */
		uplDamage = new UnitParameterLine("damage_icon", model.lang.get("window.barrack.damage"));
		uplDamage.setY(60f);
		uplDamage.btnUp.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				// The three flags choose damage, armor or health; the id comes from the selection
				// at click time.
				commander.UnitActionUpgrade(peekCurrentUnitType(BarrackWindow.this).id, true, false, false);

				soundSystem.fx.play("sound/fx/27. Set_slot.mp3");

			}
		});
		UnitParameters.addActor(uplDamage);

		/* ВТОРОЙ РЯД ПАРАМЕТРОВ (ЗАЩИТА) */
		uplArmor = new UnitParameterLine("armor_icon", model.lang.get("window.barrack.armor"));
		uplArmor.setY(30f);
		uplArmor.btnUp.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				commander.UnitActionUpgrade(peekCurrentUnitType(BarrackWindow.this).id, false, true, false);

				soundSystem.fx.play("sound/fx/27. Set_slot.mp3");
			}
		});
		UnitParameters.addActor(uplArmor);

		/* ТРЕТИЙ РЯД ПАРАМЕТРОВ (Здоровье юнита) */
		uplHealth = new UnitParameterLine("health_icon", model.lang.get("window.barrack.health"));
		uplHealth.setY(0f);
		uplHealth.btnUp.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				commander.UnitActionUpgrade(peekCurrentUnitType(BarrackWindow.this).id, false, false, true);

				soundSystem.fx.play("sound/fx/27. Set_slot.mp3");
			}
		});
		UnitParameters.addActor(uplHealth);

		Label.LabelStyle unitOvertimeLabelStyle = new Label.LabelStyle();
		unitOvertimeLabelStyle.font = assets.getFont().arialBold14;
		unitOvertimeLabelStyle.fontColor = Color.valueOf("#F0E9CF");

		Image hourglass = Component.getImage(barrackWndAtlas, "hourglass_icon");
		hourglass.setY(-30f);
		UnitParameters.addActor(hourglass);

		hourglasText = new Label(model.lang.get("window.barrack.recovery_time"), unitOvertimeLabelStyle);
		hourglasText.setY(-30f);
		hourglasText.setX(20f);
		UnitParameters.addActor(hourglasText);

		Image UnitParamTable = Component.getImage(atlas, "element_back", 5, 5, 5, 5);
		UnitParamTable.setX(15f);
		UnitParamTable.setY(60f);
		UnitParamTable.setWidth(370f);
		UnitParamTable.setHeight(168f);
		this.addActor(UnitParamTable);

		this.addActor(UnitParameters);

		barrackResetBlock = new BarrackResetBlock();
		barrackResetBlock.setX(400f);
		barrackResetBlock.setY(60f);
		barrackResetBlock.setSize(208f, 168f);
		this.addActor(barrackResetBlock);
		barrackResetBlock.resetPointBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				// Confirmation shows the reset price; on confirm, the reset is sent only when
				// checkCrystals passes, then the window is closed and closeHandler is called
				// directly.
				FinanceManager.showConfirmWindow(getModel(BarrackWindow.this).lang.format("window.confirm.reset_points.message",
						Integer.valueOf(FinanceManager.PRICE_RESET_UPGRADE_POINTS)), new ClickListener() {
							public void clicked(InputEvent event, float x, float y) {
								if (FinanceManager.checkCrystals(getModel(BarrackWindow.this).player, FinanceManager.PRICE_RESET_UPGRADE_POINTS)) {

									comander.UnitActionRemoveUpgrades(getAvatar(BarrackWindow.this).id);

									getWindowManager(BarrackWindow.this).closeCurrentWindow();
									BarrackWindow.this.closeHandler();
								}
							}
						});

			}
		});

		buyUnits = new TextButton(model.lang.get("window.barrack.buy_now"), assets.getUi().buyButtonStyle);
		buyUnits.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UnitManager.buyUnits();
			}
		});
		// Lets clicks on the label text reach the button.
		buyUnits.getLabel().setTouchable(Touchable.disabled);
		getButtonTable().add(buyUnits);
		getButtonTable().padBottom(6f);

		// Must follow creation of all rows and the reset block, since updateParams writes to them;
		// it also sets currentUnitType, which the upgrade buttons read.
		setUnit(slots.get(0));

		// Subscribed only after every widget exists, so update() never sees missing widgets.
		model.addListener(this, Cmd.UpdateUnits.getCode());
		model.addListener(this, Cmd.AvatarUpdate.getCode());
		model.addListener(this, Cmd.UnitUpgradeList.getCode());

		updateTimer();
		buyUnits.setDisabled(avatar.getNumUnits() >= 3);

	}

	/**
	 * Static accessors and forwarders used by the anonymous listeners above.
	 */
	static AvatarData getAvatar(BarrackWindow c) {
		return c.avatar;
	}

	static Commander getCommander(BarrackWindow c) {
		return c.commander;
	}

	static UnitTypeData peekCurrentUnitType(BarrackWindow c) {
		return c.currentUnitType;
	}

	static Model getModel(BarrackWindow c) {
		return c.model;
	}

	static WindowManager getWindowManager(BarrackWindow c) {
		return c.windowManager;
	}

	static void forwardSetUnit(BarrackWindow c, UnitSlot slot) {
		c.setUnit(slot);
	}

	static void forwardUnitChange(BarrackWindow c, UnitSlot slot) {
		c.unitChange(slot);
	}
}
