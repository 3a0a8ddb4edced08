// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;

import packet.Battle;

/** The battle chronicle of the avatar window: the avatar's last battles, which the battle area records. */
public class ChronicleHandler implements GameServer.Area {

    @Override
    public void register(GameServer server) {
        server.on(Cmd.GetBattleChronicles, GameServer.Access.AVATAR, (session, data) -> session.send(
                Cmd.BattleChronicles,
                Battle.BattleChronicles.newBuilder().addAllChronicles(session.avatar.belongings.chronicles).build()));
    }
}
