// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;

import packet.Quest;

/** The avatar's quests, pushed when it enters the game. */
public class QuestHandler implements GameServer.Area {

    @Override
    public void register(GameServer server) {
        server.onAvatarEnter(session -> session.send(Cmd.QuestUpdate,
                Quest.QuestList.newBuilder().addAllQuests(session.avatar.quests).build()));
    }
}
