/*
 * Avatar card that adds action buttons to the AvatarSlot overlay: a clan invite button, then a
 * bottom row of attack, time-warp up, time-warp down and message buttons. Visibility and enabled
 * state are set once, at construction, from the player's selected avatar. Each button's listener
 * then acts on the avatar shown in the card.
 */
package com.garririx.game.windows.action;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.AvatarManager;
import com.garririx.game.utils.Component;
import com.garririx.game.windows.TimeWarpWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.massage.MessageWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.storage.planet.PlanetData;

public class AvatarSlotWithButton extends AvatarSlot {

	private final Commander commander = Commander.getInstance();
	private final WindowManager windowManager = WindowManager.getInstance();
	public ImageButton inviteBtn;
	public ImageButton attackBtn;
	public ImageButton timeUpBtn;
	public ImageButton timeDownBtn;
	public ImageButton messageBtn;

	/**
	 * The one-argument form builds a non-rating card, so the unit count row is shown.
	 */
	public AvatarSlotWithButton(AvatarData avatar) {
		this(avatar, false);
	}

	public AvatarSlotWithButton(final AvatarData avatar, boolean isRatingSlot) {
		super(avatar, isRatingSlot);
		TextureAtlas commonAtlas = assets.getCommonAtlas();

		Model model = Model.getInstance();
		AvatarData selectedAvatar = model.player.selectedAvatar;

		inviteBtn = Component.getImageButton(commonAtlas, "clan_btn");
		// Invite is visible only when the selected avatar is a clan master of the same faction as
		// the shown avatar.
		inviteBtn.setVisible(selectedAvatar.isClanMaster() && selectedAvatar.fractionId == avatar.fractionId);
		inviteBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Sends the invite by name and shows the info notice at once, without waiting for
				// any reply.
				commander.ClanActionInvate(avatar.name);

				windowManager.open(
					WarningWindow.create(
						WarningWindow.Type.INFO,
						"window.clan.invite",
						"window.clan.invite.info",
						"window.confirm.ok"
					),
					true
				);
			}
		});
		// The negative bottom pad lets the invite button sit 6 px lower, overlapping the button
		// row added below it.
		tableOfControls.add(inviteBtn).expand().right().padRight(6).bottom().padBottom(-6).row();

		Table tblOfButton = new Table();
		attackBtn = Component.getImageButton(commonAtlas, "attack_btn");
		tblOfButton.add(attackBtn).expand().padBottom(4).left();

		PlanetData planet = storage.planet.get(selectedAvatar.planetId);
		// Permission depends on the selected avatar, the target and the planet the selected avatar
		// is on. When it is denied, the button both ignores touches and shows its disabled look.
		boolean canAttack = model.player.selectedAvatar.canAttack(avatar, planet);
		attackBtn.setTouchable(canAttack ? Touchable.enabled : Touchable.disabled);
		attackBtn.setDisabled(!canAttack);
		attackBtn.addListener(new ChangeListener() {
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				AvatarManager.attack(avatar);
			}
		});

		timeUpBtn = Component.getImageButton(commonAtlas, "timewarp_up_btn");
		timeUpBtn.addListener(new ChangeListener() {
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Both time-warp buttons open the same window and differ only in the timeWarp
				// entry, acceleration or deceleration, aimed at the shown avatar's id.
				windowManager.open(new TimeWarpWindow(storage.timeWarp.get("acceleration"), avatar.id), true);
			}
		});
		tblOfButton.add(timeUpBtn).expand();


		timeDownBtn = Component.getImageButton(commonAtlas, "timewarp_down_btn");
		timeDownBtn.addListener(new ChangeListener() {
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				windowManager.open(new TimeWarpWindow(storage.timeWarp.get("deceleration"), avatar.id), true);
			}
		});
		tblOfButton.add(timeDownBtn).expand();


		// The message button takes its frames straight from the atlas: 0001 when up, 0003 when
		// pressed, 0004 when disabled.
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.up = assets.getDrawable(commonAtlas, "message_btn0001");
		style.down = assets.getDrawable(commonAtlas, "message_btn0003");
		style.disabled = assets.getDrawable(commonAtlas, "message_btn0004");

		messageBtn = new ImageButton(style);
		messageBtn.addListener(new ChangeListener() {
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				windowManager.open(new MessageWindow(avatar.name), true);
			}
		});
		tblOfButton.add(messageBtn).expand().padRight(6);


		tableOfControls.add(tblOfButton).expand().fillX().bottom();

	}

}
