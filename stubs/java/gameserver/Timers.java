// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Delayed work (unit training, mine digging, battle rounds, arena search) run under the server's lock. */
public final class Timers {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gameserver-timers");
        thread.setDaemon(true);
        return thread;
    });

    private Timers() {
    }

    public static ScheduledFuture<?> schedule(GameServer server, long delayMillis, Runnable task) {
        return EXECUTOR.schedule(() -> {
            synchronized (server) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    GameServer.log("timer error: " + e);
                    e.printStackTrace();
                }
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
