/*
 * Starts a unit purchase. It looks at the selected avatar's current tutorial and either offers a
 * tutorial confirmation or checks crystals and asks for confirmation. The BuyUnits command is sent
 * only after the player clicks the confirm button.
 */
package com.garririx.game.managers;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarTutorialData;
import com.garririx.game.windows.WindowManager;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;

public class UnitManager {

    public static void buyUnits() {
        final Model model = Model.getInstance();
        Storage storage = Storage.getInstance();
        final Commander commander =  Commander.getInstance();
        final SoundSystem soundSystem = SoundSystem.getInstance();

        AvatarTutorialData avatarTutorialData = model.player.selectedAvatar.getCurrentTutorial();

        // With an army tutorial active, the crystal check is skipped and no sound is played. When
        // a tutorial is active but is not an army one, neither branch runs and nothing happens.
        if(avatarTutorialData!=null) {
            if(storage.tutorial.get(avatarTutorialData.tutorialId).isArmyTutorial()) {
                FinanceManager.showConfirmWindow(model.lang.format("window.barrack.tutorial_message", FinanceManager.PRICE_UNITS), new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        WindowManager.getInstance().closeCurrentWindow();
                        commander.BuyUnits();
                    }
                });

                return;
            }
        } else if (FinanceManager.checkCrystals(model.player, FinanceManager.PRICE_UNITS)) {
            FinanceManager.showConfirmWindow(FinanceManager.PRICE_UNITS, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    WindowManager.getInstance().closeCurrentWindow();
                    commander.BuyUnits();
                    soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");
                }
            });
        }
    }

}
