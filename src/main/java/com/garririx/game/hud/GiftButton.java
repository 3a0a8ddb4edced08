/*
 * Animated gift icon actor. Its sprite plays through once, and a libGDX Timer task restarts it
 * after 3 seconds and then every 8 seconds; dispose cancels that task. A click registers a
 * listener on the model for the GiftList command and then asks the server for the gift list. When
 * the reply arrives, that listener opens the gift selection window and removes itself. The X, Y
 * and scale setters are mirrored onto the sprite, because draw paints the sprite at its own
 * coordinates rather than through the actor's transform.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.gift.GiftSelectWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;

import packet.Transport;

public class GiftButton extends Actor implements Disposable {
    private net.dermetfan.gdx.graphics.g2d.AnimatedSprite animatedSprite;
    /**
     * Repeating task that restarts the animation; it keeps running until dispose cancels it.
     */
    private Timer.Task animationTimer;
    private final Assets assets = Assets.getInstance();
    /**
     * The reply listener from the latest click, kept so a new click can remove it first.
     */
    private MessageListener giftListListener;

    public GiftButton() {
        TextureAtlas atlas = assets.get("ui/hud.atlas");
        // Each frame lasts 0.045454545 s, which is about 22 frames per second.
        Animation animation =
                new Animation<>(
                        0.045454545f,
                        assets.extractRegions(atlas, "gift_icon")
                );
        animation.setPlayMode(Animation.PlayMode.NORMAL);
        animatedSprite = new net.dermetfan.gdx.graphics.g2d.AnimatedSprite(animation);
        animatedSprite.setAutoUpdate(true);
        // The origin is at 0,0, so scaling grows from the bottom-left corner like the actor's
        // default.
        animatedSprite.setOrigin(0, 0);
        // Stopped so nothing plays until the timer's first run, 3 seconds after construction.
        animatedSprite.stop();

        // replay the animation from the start every few seconds
        animationTimer = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                animatedSprite.setTime(0);
                animatedSprite.play();
            }
        }, 3, 8);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Drops any listener still waiting from an earlier click. Repeated clicks before a
                // reply therefore leave only one listener, and the reply opens one window.
                if (giftListListener != null) {
                    Model.getInstance().removeListeners(giftListListener);
                }
                MessageListener listener = new MessageListener() {
                    @Override
                    public void handleMessage(int i, Object o, Transport.Packet packet) {
                        WindowManager.getInstance().open(new GiftSelectWindow());
                        // Removes itself after the first GiftList reply, so later replies open
                        // nothing.
                        Model.getInstance().removeListeners(this);
                    }
                };

                giftListListener = listener;
                Model.getInstance().addListener(listener, Cmd.GiftList.getCode());
                // The request goes out only after the listener is registered, so a fast reply is
                // not missed.
                Commander.getInstance().GetGiftList();
            }
        });

        // Sized from the unscaled sprite; setScale below passes later scaling to both the sprite
        // and the actor.
        setSize(animatedSprite.getWidth(), animatedSprite.getHeight());
    }

    @Override
    public void dispose() {
        animationTimer.cancel();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        animatedSprite.draw(batch, parentAlpha);
    }

    @Override
    public void setScale(float scale) {
        animatedSprite.setScale(scale);
        super.setScale(scale);
    }

    @Override
    public void setX(float x) {
        animatedSprite.setX(x);
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        animatedSprite.setY(y);
        super.setY(y);
    }
}
