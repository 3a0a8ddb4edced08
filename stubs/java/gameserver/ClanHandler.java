// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import packet.Clan;

/**
 * Clans: found one (level 2, tag 2-3 and name 3-15 characters, entry price 1-1000 energy, slogan up to 150
 * characters, 100 crystals), the clan list and search, applications and invitations with their answers,
 * leave, exclude, slogan and auto-approval. A new member pays the entry price in energy into the coffers; a
 * member who leaves or is excluded leaves the clan's chat too.
 * A clan's rating is the sum of its members' wins; its best members are those with the most wins. Pending
 * applications and invitations are pushed to whoever has to answer them, at once or when entering the game.
 */
public class ClanHandler implements GameServer.Area {
    public static final int CREATE_PRICE = 100;
    public static final int CREATE_MIN_LEVEL = 2;
    public static final int MAX_PRICE = 1000;
    public static final int MAX_SLOGAN = 150;
    /** Clans in the clan list; best members shown in a clan. */
    public static final int LIST_SIZE = 20;
    public static final int TOP_SIZE = 10;

    private final ChatHandler chat;
    private GameServer server;

    public ClanHandler(ChatHandler chat) {
        this.chat = chat;
    }

    @Override
    public void register(GameServer server) {
        this.server = server;
        on(Cmd.ClanActionCreate, this::create);
        on(Cmd.GetClanList, (session, data) -> session.send(Cmd.ClanList, clanList()));
        on(Cmd.GetClanData, this::clanData);
        on(Cmd.ClanActionSearch, this::search);
        on(Cmd.ClanActionApplication, this::apply);
        on(Cmd.GetClanApplicationList, this::applicationList);
        on(Cmd.ClanActionTake, this::take);
        on(Cmd.ClanDeleteApplication, this::deleteApplication);
        on(Cmd.ClanActionInvite, this::invite);
        on(Cmd.GetClanInvitationList, this::invitationList);
        on(Cmd.ClanActionJoin, this::join);
        on(Cmd.ClanDeleteInvitation, this::deleteInvitation);
        on(Cmd.ClanActionLeave, this::leave);
        on(Cmd.ClanActionExclude, this::exclude);
        on(Cmd.ClanChangeDescription, this::changeDescription);
        on(Cmd.ClanChangeAutoApproval, this::changeAutoApproval);
        server.onAvatarEnter(session -> {
            prune();
            sendPending(session);
        });
    }

    private void on(Cmd cmd, GameServer.Handler handler) {
        server.on(cmd, GameServer.Access.AVATAR, (session, data) -> {
            prune();
            handler.handle(session, data);
        });
    }

    /**
     * Forgets removed avatars: their memberships and requests. A clan whose master was removed gets its
     * best member as master; a clan without members is gone.
     */
    private void prune() {
        for (Iterator<ClanRecord> it = server.state.clans.values().iterator(); it.hasNext(); ) {
            ClanRecord clan = it.next();
            clan.members.removeIf(id -> server.state.avatar(id) == null);
            clan.applications.removeIf(request -> server.state.avatar(request.avatarId) == null);
            clan.invitations.removeIf(request -> server.state.avatar(request.avatarId) == null);
            if (clan.members.isEmpty()) {
                it.remove();
            } else if (!clan.members.contains(clan.masterId)) {
                Avatar master = members(server.state, clan).get(0);
                clan.masterId = master.id;
                master.flags |= Avatar.FLAG_CLAN_MASTER;
                changed(master);
            }
        }
    }

    // ---- lookups and DTOs

    public static ClanRecord clanByTag(State state, String tag) {
        for (ClanRecord clan : state.clans.values()) {
            if (clan.tag.equalsIgnoreCase(tag)) return clan;
        }
        return null;
    }

    private ClanRecord clanByName(String name) {
        for (ClanRecord clan : server.state.clans.values()) {
            if (clan.name.equalsIgnoreCase(name)) return clan;
        }
        return null;
    }

    /** The clan's members that still exist, best first (most wins). */
    public static List<Avatar> members(State state, ClanRecord clan) {
        List<Avatar> members = new ArrayList<>();
        for (long id : clan.members) {
            Avatar avatar = state.avatar(id);
            if (avatar != null) members.add(avatar);
        }
        members.sort((a, b) -> Integer.compare(b.wins, a.wins));
        return members;
    }

