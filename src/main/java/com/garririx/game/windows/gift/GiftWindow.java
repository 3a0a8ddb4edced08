/*
 * Shows one gift in a modal popup of fixed size, with a gift image poking above its top edge, a
 * message and one action button. The message depends on two things: whether the gift is already
 * received, and whether it is a signup gift. Non-signup gifts also get a reward list from
 * getDescription. When the gift is not yet received, the button sends TakeGift with the gift id
 * before closing; otherwise it only closes. A touch outside the window also closes it.
 */
package com.garririx.game.windows.gift;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.domain.Model;
import com.garririx.domain.player.PlayerGiftData;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.GameWindow;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.avatar.ArtefactType;

import packet.Static;
import com.badlogic.gdx.utils.Align;

public class GiftWindow extends GameWindow {

    protected static final Assets assets = Assets.getInstance();

    protected final Commander comander = Commander.getInstance();
    protected final Storage storage = Storage.getInstance();
    protected final Model model = Model.getInstance();

    /**
     * The _1 texts are shown before the gift is taken and the _2 texts after; the SINGUP pair
     * replaces them for signup gifts.
     */
    private final String TEXT_1 = "Вы были очень хороши и командование фракции наградило вас следующими вещами:\n";
    private final String TEXT_2 = "Поздравляем! Награда забрана, достигайте новых вершин вместе с:\n";

    private final String TEXT_SINGUP_1 = "Командование дарит вам искривитель времени, который сократит время восстановления юнитов.";
    private final String TEXT_SINGUP_2 = "Поздравляем, искривитель времени получен! Время действия искривителя 24 часа.";


    private PlayerGiftData gift;
    /**
     * False through the one-argument constructor. It picks the message, the button caption, and
     * whether the button sends the take command.
     */
    private boolean received;
    private TextButton actionBtn;
    /**
     * Assigned only in openHandler, so getDescription works only after the window has opened.
     */
    private Static.StaticGiftType giftType;

    public GiftWindow(PlayerGiftData gift) {
        this(gift, false);
    }

    public GiftWindow(PlayerGiftData gift, boolean received) {

        super("", assets.getDefaultSkin());
        this.gift = gift;
        this.received = received;
    }

    /**
     * Adds one line for each reward with a positive amount, in the order energy, crystals,
     * artefact, time warp. For example, energy 10 and one artefact gives two "+"-prefixed lines.
     * The time warp line carries no count.
     */
    public String getDescription() {
        StringBuilder b = new StringBuilder();
        if (giftType.getEnergy() > 0) {
            b.append("+").append(giftType.getEnergy()).append(" энерии\n");
        }
        if (giftType.getCrystals() > 0) {
            b.append("+").append(giftType.getCrystals()).append(" кристаллов\n");
        }
        if (giftType.getArtefactTypeId() > 0) {
            ArtefactType artefactType = storage.artefactType.get(giftType.getArtefactTypeId());
            b.append("+").append(giftType.getArtefactCounts()).append(" ").append(artefactType.name.toLowerCase()).append("\n");
        }
        if (giftType.getTimeWarpTypeId() > 0) {
            b.append("+ искривитель времени\n");
        }
        return b.toString();
    }

    @Override
    public float getPrefHeight() {
        // A fixed height, also used in openHandler to place the gift image.
        return 260;
    }

    @Override
    public float getPrefWidth() {
        return 288;
    }

    @Override
    public void openHandler() {

        setMovable(false);
        setKeepWithinStage(false);
        setModal(true);
        setClip(false);
        // Clipping is off, so the image placed partly above the window's bounds still draws in
        // full.
        setTransform(true);

        Label label = getTitleLabel();
        label.setAlignment(Align.center);
        label.setColor(Color.valueOf("#F0E9CF"));

        getTitleTable().pack();

        // Zero side and bottom padding lets the content table and its background reach the window
        // edges.
        padLeft(0);
        padRight(0);
        padBottom(0);

        getContentTable().background(getSkin().getDrawable("window_background"));

        Table table = new Table();
        table.defaults().space(20);
        getContentTable().add(table).expand().left().bottom().padLeft(20).padRight(20).padTop(10).padBottom(10);

        Actor actor = new Image(assets.getCommonAtlas().findRegion("gifts_image"));
        // The image's centre sits 20 below the top edge. With a height of 100, y = 260 - 50 - 20 =
        // 190, so its top reaches 290, 30 above the window. With a width of 100, x = (288 - 100) /
        // 2 = 94, which centres it.
        actor.setY(getPrefHeight() - actor.getHeight() / 2 - 20);
        actor.setX((getPrefWidth() - actor.getWidth()) / 2);
        addActor(actor);

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);

        Label label1 = new Label("", labelStyle);
        label1.setAlignment(Align.center);
        label1.setWrap(true);

        table.add(label1).width(240);

        String s;

        // Four cases: received picks TEXT_SINGUP_2 or TEXT_2, and not received picks TEXT_SINGUP_1
        // or TEXT_1, depending on isGiftSignup.
        if (received) {
            if (gift.isGiftSignup()) {
                s = TEXT_SINGUP_2;
            } else {
                s = TEXT_2;
            }
        } else {
            if (gift.isGiftSignup()) {
                s = TEXT_SINGUP_1;
            } else {
                s = TEXT_1;
            }
        }

        // Must be set before getDescription is called two lines below.
        giftType = storage.giftTypes.get(gift.giftTypeId);


        // Signup gifts show only their fixed text; other gifts get the reward list added after a
        // blank line.
        if (gift.isGiftSignup()) {
            label1.setText(s);
        } else {
            label1.setText(s + "\n" + getDescription());
        }

        actionBtn = new TextButton(received ? "Хорошо" : "Забрать", getSkin(), "yellow-btn");
        actionBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // The take command is sent only for an untaken gift; in both cases the window then
                // closes.
                if (!received) {
                    comander.TakeGift(gift.id);
                }

                closeHandler();
            }
        });
        getButtonTable().add(actionBtn);
        getButtonTable().padBottom(6);

        // a touch outside the window closes it
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Coordinates here are in the window's own space, so anything outside 0..width or
                // 0..height is outside the window. Because the window is modal, touches outside
                // its bounds are delivered to it and reach this listener.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    closeHandler();
                }
                return true;
            }
        });
    }


}
