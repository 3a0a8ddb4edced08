// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Things an avatar did that quest goals count, by goal code: "mine" (a mine dig finished), "kill_avatar"
 * and "treasure_map" (a battle won against a player, who gives up its treasure map), "defence" (an own gate
 * captured), "invide" (an enemy gate captured), "devastation" (a battle won on a gate planet).
 * The quest area listens; the areas that do the things fire.
 */
public final class GoalEvents {
    public interface Listener {
        void done(Session session, String goalCode, int amount);
    }

    private static final Map<GameServer, List<Listener>> LISTENERS = new WeakHashMap<>();

    private GoalEvents() {
    }

    public static synchronized void listen(GameServer server, Listener listener) {
        LISTENERS.computeIfAbsent(server, s -> new ArrayList<>()).add(listener);
    }

    public static void fire(GameServer server, Session session, String goalCode, int amount) {
        List<Listener> listeners;
        synchronized (GoalEvents.class) {
            listeners = new ArrayList<>(LISTENERS.getOrDefault(server, new ArrayList<>()));
        }
        for (Listener listener : listeners) {
            listener.done(session, goalCode, amount);
        }
    }
}