    /** Sum of the members' wins. */
    public static int rating(State state, ClanRecord clan) {
        int rating = 0;
        for (Avatar avatar : members(state, clan)) {
            rating += avatar.wins;
        }
        return rating;
    }

    /** Clans by rating, best first. */
    public static List<ClanRecord> byRating(State state) {
        List<ClanRecord> clans = new ArrayList<>(state.clans.values());
        clans.sort((a, b) -> Integer.compare(rating(state, b), rating(state, a)));
        return clans;
    }

    private Clan.ClanDto clanDto(ClanRecord clan) {
        Clan.ClanDto.Builder dto = Clan.ClanDto.newBuilder()
                .setTag(clan.tag)
                .setName(clan.name)
                .setDescription(clan.description)
                .setAutoApproval(clan.autoApproval)
                .setEnterPrice(clan.enterPrice)
                .setCoffers(clan.coffers)
                .setSize(clan.members.size())
                .setRating(rating(server.state, clan));
        Avatar master = server.state.avatar(clan.masterId);
        if (master != null) {
            // Without the clan tag: the clan window puts the clan's own tag before the master's name.
            dto.setMaster(master.toDto().toBuilder().clearClanTag());
        }
        List<Avatar> members = members(server.state, clan);
        for (Avatar avatar : members.subList(0, Math.min(TOP_SIZE, members.size()))) {
            dto.addTop(Clan.RatingDto.newBuilder().setName(avatar.name).setLevel(avatar.level).setScore(avatar.wins));
        }
        return dto.build();
    }

    private Clan.ClanList clanList() {
        Clan.ClanList.Builder list = Clan.ClanList.newBuilder();
        List<ClanRecord> clans = byRating(server.state);
        for (ClanRecord clan : clans.subList(0, Math.min(LIST_SIZE, clans.size()))) {
            list.addClans(clanDto(clan));
        }
        return list.build();
    }

    private Clan.ClanApplicationDto applicationDto(ClanRecord.Request request) {
        Avatar avatar = server.state.avatar(request.avatarId);
        return Clan.ClanApplicationDto.newBuilder()
                .setId(request.id)
                .setAvatarId(request.avatarId)
                .setName(avatar.name)
                .setLevel(avatar.level)
                .setTimeApplication(request.time)
                .build();
    }

    private Clan.ClanInvitationDto invitationDto(ClanRecord clan, ClanRecord.Request request) {
        return Clan.ClanInvitationDto.newBuilder()
                .setId(request.id)
                .setClanId(clan.id)
                .setTag(clan.tag)
                .setClanName(clan.name)
                .setEntryPrice(clan.enterPrice)
                .setInvitationTime(request.time)
                .build();
    }

    /** The session's clan if its avatar is the master, else null after sending the error. */
    private ClanRecord ownClan(Session session, int errorCode) {
        ClanRecord clan = server.state.clans.get(session.avatar.clanId);
        if (clan == null || clan.masterId != session.avatar.id) {
            session.error(errorCode, "Only the clan master can do this");
            return null;
        }
        return clan;
    }

    // ---- membership

    /** Tells the avatar (if in the game) and its zone about a changed clan tag or master flag. */
    private void changed(Avatar avatar) {
        Session session = server.online(avatar.id);
        if (session != null) {
            session.send(Cmd.AvatarUpdate, avatar.toDto());
            server.zones.sendToZone(avatar.zoneId, Cmd.ZoneEventAvatar, avatar.toDto(), session);
        }
    }

    /** Drops the avatar's applications and invitations in every clan. */
    private void dropRequests(long avatarId) {
        for (ClanRecord clan : server.state.clans.values()) {
            clan.applications.removeIf(request -> request.avatarId == avatarId);
            clan.invitations.removeIf(request -> request.avatarId == avatarId);
        }
    }

    private void addMember(ClanRecord clan, Avatar avatar) {
        avatar.energy -= clan.enterPrice;
        clan.coffers += clan.enterPrice;
        clan.members.add(avatar.id);
        avatar.clanId = clan.id;
        avatar.clanTag = clan.tag;
        dropRequests(avatar.id);
        changed(avatar);
    }

