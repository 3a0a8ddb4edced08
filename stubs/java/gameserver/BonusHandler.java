// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import packet.Avatars;
import packet.Static;
import packet.Tutorial;

/**
 * The daily bonus: the first time an avatar enters the game on a calendar day it gets the energy of the
 * next bonus day (day after day in the data's order; after the last day, or after a day without play, it
 * starts again at the first). Not during a tutorial: the bonus then waits for a later entry. Pushed after
 * ZoneData, since only the map screen shows it.
 */
public class BonusHandler implements GameServer.Area {

    private static final class Streak {
        long lastDay;
        int index = -1;
    }

    private final Map<Long, Streak> streaks = new HashMap<>();
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.onAvatarEntered(this::dailyBonus);
    }

    private static boolean inTutorial(Avatar avatar) {
        for (Tutorial.AvatarTutorialDto tutorial : avatar.tutorials) {
            if (!tutorial.getCompleted()) return true;
        }
        return false;
    }

    private void dailyBonus(Session session) {
        Avatar avatar = session.avatar;
        List<Static.StaticDailyBonus> bonuses = server.data.content.getDailyBonusesList();
        long today = LocalDate.now().toEpochDay();
        Streak streak = streaks.computeIfAbsent(avatar.id, id -> new Streak());
        if (bonuses.isEmpty() || streak.lastDay == today || inTutorial(avatar)) {
            return;
        }
        boolean next = streak.lastDay == today - 1 && streak.index + 1 < bonuses.size();
        streak.index = next ? streak.index + 1 : 0;
        streak.lastDay = today;
        Static.StaticDailyBonus bonus = bonuses.get(streak.index);
        avatar.energy += bonus.getEnergy();
        session.send(Cmd.AvatarUpdate, avatar.toDto());
        session.send(Cmd.DailyBonusData, Avatars.DailyBonusData.newBuilder().setBonusId(bonus.getId()).build());
    }
}
