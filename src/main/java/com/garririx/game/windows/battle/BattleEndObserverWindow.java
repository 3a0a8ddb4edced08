/*
 * Builds an info-style warning window that tells a spectator how a battle ended. create() looks up
 * the winner and loser avatars by the ids in the battle result. If either lookup returns null, the
 * message reports a draw with the round count; otherwise it names both avatars and the rounds.
 */
package com.garririx.game.windows.battle;

import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.battle.BattleData;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.warning.WarningWindow;

public class BattleEndObserverWindow extends WarningWindow
{
	public BattleEndObserverWindow (String title, String message, String buttonLabel) {
		super(Type.INFO, title, message, buttonLabel);
	}

	public static GameWindow create(BattleData bd)
	{
		AvatarData a1 = bd.getAvatar(bd.battleResult.getWinnerId());
		AvatarData a2 = bd.getAvatar(bd.battleResult.getLoserId());

		String msg;
		String title;

		// A draw is inferred whenever either id fails to resolve to an avatar in this battle.
		if (a1 == null || a2 == null)
		{
			msg = String.format("Ничья!\nРаундов: %d", bd.round);
		}
		else
		{
			msg = String.format("В этом бою %s одержал победу над %s!\nРаундов: %d", a1.name, a2.name, bd.round);
		}

		Model model = Model.getInstance();
		title = model.lang.get("window.battle_end");

		return new BattleEndObserverWindow(title, msg, "Press F");
	}
}