    private void removeMember(ClanRecord clan, Avatar avatar) {
        clan.members.remove(avatar.id);
        avatar.clanId = 0;
        avatar.clanTag = "";
        avatar.flags &= ~Avatar.FLAG_CLAN_MASTER;
        changed(avatar);
        Session session = server.online(avatar.id);
        if (session != null) {
            chat.leaveClan(session, clan.id);
        }
    }

    private void dissolve(ClanRecord clan) {
        for (Avatar member : members(server.state, clan)) {
            removeMember(clan, member);
        }
        server.state.clans.remove(clan.id);
    }

    // ---- commands

    private void create(Session session, ByteString data) throws IOException {
        Clan.ClanActionCreate request = Clan.ClanActionCreate.parseFrom(data);
        String tag = request.getTag().trim();
        String name = request.getName().trim();
        String description = request.getDescription().trim();
        int price = request.getEnterPrice();
        Avatar avatar = session.avatar;
        String problem = null;
        if (avatar.clanId != 0) {
            problem = "You are already in a clan";
        } else if (avatar.level < CREATE_MIN_LEVEL) {
            problem = "A clan can be founded from level " + CREATE_MIN_LEVEL;
        } else if (tag.length() < 2 || tag.length() > 3) {
            problem = "The tag must have 2 or 3 characters";
        } else if (name.length() < 3 || name.length() > 15) {
            problem = "The name must have 3 to 15 characters";
        } else if (price < 1 || price > MAX_PRICE) {
            problem = "The entry price must be 1 to " + MAX_PRICE;
        } else if (description.length() > MAX_SLOGAN) {
            problem = "The slogan may have at most " + MAX_SLOGAN + " characters";
        } else if (clanByTag(server.state, tag) != null) {
            problem = "The tag is taken";
        } else if (clanByName(name) != null) {
            problem = "The name is taken";
        } else if (session.account.crystals < CREATE_PRICE) {
            problem = "Not enough crystals";
        }
        if (problem != null) {
            session.error(Errors.CLAN_CREATE_FAIL, problem);
            return;
        }
        ClanRecord clan = new ClanRecord(server.state.nextId(), avatar.fractionId);
        clan.tag = tag;
        clan.name = name;
        clan.description = description;
        clan.enterPrice = price;
        clan.masterId = avatar.id;
        clan.members.add(avatar.id);
        server.state.clans.put(clan.id, clan);
        session.account.crystals -= CREATE_PRICE;
        avatar.clanId = clan.id;
        avatar.clanTag = clan.tag;
        avatar.flags |= Avatar.FLAG_CLAN_MASTER;
        dropRequests(avatar.id);
        session.send(Cmd.PlayerUpdate, session.account.toDto());
        changed(avatar);
        session.send(Cmd.ClanData, clanDto(clan));
    }

    private void clanData(Session session, ByteString data) throws IOException {
        ClanRecord clan = server.state.clans.get(Clan.GetClanData.parseFrom(data).getId());
        if (clan == null) {
            session.error(Errors.CLAN_SEARCH_FAIL, "Clan not found");
            return;
        }
        session.send(Cmd.ClanData, clanDto(clan));
    }

    private void search(Session session, ByteString data) throws IOException {
        ClanRecord clan = clanByTag(server.state, Clan.ClanActionSearch.parseFrom(data).getTag().trim());
        if (clan == null) {
            session.error(Errors.CLAN_SEARCH_FAIL, "Clan not found");
            return;
        }
        session.send(Cmd.ClanSearchResult, clanDto(clan));
    }

