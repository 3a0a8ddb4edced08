// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import packet.Gifts;
import packet.Static;

/**
 * Faction gifts of an account, taken on any of its avatars: "gift_signup" for a new account, "gift_level"
 * for each avatar that has reached LEVEL_GIFT_LEVEL. A granted gift is announced once in the main menu
 * (ListActivatedGifts, after login or at once when the account is in the game) and stays in the gift list
 * until taken; taking it gives its crystals, energy, time warp and artefacts to the avatar.
 */
public class GiftHandler implements GameServer.Area {
    public static final String SIGNUP_GIFT = "gift_signup";
    public static final String LEVEL_GIFT = "gift_level";
    public static final int LEVEL_GIFT_LEVEL = 5;

    /** Accounts that got the signup gift, avatars that got the level gift. */
    private final Set<Long> welcomed = new HashSet<>();
    private final Set<Long> levelGifted = new HashSet<>();
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.onLogin(this::welcome);
        server.onAvatarEnter(session -> {
            Avatar avatar = session.avatar;
            if (avatar.maxLevel >= LEVEL_GIFT_LEVEL && levelGifted.add(avatar.id)) {
                grant(server, session.account, LEVEL_GIFT);
            }
            session.send(Cmd.GiftList, giftList(session.account));
        });
        server.on(Cmd.GiftList, GameServer.Access.AVATAR,
                (session, data) -> session.send(Cmd.GiftList, giftList(session.account)));
        server.on(Cmd.TakeGift, GameServer.Access.AVATAR, this::take);
    }

    public static Static.StaticGiftType giftType(StaticData data, String code) {
        for (Static.StaticGiftType type : data.content.getGiftTypesList()) {
            if (type.getCode().equals(code)) return type;
        }
        return null;
    }

    private static Static.StaticGiftType giftType(StaticData data, long id) {
        for (Static.StaticGiftType type : data.content.getGiftTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    /** Gifts not taken yet. */
    public static Gifts.GiftList giftList(Account account) {
        Gifts.GiftList.Builder list = Gifts.GiftList.newBuilder();
        for (Gifts.PlayerGiftDto gift : account.gifts) {
            if (!gift.getReceived()) list.addGifts(gift);
        }
        return list.build();
    }

    /**
     * Gives the account a gift of that type. If one of its avatars is in the game it sees the gift at once
     * (gift list and the announcement for the main menu); otherwise the announcement follows the next login.
     */
    public static void grant(GameServer server, Account account, String code) {
        Static.StaticGiftType type = giftType(server.data, code);
        if (type == null) {
            return;
        }
        Gifts.PlayerGiftDto gift = Gifts.PlayerGiftDto.newBuilder()
                .setId(server.state.nextId())
                .setGiftTypeId(type.getId())
                .setPlayerId(account.id)
                .setReceived(false)
                .build();
        account.gifts.add(gift);
        account.unannouncedGifts.add(gift);
        for (Session session : server.onlineSessions()) {
            if (session.account == account) {
                session.send(Cmd.GiftList, giftList(account));
                announce(session);
            }
        }
    }

    private static void announce(Session session) {
        Account account = session.account;
        if (!account.unannouncedGifts.isEmpty()) {
            session.send(Cmd.ListActivatedGifts,
                    Gifts.GiftList.newBuilder().addAllGifts(account.unannouncedGifts).build());
            account.unannouncedGifts.clear();
        }
    }

    /** A new account (no avatars at its first login) gets the signup gift; the announcements follow. */
    private void welcome(Session session) {
        Account account = session.account;
        if (welcomed.add(account.id) && account.avatars.isEmpty() && account.gifts.isEmpty()) {
            grant(server, account, SIGNUP_GIFT);
        }
        announce(session);
    }

    private void take(Session session, ByteString data) throws IOException {
        long id = Gifts.TakeGift.parseFrom(data).getId();
        Account account = session.account;
        Avatar avatar = session.avatar;
        int index = -1;
        for (int i = 0; i < account.gifts.size(); i++) {
            if (account.gifts.get(i).getId() == id && !account.gifts.get(i).getReceived()) index = i;
        }
        Static.StaticGiftType type = index < 0 ? null : giftType(server.data, account.gifts.get(index).getGiftTypeId());
        if (type == null) {
            session.error(Errors.GIFT_FAIL, "No such gift");
            return;
        }
        Belongings.OwnedArtefact artefacts = null;
        if (type.getArtefactTypeId() > 0) {
            artefacts = avatar.belongings.addArtefacts(server.state, avatar.availNumArtefact,
                    type.getArtefactTypeId(), type.getArtefactCounts());
            if (artefacts == null) {
                session.error(Errors.GIFT_FAIL, "No free artefact slot for the gift");
                return;
            }
        }
        Gifts.PlayerGiftDto gift = account.gifts.get(index).toBuilder().setReceived(true).build();
        account.gifts.set(index, gift);
        account.unannouncedGifts.removeIf(g -> g.getId() == id);
        account.crystals += type.getCrystals();
        avatar.energy += type.getEnergy();
        if (artefacts != null) {
            session.send(Cmd.ArtefactPurchased, artefacts.toDto());
        }
        if (type.getTimeWarpTypeId() > 0) {
            WorkshopHandler.addTimeWarp(server, session, type.getTimeWarpTypeId());
        }
        session.send(Cmd.PlayerUpdate, account.toDto());
        session.send(Cmd.AvatarUpdate, avatar.toDto());
        session.send(Cmd.GiftList, giftList(account));
        session.send(Cmd.GiftReceived, gift);
    }
}
