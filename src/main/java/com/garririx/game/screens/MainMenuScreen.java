/*
 * Builds and runs the main menu. show() creates three stages: a backdrop, the menu content, and a
 * window layer handed to the WindowManager. It fills a scrolling row of character slots from the
 * player's avatars and registers this screen with the Model for four network commands.
 * handleMessage rebuilds the slots on an avatar list, patches them in place on player updates or
 * slot purchases, and opens warning windows for two error codes. Slot clicks send an avatar
 * selection, open character creation or offer a paid slot, and hide() disposes everything that
 * show() builds again.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.garririx.Teleports;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.player.PlayerData;
import com.garririx.domain.player.PlayerGiftData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.gift.ActivatedGiftWindow;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.windows.menu.BankBlock;
import com.garririx.game.windows.menu.EmptySlot;
import com.garririx.game.windows.menu.LockedSlot;
import com.garririx.game.windows.menu.NotificationWindow;
import com.garririx.game.windows.menu.RulesWindow;
import com.garririx.game.windows.menu.SettingsWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.net.Connection;
import com.garririx.sound.SoundSystem;

import packet.Avatars;
import packet.Base;
import packet.Transport;
import com.badlogic.gdx.graphics.GL20;

/**
 * Экран главного меню.
 */
public class MainMenuScreen implements Screen, MessageListener {

	/**
	 * Log tag used when an avatar is selected from a slot created by updateSlots.
	 */
	private static final String TAG = MainMenuScreen.class.getSimpleName();

	/// Максимальное количество слотов.
	private final static int MAX_AVATAR_SLOTS = 50;

	private final Assets assets = Assets.getInstance();
	private final Model model = Model.getInstance();
	private final WindowManager windowManager = WindowManager.getInstance();
	private final SoundSystem soundSystem = SoundSystem.getInstance();

	private final Teleports app;
	private Stage backStage;	// Background actors stage
	private Stage stage;	// Decor actors stage
	private Stage uiStage;		// For windows
	private TextureAtlas menuAtlas;
	private Image background;
	private Table slotsContainer;
	private ImageButton settingsBtn;
	/**
	 * Kept in the same order as the cells of slotsContainer, so index i is slot position i;
	 * updateSlots relies on this to swap a slot in its own cell. Entries are AvatarSlot, EmptySlot
	 * or LockedSlot actors.
	 */
	private DelayedRemovalArray<Actor> slots = new DelayedRemovalArray<Actor>(5);
	private BankBlock bankBlock;
	/// Выбранный аватар
	private Long selectedAvatarId;

	public MainMenuScreen(final Teleports app) {
		super();
		this.app = app;
	}