    /** With auto-approval the avatar joins at once if it can pay; otherwise the master gets the application. */
    private void apply(Session session, ByteString data) throws IOException {
        ClanRecord clan = clanByTag(server.state, Clan.ClanActionApply.parseFrom(data).getTag().trim());
        Avatar avatar = session.avatar;
        if (clan == null) {
            session.error(Errors.CLAN_APPLICATION_FAIL, "Clan not found");
        } else if (avatar.clanId != 0) {
            session.error(Errors.CLAN_APPLICATION_FAIL, "You are already in a clan");
        } else if (clan.fractionId != avatar.fractionId) {
            session.error(Errors.CLAN_APPLICATION_FAIL, "The clan is of another faction");
        } else if (clan.autoApproval) {
            if (avatar.energy < clan.enterPrice) {
                session.error(Errors.CLAN_APPLICATION_FAIL, "Not enough energy for the entry price");
            } else {
                addMember(clan, avatar);
            }
        } else if (clan.application(avatar.id) == null) {
            ClanRecord.Request request = new ClanRecord.Request(server.state.nextId(), avatar.id,
                    System.currentTimeMillis());
            clan.applications.add(request);
            Session master = server.online(clan.masterId);
            if (master != null) {
                request.notified = true;
                master.send(Cmd.ClanEventApplication, applicationDto(request));
            }
        }
    }

    private void applicationList(Session session, ByteString data) {
        ClanRecord clan = ownClan(session, Errors.CLAN_FAIL);
        if (clan == null) {
            return;
        }
        Clan.ClanApplicationList.Builder list = Clan.ClanApplicationList.newBuilder();
        for (ClanRecord.Request request : clan.applications) {
            request.notified = true;
            list.addApps(applicationDto(request));
        }
        session.send(Cmd.ClanApplicationList, list.build());
    }

    private void take(Session session, ByteString data) throws IOException {
        long avatarId = Clan.ClanActionTake.parseFrom(data).getAvatarId();
        ClanRecord clan = ownClan(session, Errors.CLAN_TAKE_FAIL);
        if (clan == null) {
            return;
        }
        ClanRecord.Request request = clan.application(avatarId);
        Avatar applicant = server.state.avatar(avatarId);
        if (request == null || applicant == null) {
            session.error(Errors.CLAN_TAKE_FAIL, "No such application");
        } else if (applicant.clanId != 0) {
            clan.applications.remove(request);
            session.error(Errors.CLAN_TAKE_FAIL, "The player is already in a clan");
        } else if (applicant.energy < clan.enterPrice) {
            session.error(Errors.CLAN_TAKE_FAIL, "The player lacks energy for the entry price");
        } else {
            addMember(clan, applicant);
        }
    }

    private void deleteApplication(Session session, ByteString data) throws IOException {
        long id = Clan.ClanDeleteApplication.parseFrom(data).getApplicationId();
        ClanRecord clan = ownClan(session, Errors.CLAN_TAKE_FAIL);
        if (clan != null) {
            clan.applications.removeIf(request -> request.id == id);
        }
    }

    private void invite(Session session, ByteString data) throws IOException {
        String name = Clan.ClanActionInvite.parseFrom(data).getName().trim();
        ClanRecord clan = ownClan(session, Errors.CLAN_INVITE_FAIL);
        if (clan == null) {
            return;
        }
        Avatar target = server.state.avatarByName(name);
        if (target == null) {
            session.error(Errors.CLAN_INVITE_FAIL, "Player not found");
        } else if (target.clanId != 0) {
            session.error(Errors.CLAN_INVITE_FAIL, "The player is already in a clan");
        } else if (target.fractionId != clan.fractionId) {
            session.error(Errors.CLAN_INVITE_FAIL, "The player is of another faction");
        } else if (clan.invitation(target.id) == null) {
            ClanRecord.Request request = new ClanRecord.Request(server.state.nextId(), target.id,
                    System.currentTimeMillis());
            clan.invitations.add(request);
            Session other = server.online(target.id);
            if (other != null) {
                request.notified = true;
                other.send(Cmd.ClanEventInvite, invitationDto(clan, request));
            }
        }
    }

    private void invitationList(Session session, ByteString data) {
        Clan.ClanInvitationList.Builder list = Clan.ClanInvitationList.newBuilder();
        for (ClanRecord clan : server.state.clans.values()) {
            ClanRecord.Request request = clan.invitation(session.avatar.id);
            if (request != null) {
                request.notified = true;
                list.addInvs(invitationDto(clan, request));
            }
        }
        session.send(Cmd.ClanInvitationList, list.build());
    }

