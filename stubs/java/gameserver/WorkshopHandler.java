// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;

import packet.Artefact;
import packet.Items;
import packet.Shield;
import packet.Static;
import packet.TimeWarp;
import packet.Unit;

/**
 * The workshop: unit techs bought with energy (one per parameter, sold back for 70%), artefacts bought with
 * energy in packs, artefact slots (50 crystals for the second, 75 after), shields, items and time warps
 * bought with crystals. The avatar's techs, artefacts, warps, items and shield are pushed on entry.
 */
public class WorkshopHandler implements GameServer.Area {
    public static final int TECH_REFUND_PERCENT = 70;
    public static final int SLOT_PRICE_SECOND = 50;
    public static final int SLOT_PRICE_MORE = 75;
    public static final int TIME_WARP_PRICE = 20;
    public static final int MAX_ARTEFACT_PACK = 100;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.UnitTechActionBuy, GameServer.Access.AVATAR, this::buyTech);
        server.on(Cmd.UnitTechActionSell, GameServer.Access.AVATAR, this::sellTech);
        server.on(Cmd.ArtefactActionBuy, GameServer.Access.AVATAR, this::buyArtefacts);
        server.on(Cmd.ArtefactActionBuySlot, GameServer.Access.AVATAR, this::buyArtefactSlot);
        server.on(Cmd.ArtefactActionRemove, GameServer.Access.AVATAR, this::removeArtefact);
        server.on(Cmd.ShieldActionBuy, GameServer.Access.AVATAR, this::buyShield);
        server.on(Cmd.ItemActionBuy, GameServer.Access.AVATAR, this::buyItem);
        server.on(Cmd.TimeWarpActionBuy, GameServer.Access.AVATAR, this::buyTimeWarp);
        server.onAvatarEnter(this::sendWorkshop);
    }

    private void sendWorkshop(Session session) {
        Belongings belongings = session.avatar.belongings;
        session.send(Cmd.UnitTechUpdate, belongings.techList());
        session.send(Cmd.ArtefactUpdate, belongings.artefactList());
        session.send(Cmd.TimeWarpList, belongings.timeWarpList());
        session.send(Cmd.ItemList, belongings.itemList());
        if (belongings.shield != null) {
            session.send(Cmd.Shield, belongings.shield);
        }
    }

    private void buyTech(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        Static.StaticUnitTech tech = Lookups.unitTech(server.data, Unit.UnitTechActionBuy.parseFrom(data).getUnitTechTypeId());
        boolean sameParam = false;
        for (long owned : belongings.techs.values()) {
            Static.StaticUnitTech ownedTech = Lookups.unitTech(server.data, owned);
            if (tech != null && ownedTech != null && ownedTech.getParamType() == tech.getParamType()) sameParam = true;
        }
        if (tech == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown technology");
        } else if (avatar.level < tech.getMinLevel()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Level too low for this technology");
        } else if (sameParam) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "A technology for this parameter is already owned");
        } else if (avatar.energy < tech.getPrice()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough energy");
        } else {
            avatar.energy -= tech.getPrice();
            long id = server.state.nextId();
            belongings.techs.put(id, tech.getId());
            session.send(Cmd.UnitTechPurchased, Unit.UnitTechDto.newBuilder().setId(id).setUnitTechTypeId(tech.getId()).build());
            ProfileHandler.sendAvatar(session);
            BarrackHandler.sendUnits(server, session);
        }
    }

    private void sellTech(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        Long techTypeId = belongings.techs.remove(Unit.UnitTechActionSell.parseFrom(data).getUnitTechId());
        if (techTypeId == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Technology not found");
            return;
        }
        Static.StaticUnitTech tech = Lookups.unitTech(server.data, techTypeId);
        avatar.energy += tech == null ? 0 : tech.getPrice() * TECH_REFUND_PERCENT / 100;
        session.send(Cmd.UnitTechUpdate, belongings.techList());
        ProfileHandler.sendAvatar(session);
        BarrackHandler.sendUnits(server, session);
    }

    private void buyArtefacts(Session session, ByteString data) throws IOException {
        Artefact.ArtefactActionBuy request = Artefact.ArtefactActionBuy.parseFrom(data);
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        Static.StaticArtefactType type = Lookups.artefactType(server.data, request.getTypeId());
        int count = request.getCount();
        if (type == null || count < 1 || count > MAX_ARTEFACT_PACK) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown artefact or count");
        } else if (avatar.level < type.getMinLevel()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Level too low for this artefact");
        } else if (belongings.artefactOfType(type.getId()) == null && belongings.artefacts.size() >= avatar.availNumArtefact) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "No free artefact slot");
        } else if (avatar.energy < type.getPrice() * count) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough energy");
        } else {
            avatar.energy -= type.getPrice() * count;
            Belongings.OwnedArtefact stack = belongings.addArtefacts(server.state, avatar.availNumArtefact, type.getId(), count);
            session.send(Cmd.ArtefactPurchased, stack.toDto());
            ProfileHandler.sendAvatar(session);
        }
    }

    private void buyArtefactSlot(Session session, ByteString data) {
        Avatar avatar = session.avatar;
        int price = avatar.availNumArtefact < 2 ? SLOT_PRICE_SECOND : SLOT_PRICE_MORE;
        if (avatar.availNumArtefact >= Belongings.MAX_ARTEFACT_SLOTS) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "All artefact slots are open");
        } else if (session.account.crystals < price) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            session.account.crystals -= price;
            avatar.availNumArtefact++;
            ProfileHandler.sendPlayer(session);
            ProfileHandler.sendAvatar(session);
            session.send(Cmd.ArtefactUpdate, avatar.belongings.artefactList());
        }
    }

    private void removeArtefact(Session session, ByteString data) throws IOException {
        Belongings belongings = session.avatar.belongings;
        Belongings.OwnedArtefact artefact = belongings.artefact(Artefact.ArtefactActionRemove.parseFrom(data).getArtefactId());
        if (artefact == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Artefact not found");
            return;
        }
        belongings.artefacts.remove(artefact);
        session.send(Cmd.ArtefactUpdate, belongings.artefactList());
    }

    /** A shield lasts its type's hours; another one can be bought only when it has run out. */
    private void buyShield(Session session, ByteString data) throws IOException {
        Shield.ShieldActionBuy request = Shield.ShieldActionBuy.parseFrom(data);
        Avatar avatar = session.avatar;
        Static.StaticShieldType type = Lookups.shieldType(server.data, request.getShieldTypeId());
        long now = System.currentTimeMillis();
        if (request.getAvatarId() != 0 && request.getAvatarId() != avatar.id) {
            session.error(Errors.AVATARS_NOT_FOUND, "Avatar not found");
        } else if (type == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown shield");
        } else if (avatar.shield > now) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "A shield is already active");
        } else if (session.account.crystals < type.getPrice()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            session.account.crystals -= type.getPrice();
            avatar.shield = now + type.getTimeAction() * 3600_000L;
            avatar.belongings.shield = Shield.ShieldDto.newBuilder().setId(server.state.nextId()).setAvatarId(avatar.id)
                    .setTypeId(type.getId()).setActivationTime(now).build();
            session.send(Cmd.ShieldPurchased, avatar.belongings.shield);
            ProfileHandler.sendPlayer(session);
            ProfileHandler.sendAvatar(session);
            server.zones.sendToZone(avatar.zoneId, Cmd.ZoneEventAvatar, avatar.toDto(), session);
        }
    }

    /** An item works for its type's duration in minutes; the same item can be bought again when it ends. */
    private void buyItem(Session session, ByteString data) throws IOException {
        Items.ItemActionBuy request = Items.ItemActionBuy.parseFrom(data);
        Avatar avatar = session.avatar;
        Static.StaticItemType type = Lookups.itemType(server.data, request.getItemTypeId());
        long now = System.currentTimeMillis();
        if (request.getAvatarId() != 0 && request.getAvatarId() != avatar.id) {
            session.error(Errors.AVATARS_NOT_FOUND, "Avatar not found");
        } else if (type == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown item");
        } else if (avatar.belongings.itemActive(type.getId(), now)) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The item is still active");
        } else if (session.account.crystals < type.getPrice()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            session.account.crystals -= type.getPrice();
            Items.ItemDto item = Items.ItemDto.newBuilder().setId(server.state.nextId()).setTypeId(type.getId()).setCount(1)
                    .setEffectEndTime(now + type.getDuration() * 60_000L).build();
            avatar.belongings.items.put(type.getId(), item);
            session.send(Cmd.ItemPurchased, item);
            ProfileHandler.sendPlayer(session);
        }
    }

    /**
     * 20 crystals; from now on for the type's hours unit training of the target avatar (the buyer's own, or
     * another player's, sped up or slowed down) is scaled by the type's percentage. An online target sees it.
     */
    private void buyTimeWarp(Session session, ByteString data) throws IOException {
        TimeWarp.TimeWarpActionBuy request = TimeWarp.TimeWarpActionBuy.parseFrom(data);
        Avatar avatar = request.getAvatarId() == 0 ? session.avatar : server.state.avatar(request.getAvatarId());
        Static.StaticTimeWarpType type = Lookups.timeWarpType(server.data, request.getTimeWarpTypeId());
        if (avatar == null) {
            session.error(Errors.AVATARS_NOT_FOUND, "Avatar not found");
        } else if (type == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown time warp");
        } else if (session.account.crystals < TIME_WARP_PRICE) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            session.account.crystals -= TIME_WARP_PRICE;
            Session target = avatar == session.avatar ? session : server.online(avatar.id);
            if (target != null) {
                addTimeWarp(server, target, type.getId());
            } else {
                startTimeWarp(server, avatar, type.getId());
            }
            ProfileHandler.sendPlayer(session);
        }
    }

    private static void startTimeWarp(GameServer server, Avatar avatar, long typeId) {
        long now = System.currentTimeMillis();
        avatar.belongings.completeUnits(server.data, now);
        avatar.belongings.timeWarps.add(TimeWarp.TimeWarpDto.newBuilder().setId(server.state.nextId())
                .setActivationTime(now).setAvatarId(avatar.id).setTypeId(typeId).build());
        avatar.timeWarpTypeId = typeId;
    }

    /** Starts a time warp of the type for the avatar (also for gifts) and pushes the changes. */
    public static void addTimeWarp(GameServer server, Session session, long typeId) {
        Avatar avatar = session.avatar;
        startTimeWarp(server, avatar, typeId);
        session.send(Cmd.TimeWarpList, avatar.belongings.timeWarpList());
        ProfileHandler.sendAvatar(session);
        BarrackHandler.sendUnits(server, session);
    }
}
