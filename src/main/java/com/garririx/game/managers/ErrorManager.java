/*
 * Turns a server error message into a modal warning window. eventError switches on the numeric
 * code and, for each handled code, builds a WarningWindow from lang keys and hands it to the
 * WindowManager singleton. Both singletons are captured once in the constructor.
 */
package com.garririx.game.managers;

import com.garririx.domain.Model;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;

import packet.Base;

public class ErrorManager {

    private WindowManager windowManager;
    private Model model;

    public ErrorManager() {
        windowManager = WindowManager.getInstance();
        model = Model.getInstance();
    }

    public void eventError(Base.ErrorMsg em) {
        // Codes without a case fall out of the switch, so no window is shown for them.
        switch (em.getCode()) {
            case 192: // multiple battles
                // Passes the lang keys themselves to WarningWindow.create, while most other cases
                // resolve each key through model.lang and use the constructor. ww is declared here
                // and reused by the later cases, because all cases share one switch scope.
                WarningWindow ww = WarningWindow.create(WarningWindow.Type.WARNING, "window.error.guardian", "window.error.mult.message", "window.error.guardian.answer");
                windowManager.open(ww, true);
                break;
            case 182: // battle could not be started
                // Reuses the shared guardian title and answer keys; only the message key differs
                // from the ip and attack cases.
                String ttl = model.lang.get("window.error.guardian");
                String msg = model.lang.get("window.error.guardian.message");
                String btn = model.lang.get("window.error.guardian.answer");
                ww = new WarningWindow(WarningWindow.Type.WARNING, ttl, msg, btn);
                windowManager.open(ww, true);

                break;
            case 190: // ip check failed
                ww = new WarningWindow(WarningWindow.Type.WARNING,
                        model.lang.get("window.error.guardian"),
                        model.lang.get("window.error.ip_fail.message"),
                        model.lang.get("window.error.guardian.answer"));
                windowManager.open(ww, true);

                break;
            case 188: // target is already attacked
                ww = new WarningWindow(WarningWindow.Type.WARNING,
                        model.lang.get("window.error.guardian"),
                        model.lang.get("window.error.attacked.message"),
                        model.lang.get("window.error.guardian.answer"));
                windowManager.open(ww, true);
                break;
            case 243: // not enough units
                // This is the only case with its own title and button keys instead of the guardian
                // ones.
                ww = new WarningWindow(WarningWindow.Type.WARNING,
                        model.lang.get("window.error.need_units"),
                        model.lang.get("window.error.need_units.message"),
                        model.lang.get("window.error.need_units.answer"));
                windowManager.open(ww, true);
                break;
            case 189: // battle already ended
                ww = WarningWindow.create(WarningWindow.Type.WARNING,
                        "window.error.battle_end",
                        "window.error.battle_end.message",
                        "window.error.battle_end.answer");
                windowManager.open(ww, true);
                break;
        }
    }
}