    private void join(Session session, ByteString data) throws IOException {
        ClanRecord clan = server.state.clans.get(Clan.ClanActionJoin.parseFrom(data).getClanId());
        Avatar avatar = session.avatar;
        if (clan == null || clan.invitation(avatar.id) == null) {
            session.error(Errors.CLAN_JOIN_FAIL, "No such invitation");
        } else if (avatar.clanId != 0) {
            session.error(Errors.CLAN_JOIN_FAIL, "You are already in a clan");
        } else if (avatar.energy < clan.enterPrice) {
            session.error(Errors.CLAN_JOIN_FAIL, "Not enough energy for the entry price");
        } else {
            addMember(clan, avatar);
        }
    }

    private void deleteInvitation(Session session, ByteString data) throws IOException {
        long id = Clan.ClanDeleteInvitation.parseFrom(data).getInviteId();
        for (ClanRecord clan : server.state.clans.values()) {
            clan.invitations.removeIf(request -> request.id == id && request.avatarId == session.avatar.id);
        }
    }

    /**
     * A member just leaves. The master names a member as the new master, or leaves the name empty to
     * dissolve the clan (every member leaves).
     */
    private void leave(Session session, ByteString data) throws IOException {
        String name = Clan.ClanActionLeave.parseFrom(data).getName().trim();
        Avatar avatar = session.avatar;
        ClanRecord clan = server.state.clans.get(avatar.clanId);
        if (clan == null) {
            session.error(Errors.CLAN_FAIL, "You are not in a clan");
            return;
        }
        if (clan.masterId != avatar.id) {
            removeMember(clan, avatar);
        } else if (name.isEmpty()) {
            dissolve(clan);
        } else {
            Avatar successor = server.state.avatarByName(name);
            if (successor == null || successor == avatar || !clan.members.contains(successor.id)) {
                session.error(Errors.CLAN_FAIL, "No such member: " + name);
                return;
            }
            clan.masterId = successor.id;
            successor.flags |= Avatar.FLAG_CLAN_MASTER;
            removeMember(clan, avatar);
            changed(successor);
        }
    }

    /** Answered with Ok, which the exclude window waits for. */
    private void exclude(Session session, ByteString data) throws IOException {
        String name = Clan.ClanActionExclude.parseFrom(data).getName().trim();
        ClanRecord clan = ownClan(session, Errors.CLAN_FAIL);
        if (clan == null) {
            return;
        }
        Avatar member = server.state.avatarByName(name);
        if (member == null || member == session.avatar || !clan.members.contains(member.id)) {
            session.error(Errors.CLAN_FAIL, "No such member: " + name);
            return;
        }
        removeMember(clan, member);
        session.send(Cmd.Ok, null);
    }

    private void changeDescription(Session session, ByteString data) throws IOException {
        String description = Clan.ClanChangeDescription.parseFrom(data).getDescription().trim();
        ClanRecord clan = ownClan(session, Errors.CLAN_FAIL);
        if (clan == null) {
            return;
        }
        if (description.length() > MAX_SLOGAN) {
            session.error(Errors.CLAN_FAIL, "The slogan may have at most " + MAX_SLOGAN + " characters");
            return;
        }
        clan.description = description;
    }

    private void changeAutoApproval(Session session, ByteString data) throws IOException {
        boolean autoApproval = Clan.ClanChangeAutoApproval.parseFrom(data).getAutoApproval();
        ClanRecord clan = ownClan(session, Errors.CLAN_FAIL);
        if (clan != null) {
            clan.autoApproval = autoApproval;
        }
    }

    // ---- pushes

    /** Invitations (and, for a master, applications) the avatar has not been told about yet. */
    private void sendPending(Session session) {
        Avatar avatar = session.avatar;
        for (ClanRecord clan : server.state.clans.values()) {
            ClanRecord.Request invitation = clan.invitation(avatar.id);
            if (invitation != null && !invitation.notified) {
                invitation.notified = true;
                session.send(Cmd.ClanEventInvite, invitationDto(clan, invitation));
            }
            if (clan.masterId == avatar.id) {
                for (ClanRecord.Request application : clan.applications) {
                    if (!application.notified) {
                        application.notified = true;
                        session.send(Cmd.ClanEventApplication, applicationDto(application));
                    }
                }
            }
        }
    }
}