	/**
	 * Shows a price of min(availNumAvatars, 5) times the price step, so it grows with each owned
	 * slot and stops at five: 3 owned slots give 3 steps, 8 give 5. The click handler recomputes
	 * the price from the current player, so it stays right even if the slot was built before a
	 * purchase.
	 */
	private LockedSlot addLockedSlot() {
		final int price = Math.min(app.model.player.availNumAvatars, 5) * FinanceManager.PRICE_AVATAR_SLOT_STEP;
		final LockedSlot lockedSlot = new LockedSlot(assets, menuAtlas, price);
		lockedSlot.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				final PlayerData player = app.model.player;
				final int price = Math.min(player.availNumAvatars, 5) * FinanceManager.PRICE_AVATAR_SLOT_STEP;
				// Up to MAX_AVATAR_SLOTS the click offers a purchase; past it the click leads to
				// character creation instead.
				if (player.availNumAvatars <= MAX_AVATAR_SLOTS) {
					// Подготовка окна для покупки слота.
					final String title = model.lang.get("window.confirm.buy_avatar_slot");
					final String message = model.lang.format("window.confirm.buy_avatar_slot.message", price);
					final String answer = model.lang.get("window.confirm.buy_avatar_slot.answer");
					final WarningWindow wnd =
							new WarningWindow(WarningWindow.Type.INFO, title, message, answer);
					wnd.setActionlistener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							// The window closes whether or not the player can pay; BuyAvatarSlot
							// is sent only when checkCrystals approves the price, and an
							// AvatarSlotPurchased message then triggers updateSlots.
							wnd.closeHandler();
							if (FinanceManager.checkCrystals(player, price)) {
								Commander.getInstance().BuyAvatarSlot();
							}
						}
					});
					windowManager.open(wnd, true);
				} else {
					app.setScreen(new CreateCharacterScreen(app));
				}
				Gdx.app.debug("", "" + getTapCount());
			}
		});
		return lockedSlot;
	}

	/**
	 * Builds a two-cell row from the bottom_line nine-patch: the same region twice, with the first
	 * copy mirrored by a negative x scale.
	 */
	private Table bottomDecor() {
		Table root = new Table();
		Image left = new Image(assets.getNinePatchDrawable(menuAtlas, "bottom_line", 10, 0, 0, 0));
		Image right = new Image(assets.getNinePatchDrawable(menuAtlas, "bottom_line", 10, 0, 0, 0));
		right.setScaleX(-1);
		root.add(right);
		root.add(left);
		return root;
	}

	/**
	 * Инициализация слотов аватаров для работы с ними.
	 */
	private void initSlots() {
		// Clears both the table and the parallel list so the slots are rebuilt from scratch;
		// called from show and on every AvatarList message.
		slotsContainer.clear();
		slots.clear();
		final PlayerData player = app.model.player;
		final Array<AvatarData> avatars = player.avatars;
		// Sorting in place gives the same order updateSlots sorts into, so slot index i matches
		// avatars.get(i) in both.
		avatars.sort();
		int i = 0;
		// Создание блоков для персонажей.
		for (; i < avatars.size; i++) {
			AvatarSlot avatarSlot = new AvatarSlot(menuAtlas, avatars.get(i));
			avatarSlot.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					AvatarSlot slot = (AvatarSlot) event.getListenerActor();
					Avatars.SelectAvatar.Builder selectAvatarPb = Avatars.SelectAvatar.newBuilder();
					// Remembered so the handler for error code 123 can reset the session of the
					// avatar chosen last.
					MainMenuScreen.this.selectedAvatarId = slot.getAvatar().id;
					selectAvatarPb.setId(selectedAvatarId);
					app.connection.send(Cmd.SelectAvatar, selectAvatarPb.build());
					soundSystem.fx.play("sound/fx/5. Teleport (move to a new planet, enter the game).mp3");
				}

			});
			slotsContainer.add(avatarSlot).expand();
			slots.add(avatarSlot);
		}
		// Создание пустых блоков или закрытых, если персонажи закончились.
		for (; i < Math.min(Math.max(app.model.player.availNumAvatars + 1, 5), MAX_AVATAR_SLOTS); i++) {
			// The loop bound min(max(availNumAvatars + 1, 5), MAX_AVATAR_SLOTS) shows at least
			// five slots, with one locked slot after the owned ones. Example: 2 avatars and
			// availNumAvatars 3 give a bound of 5, so index 2 becomes an EmptySlot and indices 3
			// and 4 LockedSlots. With 7 owned slots the bound is 8, so indices 2 to 6 are empty
			// and index 7 is locked.
			final Actor actor;
			// Owned but unused positions become empty slots that open character creation.
			if (i < app.model.player.availNumAvatars) {
				actor = new EmptySlot(assets, menuAtlas);
				actor.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						app.setScreen(new CreateCharacterScreen(app));
					}
				});
			} else {
				actor = addLockedSlot();
			}
			slotsContainer.add(actor).expand();
			slots.add(actor);
		}
	}

	/**
	 * Same mirrored pair as bottomDecor, built from the top_line region.
	 */
	private Table topDecor() {
		Table root = new Table();
		Image left = new Image(assets.getNinePatchDrawable(menuAtlas, "top_line", 10, 0, 0, 0));
		Image right = new Image(assets.getNinePatchDrawable(menuAtlas, "top_line", 10, 0, 0, 0));
		right.setScaleX(-1);
		root.add(right);
		root.add(left);
		return root;
	}

	/**
	 * Обновить слот.
	 */
	private void updateSlots() {
		// Patches the slots instead of rebuilding them. An EmptySlot whose index now has an avatar
		// becomes an AvatarSlot, a LockedSlot below availNumAvatars becomes an EmptySlot, and any
		// other LockedSlot only gets its price refreshed. Each replacement swaps the actor in the
		// same table cell and at the same index in slots.
		final PlayerData player = this.app.model.player;
		final Array<AvatarData> avatars = this.app.model.player.avatars;
		avatars.sort();
		for (int i = 0; i < slots.size; i++) {
			final Actor actor = slots.get(i);
			if ((avatars.size > i)  && actor instanceof EmptySlot) {
				final Cell cell = slotsContainer.getCell(actor);
				final Actor slot = new AvatarSlot(menuAtlas, avatars.get(i));
				slot.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						AvatarSlot slot = (AvatarSlot) event.getListenerActor();
						Avatars.SelectAvatar.Builder selectAvatarPb = Avatars.SelectAvatar.newBuilder();
						MainMenuScreen.this.selectedAvatarId = slot.getAvatar().id;
						selectAvatarPb.setId(selectedAvatarId);
						app.connection.send(Cmd.SelectAvatar, selectAvatarPb.build());
						Gdx.app.log(TAG, "select avatar name="+slot.getAvatar().name);
					}
				});
				cell.setActor(slot);
				slots.set(i, slot);
			} else if (actor instanceof LockedSlot) {
				final int availNumAvatars = player.availNumAvatars;
				final LockedSlot slot = (LockedSlot) actor;
				if (i < availNumAvatars) {
					final Cell cell = slotsContainer.getCell(slot);
					final Actor slot2 = new EmptySlot(assets, menuAtlas);
					slot2.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							app.setScreen(new CreateCharacterScreen(app));
						}
					});
					cell.setActor(slot2);
					slots.set(i, slot2);
				} else {
					final int price = Math.min(availNumAvatars, 5) * FinanceManager.PRICE_AVATAR_SLOT_STEP;
					slot.updatePrice(price);
				}
			}
		}
		// Если пользователь купил максимум слотов, то не нужно добавлять закрытый слот.
		final int availNumAvatars = player.availNumAvatars;
		// Example: availNumAvatars rises from 5 to 6 after a purchase; the LockedSlot at index 5
		// has just become empty, and this appends a new LockedSlot at index 6. Each call with
		// availNumAvatars from 5 to 49 appends one more.
		if (availNumAvatars >= 5 && availNumAvatars < 50) {
			final LockedSlot lockedSlot = addLockedSlot();
			slotsContainer.add(lockedSlot).expand();
			slots.add(lockedSlot);
		}
	}

	@Override
	public void dispose() {
		menuAtlas.dispose();
		soundSystem.music.dispose();
		// Removing this screen from the Model stops messages from reaching the stages disposed
		// below.
		model.removeListeners(this);
		// Windows live on uiStage, so they are closed before it is disposed.
		windowManager.closeAll();
		Gdx.input.setInputProcessor(null);
		bankBlock.dispose();
		backStage.dispose();
		stage.dispose();
		uiStage.dispose();
	}

	@Override
	public void handleMessage(int messageCode, Object objectSender, Transport.Packet packet) throws java.io.IOException {
		// show registers this screen for four codes, each handled by a case below.
		final Cmd cmd = Cmd.Enums.byInt(messageCode);
		switch (cmd) {
			case AvatarList:
				initSlots();
				break;
			case PlayerUpdate:
			case AvatarSlotPurchased:
				updateSlots();
				bankBlock.update();
				// Re-centred in the 1024-wide world, since update may change the block's width.
				bankBlock.setPosition((1024f - bankBlock.getWidth()) / 2, 30);
				break;
			case Error: {
				// parseFrom throws on malformed bytes, and that exception leaves through the
				// declared IOException.
				final Base.ErrorMsg errorMsg = Base.ErrorMsg.parseFrom(packet.getData());
				// Code 123 opens a warning whose confirm button calls ResetAvatarSession for
				// selectedAvatarId (null if no avatar was clicked yet) and closes the window; code
				// 129 opens a plain warning; other codes are ignored.
				if (errorMsg.getCode() == 123) {
					final WarningWindow doubleAuthWnd = WarningWindow.create(
							WarningWindow.Type.WARNING,
							"window.error",
							"window.error.double_auth.message",
							"window.error.double_auth.answer");
					doubleAuthWnd.setActionlistener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							Commander.getInstance().ResetAvatarSession(selectedAvatarId);
							doubleAuthWnd.closeHandler();
						}
					});
					windowManager.open(doubleAuthWnd, true);
				} else if (errorMsg.getCode() == 129) {
					final WarningWindow emailAlreadyInUse = WarningWindow.create(
							WarningWindow.Type.WARNING,
							"window.error",
							"window.error.email_already_used",
							"window.confirm.ok");
					windowManager.open(emailAlreadyInUse, true);
				}
				break;
			}
		}
	}

	@Override
	public void hide() {
		// Leaving the menu frees all its resources; show rebuilds them if the screen returns.
		dispose();
	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


		// Drawn back to front: backdrop, menu content, then uiStage so open windows cover the
		// menu; each stage applies its own viewport first.
		backStage.getViewport().apply();
		backStage.act(delta);
		backStage.draw();

		stage.getViewport().apply();
		stage.act(delta);
		stage.draw();

		uiStage.getViewport().apply();
		uiStage.act(delta);
		uiStage.draw();
	}

	@Override
	public void resize(int width, int height) {
		backStage.getViewport().update(width, height);
		// The two upper stages re-centre their cameras on resize; backStage leaves its camera
		// where it is.
		stage.getViewport().update(width, height, true);
		uiStage.getViewport().update(width, height, true);
	}

	@Override
	public void resume() {

	}

	/**
	 * called when this screen is set as the screen on {@link Game};
	 */
	@Override
	public void show() {

		backStage = new Stage(new com.badlogic.gdx.utils.viewport.FillViewport(1024.0F, 576.0F));
		stage = new Stage(new com.badlogic.gdx.utils.viewport.FitViewport(1024.0F, 576.0F));

		// load menu graphics assets
		menuAtlas = new TextureAtlas(Gdx.files.internal("menu/main_menu.atlas"));
		background = new Image(menuAtlas.findRegion("back"));
		backStage.addActor(background);

		uiStage = new Stage(new com.badlogic.gdx.utils.viewport.FillViewport(1024.0F, 576.0F));
		// The window manager must get uiStage before any window opens, including the gift windows
		// opened at the end of show.
		windowManager.setStage(uiStage);

		{
			// the teleports logo
			Image theTeleports = new Image(menuAtlas.findRegion("the_teleports"));
			theTeleports.setPosition((1024f - theTeleports.getWidth()) / 2, 576f - theTeleports.getHeight() - 16);
			stage.addActor(theTeleports);
		}

		// Container for character slots
		slotsContainer = new Table();
		slotsContainer.defaults().space(50);

		// Align container on screen
		Table characters = new Table();
		characters.defaults().padTop(26);
		characters.padLeft(60).padRight(60);
		characters.setFillParent(true);
		// The ScrollPane lets the row of slots scroll when it is wider than the space inside the
		// 60-unit side paddings.
		characters.add(new ScrollPane(slotsContainer)).grow();
		stage.addActor(characters);

		{
			// top and bottom window decors
			Table topDecor = topDecor();
			topDecor.pack();
			// Offset from the 512 centre of the 1024-wide world by a quarter of the packed width.
			topDecor.setPosition(512f - topDecor.getWidth() / 4, 450);
			stage.addActor(topDecor);
			Table bottomDecor = bottomDecor();
			bottomDecor.pack();
			bottomDecor.setPosition(512f - bottomDecor.getWidth() / 4, 82);
			stage.addActor(bottomDecor);
		}


		// Runs only after menuAtlas and slotsContainer exist, since it uses both.
		initSlots();

		// Settings button
		settingsBtn = Component.getImageButton(menuAtlas, "setting_btn");
		// Placed from the background image's own size, not the viewport, 70 units in from its
		// right edge.
		settingsBtn.setPosition(background.getWidth() - 70, 20);
		settingsBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				windowManager.open(new SettingsWindow(menuAtlas));
			}
		});
		stage.addActor(settingsBtn);

		{
			Actor notificationBtn = Component.getImageButton(menuAtlas, "notif_icon");
			notificationBtn.setPosition(background.getWidth() - 52, background.getHeight() - 54);
			notificationBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					windowManager.open(new NotificationWindow(menuAtlas));
				}
			});
			stage.addActor(notificationBtn);
		}


		// uiStage comes first so an open window takes input before the menu behind it; the key
		// handler is last and sees only keys that neither stage has handled.
		InputMultiplexer inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(uiStage);
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(new InputAdapter() {
			@Override
			public boolean keyDown(final int keyCode) {
				// BACK or ESCAPE
				if (keyCode == 4 || keyCode == 111) {
					final WarningWindow confirmExitWindow = WarningWindow.create(
							WarningWindow.Type.WARNING,
							"window.confirm.close",
							"window.confirm.close.message",
							"window.confirm.close.answer");
					confirmExitWindow.setActionlistener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							Gdx.app.exit();
						}
					});
					windowManager.open(confirmExitWindow, true);
				}
				// InputAdapter returns false here, so the key is not marked handled.
				return super.keyDown(keyCode);
			}
		});
		TextButton.TextButtonStyle bottomBtnStyle = new TextButton.TextButtonStyle();
		bottomBtnStyle.font = assets.getFont().arialBold16;
		bottomBtnStyle.fontColor = Color.GRAY;

		{
			TextButton exitButton = new TextButton(model.lang.get("menu.exit"), bottomBtnStyle);
			exitButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Closes the network connection and signs out before exiting the application.
					Connection.getInstance().close();
					app.context.getLoginManager().signOut();
					Gdx.app.exit();
				}
			});
			exitButton.setPosition(35, 29);
			stage.addActor(exitButton);
		}

		{
			TextButton rulesButton = new TextButton(model.lang.get("menu.rules"), bottomBtnStyle);
			rulesButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					windowManager.open(new RulesWindow(), true);
				}
			});
			rulesButton.setPosition(864, 29);
			stage.addActor(rulesButton);
		}

		// Added last, so it draws over the other menu actors; handleMessage re-centres it after
		// updates.
		bankBlock = new BankBlock(menuAtlas);
		bankBlock.setPosition((1024f - bankBlock.getWidth()) / 2, 28f);
		stage.addActor(bankBlock);

		// Input and model listeners are set only after every actor exists, since handleMessage
		// uses slotsContainer and bankBlock.
		Gdx.input.setInputProcessor(inputMultiplexer);

		model.addListener(this, Cmd.Error.getCode());
		model.addListener(this, Cmd.PlayerUpdate.getCode());
		model.addListener(this, Cmd.AvatarSlotPurchased.getCode());
		model.addListener(this, Cmd.AvatarList.getCode());
		soundSystem.music.play("sound/music/01 - Main Theme.mp3", true);

		// Runs last, once windowManager has uiStage.
		showActivatedGifts();
	}

	/**
	 * Opens one window per activated gift, then empties the list so each gift is shown only once.
	 */
	public void showActivatedGifts() {
		if (model.player.activatedGifts.notEmpty()) {
			for (PlayerGiftData giftData : model.player.activatedGifts) {
				windowManager.open(new ActivatedGiftWindow(giftData));
			}
			model.player.activatedGifts.clear();
		}
	}

}
