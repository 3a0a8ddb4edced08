/*
 * Gathers price constants and modal checks for spending. The showConfirmWindow overloads format a
 * purchase message and funnel into one INFO window whose button runs the caller's listener. The
 * check methods compare a balance against a required amount; when it falls short, they open an
 * explanatory window and return false so the caller can stop. Callers such as the unit purchase
 * first call a check, then showConfirmWindow, and perform the action inside the listener.
 */
package com.garririx.game.managers;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.player.PlayerData;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.bank.BankWindow;
import com.garririx.game.windows.warning.WarningWindow;

public class FinanceManager {

    public static final int PRICE_CHANGE_FRACTION = 100;
    public static final int PRICE_TIME_WARP = 20;
    /**
     * UnitManager passes this to both checkCrystals and the confirm message, so there it acts as a
     * crystal amount.
     */
    public static final int PRICE_UNITS = 20;
    public static final int PRICE_CREATE_CLAN = 100;
    public static final int PRICE_CHANGE_AVATAR_NAME = 100;
    public static final int PRICE_REMOVE_AVATAR_NAME = 50;
    public static final int PRICE_ARTEFACT_SLOT_2_PRICE = 50;
    public static final int PRICE_ARTEFACT_SLOT_3_PRICE = 75;
    public static final int PRICE_RESET_UPGRADE_POINTS = 125;
    public static final float CLAN_LEAVE_ENERGY_PERCENT = 0.7f;
    public static final int PRICE_AVATAR_SLOT_STEP = 25;
    public static final Integer PRICE_SKIP_QUEST = 5;

    /**
     * Both number-based overloads only format a lang template and delegate to the String overload,
     * so every confirm window shares the same title and yes button.
     */
    public static void showConfirmWindow(String name, int cost, ClickListener listener) {
        showConfirmWindow(Model.getInstance().lang.format("window.bank.purchase_cost_item", name, cost), listener);
    }

    public static void showConfirmWindow(int cost, ClickListener listener) {
        showConfirmWindow(Model.getInstance().lang.format("window.bank.purchase_cost", cost), listener);
    }

    public static void showConfirmWindow(String message, ClickListener listener) {
        Model model = Model.getInstance();

        WarningWindow window = new WarningWindow(
                WarningWindow.Type.INFO,
                model.lang.get("window.bank.title"),
                message,
                model.lang.get("window.confirm.yes")
        );

        // The listener runs on the window's button and is responsible for closing the window, as
        // UnitManager's listeners do with closeCurrentWindow.
        window.setActionlistener(listener);
        WindowManager.getInstance().open(window, true);
    }


    public static boolean checkCrystals(PlayerData playerData, int countForCheck) {
        final WindowManager windowManager = WindowManager.getInstance();
        // Uses a strict less-than, so an exact balance passes. With 15 crystals and a cost of 20,
        // the window reports both numbers and the method returns false; with 20 it returns true
        // without opening anything.
        if (playerData.crystals < countForCheck) {
            Model model = Model.getInstance();
            String message = model.lang.format("window.bank.need_more_crystals", playerData.crystals, countForCheck);
            final WarningWindow window = new WarningWindow(WarningWindow.Type.INFO, model.lang.get("window.bank.title"), message, model.lang.get("window.bank.to_bank"));
            window.setActionlistener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The button leads to the bank: the warning and the other open windows are
                    // closed first, then a BankWindow is opened.
                    windowManager.close(window);
                    windowManager.closeAll();
                    windowManager.open(new BankWindow());
                }
            });
            windowManager.open(window, true);
            return false;
        }
        return true;
    }

    public static boolean checkEnergy(AvatarData avatar, int energy) {
        final WindowManager windowManager = WindowManager.getInstance();
        if (avatar.energy < energy) {
            Model model = Model.getInstance();
            String message = model.lang.format("window.energy.need_more", avatar.energy, energy);
            final WarningWindow window = new WarningWindow(
                    WarningWindow.Type.INFO,
                    model.lang.get("window.energy.title"),
                    message,
                    model.lang.get("window.energy.exchange")
            );
            window.setActionlistener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Unlike the crystal check, this button opens nothing else; it only closes the
                    // windows.
                    windowManager.closeAll();
                }
            });
            windowManager.open(window, true);
            return false;
        }
        return true;
    }

    public static boolean checkPoints(AvatarData avatarData, int pointsForCheck) {
        // Applies the same shortfall rule to upgrade points, but the window has a plain OK button
        // and no listener.
        if (avatarData.upgradePoints < pointsForCheck) {
            Model model = Model.getInstance();
            String message = model.lang.format("window.bank.need_more_points", avatarData.upgradePoints, pointsForCheck);
            final WarningWindow window = new WarningWindow(WarningWindow.Type.INFO, model.lang.get("window.bank.title"), message, model.lang.get("window.confirm.ok"));
            WindowManager.getInstance().open(window, true);
            return false;
        }
        return true;
    }
}
