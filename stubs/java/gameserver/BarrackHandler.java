// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;

import packet.Static;
import packet.Tutorial;
import packet.Unit;

/**
 * The barrack: train units one after another (3 slots), buy a full army at once (20 crystals, free in the
 * army tutorial, where it is the tutorial's step "buy_army"), expel a unit on the home planet, spend upgrade
 * points on unit stats and reset them (125 crystals). A unit that finishes training is pushed with UpdateUnits
 * (is_new set).
 */
public class BarrackHandler implements GameServer.Area {
    public static final int BUY_UNITS_PRICE = 20;
    public static final int RESET_UPGRADES_PRICE = 125;
    public static final int MAX_UPGRADES_PER_STAT = 5;
    /** From this level on only one unit of each type may be kept. */
    public static final int ONE_PER_TYPE_LEVEL = 5;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.CreateUnit, GameServer.Access.AVATAR, this::createUnit);
        server.on(Cmd.RemoveUnit, GameServer.Access.AVATAR, this::removeUnit);
        server.on(Cmd.BuyUnits, GameServer.Access.AVATAR, this::buyUnits);
        server.on(Cmd.UnitActionUpgrade, GameServer.Access.AVATAR, this::upgrade);
        server.on(Cmd.UnitActionRemoveUpgrades, GameServer.Access.AVATAR, this::removeUpgrades);
        server.onAvatarEnter(session -> {
            sendUnits(server, session);
            session.send(Cmd.UnitUpgradeList, session.avatar.belongings.upgradeList());
        });
    }

    /**
     * Brings the army up to date (finished training), sends UpdateUnits and arms the timer for the next
     * unit in training. Other areas call this after changing units or their stats.
     */
    public static void sendUnits(GameServer server, Session session) {
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        long next = belongings.completeUnits(server.data, System.currentTimeMillis());
        avatar.numUnits = belongings.createdUnits();
        session.send(Cmd.UpdateUnits, belongings.unitList(server.data));
        armTimer(server, session, avatar, next);
    }

    private static void armTimer(GameServer server, Session session, Avatar avatar, long next) {
        Belongings belongings = avatar.belongings;
        if (next == 0 || next == belongings.unitTimerAt) {
            return;
        }
        belongings.unitTimerAt = next;
        Timers.schedule(server, next - System.currentTimeMillis() + 20, () -> {
            if (belongings.unitTimerAt != next) {
                return;
            }
            belongings.unitTimerAt = 0;
            if (session.avatar != avatar) {
                return;
            }
            int before = belongings.createdUnits();
            long again = belongings.completeUnits(server.data, System.currentTimeMillis());
            if (belongings.createdUnits() != before) {
                avatar.numUnits = belongings.createdUnits();
                session.send(Cmd.UpdateUnits, belongings.unitList(server.data));
                ProfileHandler.sendAvatar(session);
            }
            armTimer(server, session, avatar, again);
        });
    }

    /** Per-type cap: 1 from level 5 on, else the type's limit. */
    private static int typeCap(Avatar avatar, Static.StaticUnitType type) {
        return avatar.level >= ONE_PER_TYPE_LEVEL ? 1 : type.getLimit();
    }

    private void createUnit(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        Static.StaticUnitType type = Lookups.unitType(server.data, Unit.CreateUnit.parseFrom(data).getUnitTypeId());
        if (type == null) {
            session.error(Errors.UNIT_CREATE_FAIL, "Unknown unit type");
        } else if (avatar.level < type.getMinLevel()) {
            session.error(Errors.UNIT_CREATE_FAIL, "Level too low for this unit");
        } else if (belongings.units.size() >= Belongings.MAX_UNITS) {
            session.error(Errors.UNIT_CREATE_FAIL, "No free unit slot");
        } else if (belongings.unitsOfType(type.getId()) >= typeCap(avatar, type)) {
            session.error(Errors.UNIT_CREATE_FAIL, "No more units of this type");
        } else {
            long now = System.currentTimeMillis();
            belongings.completeUnits(server.data, now);
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(server.state.nextId(), type.getId(), belongings.freeSlot());
            unit.startTime = belongings.queueStart(server.data, now);
            unit.createTime = now;
            belongings.units.add(unit);
            sendUnits(server, session);
        }
    }

    /** Units are expelled only on the own home planet. */
    private void removeUnit(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Belongings.ArmyUnit unit = avatar.belongings.unit(Unit.RemoveUnit.parseFrom(data).getUnitId());
        Static.StaticFaction faction = server.data.faction(avatar.fractionId);
        if (unit == null) {
            session.error(Errors.UNIT_CREATE_FAIL, "Unit not found");
        } else if (faction == null || avatar.planetId != faction.getHomePlanetId()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Units can be expelled only on the home planet");
        } else {
            avatar.belongings.units.remove(unit);
            sendUnits(server, session);
            ProfileHandler.sendAvatar(session);
        }
    }

    private boolean inArmyTutorial(Avatar avatar) {
        for (Tutorial.AvatarTutorialDto tutorial : avatar.tutorials) {
            Static.StaticTutorial type = Lookups.tutorial(server.data, tutorial.getTutorialId());
            if (!tutorial.getCompleted() && type != null && type.getCode().equals("army")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every unit in training and fills the empty slots with ready units, each time of the
     * allowed type the avatar has fewest of.
     */
    private void buyUnits(Session session, ByteString data) {
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        long now = System.currentTimeMillis();
        belongings.completeUnits(server.data, now);
        boolean free = inArmyTutorial(avatar);
        if (belongings.createdUnits() >= Belongings.MAX_UNITS) {
            session.error(Errors.UNIT_CREATE_FAIL, "The army is complete");
            return;
        }
        if (!free && session.account.crystals < BUY_UNITS_PRICE) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
            return;
        }
        for (Belongings.ArmyUnit unit : belongings.units) {
            if (!unit.created) {
                unit.created = true;
                unit.isNew = true;
                unit.startTime = Math.min(unit.startTime, now);
            }
        }
        int slot;
        while ((slot = belongings.freeSlot()) != 0) {
            Static.StaticUnitType best = null;
            for (Static.StaticUnitType type : server.data.content.getUnitTypesList()) {
                int count = belongings.unitsOfType(type.getId());
                if (avatar.level >= type.getMinLevel() && count < typeCap(avatar, type)
                        && (best == null || count < belongings.unitsOfType(best.getId()))) {
                    best = type;
                }
            }
            if (best == null) {
                break;
            }
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(server.state.nextId(), best.getId(), slot);
            unit.startTime = now - best.getTimeout() * 1000L;
            unit.createTime = now;
            unit.created = true;
            unit.isNew = true;
            belongings.units.add(unit);
        }
        if (!free) {
            session.account.crystals -= BUY_UNITS_PRICE;
            ProfileHandler.sendPlayer(session);
        } else {
            TutorialHandler.reach(server, session, "army", "buy_army");
        }
        sendUnits(server, session);
        ProfileHandler.sendAvatar(session);
    }

    /**
     * One point on one stat of a unit type, at most 5 per stat. Without a reset, a stat takes one point per
     * avatar level; after a reset up to level - (min level - 1, at least 1) points per stat.
     */
    private void upgrade(Session session, ByteString data) throws IOException {
        Unit.UnitActionUpgrade request = Unit.UnitActionUpgrade.parseFrom(data);
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        Static.StaticUnitType type = Lookups.unitType(server.data, request.getUnitTypeId());
        int stat = request.getDamage() == 1 ? 0 : request.getArmor() == 1 ? 1 : request.getHealth() == 1 ? 2 : -1;
        int chosen = request.getDamage() + request.getArmor() + request.getHealth();
        if (type == null || stat < 0 || chosen != 1) {
            session.error(Errors.UNIT_UPGRADE_FAIL, "Choose one stat of a known unit type");
            return;
        }
        int sum = belongings.upgradeSum(type.getId(), stat);
        Belongings.Upgrade current = belongings.upgrade(type.getId(), avatar.level);
        int currentValue = current == null ? 0 : stat == 0 ? current.damage : stat == 1 ? current.armor : current.health;
        int minLevelToUpgrade = type.getMinLevel() > 0 ? type.getMinLevel() - 1 : 0;
        int allowedAfterReset = avatar.level - (minLevelToUpgrade > 0 ? minLevelToUpgrade : 1);
        if (avatar.upgradePoints <= 0) {
            session.error(Errors.UNIT_UPGRADE_FAIL, "No upgrade points");
        } else if (avatar.level < type.getMinLevel()) {
            session.error(Errors.UNIT_UPGRADE_FAIL, "Level too low for this unit");
        } else if (sum >= MAX_UPGRADES_PER_STAT) {
            session.error(Errors.UNIT_UPGRADE_FAIL, "The stat is fully upgraded");
        } else if (avatar.pointsReset ? sum >= allowedAfterReset : currentValue != 0) {
            session.error(Errors.UNIT_UPGRADE_FAIL, "The stat was already upgraded at this level");
        } else {
            if (current == null) {
                current = new Belongings.Upgrade(server.state.nextId(), type.getId(), avatar.level);
                belongings.upgrades.add(current);
            }
            if (stat == 0) current.damage++;
            else if (stat == 1) current.armor++;
            else current.health++;
            avatar.upgradePoints--;
            session.send(Cmd.UnitUpgradeList, belongings.upgradeList());
            ProfileHandler.sendAvatar(session);
            sendUnits(server, session);
        }
    }

    /** Gives back every spent point; afterwards points per stat are limited by level, not per level. */
    private void removeUpgrades(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Belongings belongings = avatar.belongings;
        long avatarId = Unit.UnitActionRemoveUpgrades.parseFrom(data).getAvatarId();
        if (avatarId != 0 && avatarId != avatar.id) {
            session.error(Errors.AVATARS_NOT_FOUND, "Avatar not found");
            return;
        }
        if (session.account.crystals < RESET_UPGRADES_PRICE) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
            return;
        }
        int spent = 0;
        for (Belongings.Upgrade upgrade : belongings.upgrades) {
            spent += upgrade.damage + upgrade.armor + upgrade.health;
        }
        if (spent == 0) {
            session.error(Errors.UNIT_UPGRADE_FAIL, "No upgrades to reset");
            return;
        }
        session.account.crystals -= RESET_UPGRADES_PRICE;
        belongings.upgrades.clear();
        avatar.upgradePoints += spent;
        avatar.pointsReset = true;
        session.send(Cmd.UnitUpgradesRemoved, null);
        session.send(Cmd.UnitUpgradeList, belongings.upgradeList());
        ProfileHandler.sendPlayer(session);
        ProfileHandler.sendAvatar(session);
        sendUnits(server, session);
    }
}
