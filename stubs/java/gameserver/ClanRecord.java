// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A clan: its settings, members (avatar ids), open applications to it and invitations from it. */
public class ClanRecord {

    /** A request of an avatar to join (application) or of the clan to an avatar (invitation). */
    public static final class Request {
        public final long id;
        public final long avatarId;
        public final long time;
        /** Already pushed to the one who has to answer it (master or invited avatar). */
        public boolean notified;

        public Request(long id, long avatarId, long time) {
            this.id = id;
            this.avatarId = avatarId;
            this.time = time;
        }
    }

    public final long id;
    public final long fractionId;
    public String tag;
    public String name;
    public String description = "";
    public boolean autoApproval;
    /** Energy a new member pays into the coffers. */
    public int enterPrice;
    public int coffers;
    public long masterId;
    public final Set<Long> members = new LinkedHashSet<>();
    public final List<Request> applications = new ArrayList<>();
    public final List<Request> invitations = new ArrayList<>();

    public ClanRecord(long id, long fractionId) {
        this.id = id;
        this.fractionId = fractionId;
    }

    public Request application(long avatarId) {
        for (Request request : applications) {
            if (request.avatarId == avatarId) return request;
        }
        return null;
    }

    public Request invitation(long avatarId) {
        for (Request request : invitations) {
            if (request.avatarId == avatarId) return request;
        }
        return null;
    }
}
