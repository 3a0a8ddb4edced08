// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import packet.Fraction;

/**
 * Faction rewards: energy and experience for every avatar of a faction (for example when it takes an enemy
 * citadel), announced with FractionReward (the winner, if any, is named). Avatars in the game get it at
 * once, the others when they next enter the game. Other areas call fractionReward.
 */
public class RewardHandler implements GameServer.Area {
    private static final Map<GameServer, RewardHandler> INSTANCES = new WeakHashMap<>();

    private final Map<Long, List<Fraction.FractionRewardDto>> pending = new HashMap<>();
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        synchronized (INSTANCES) {
            INSTANCES.put(server, this);
        }
        server.onAvatarEnter(session -> {
            List<Fraction.FractionRewardDto> rewards = pending.remove(session.avatar.id);
            if (rewards != null) {
                for (Fraction.FractionRewardDto reward : rewards) {
                    give(session, reward);
                }
            }
        });
    }

    private void give(Session session, Fraction.FractionRewardDto reward) {
        session.avatar.energy += reward.getEnergy();
        session.send(Cmd.FractionReward, reward);
        ProfileHandler.addExperience(server, session, reward.getExperience());
    }

    /** Rewards every avatar of the faction; winner may be null. */
    public static void fractionReward(GameServer server, long factionId, Avatar winner, int energy, int experience) {
        RewardHandler handler;
        synchronized (INSTANCES) {
            handler = INSTANCES.get(server);
        }
        Fraction.FractionRewardDto.Builder reward = Fraction.FractionRewardDto.newBuilder()
                .setEnergy(energy)
                .setExperience(experience);
        if (winner != null) {
            reward.setWinner(winner.toDto());
        }
        for (Avatar avatar : new ArrayList<>(server.state.avatars())) {
            if (avatar.fractionId != factionId) continue;
            Session session = server.online(avatar.id);
            if (session != null) {
                handler.give(session, reward.build());
            } else {
                handler.pending.computeIfAbsent(avatar.id, id -> new ArrayList<>()).add(reward.build());
            }
        }
    }
}
