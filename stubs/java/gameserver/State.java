// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import packet.Punishment;
import packet.Zone;

/** Everything the stand-in remembers, in memory for as long as it runs. */
public class State {
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Long, Avatar> avatars = new HashMap<>();
    private long lastId;

    /** Factions whose home planet is occupied. */
    public final Set<Long> occupiedFactions = new HashSet<>();
    /** Home planets whose gates are open for invasion. */
    public final Set<Long> openGatePlanets = new HashSet<>();
    /** Building id -> id of the avatar holding it (mines, gates). */
    public final Map<Long, Long> buildingOccupants = new HashMap<>();
    /** Zone id -> battle flags shown in that zone. */
    public final Map<Long, List<Zone.BattleMarkDto>> battleMarks = new HashMap<>();

    /** Clans by id, in order of foundation. */
    public final Map<Long, ClanRecord> clans = new LinkedHashMap<>();
    /** Punishments given by admins, in order of issue. */
    public final List<Punishment.PunishmentDto> punishments = new ArrayList<>();

    /** A fresh id, unique among all ids the stand-in hands out. */
    public long nextId() {
        return ++lastId;
    }

    public Account account(String key) {
        return accounts.get(key);
    }

    public Account createAccount(String key) {
        Account account = new Account(nextId(), key);
        accounts.put(key, account);
        return account;
    }

    /** Every account. */
    public Collection<Account> accounts() {
        return accounts.values();
    }

    /** Every avatar of every account. */
    public Collection<Avatar> avatars() {
        return avatars.values();
    }

    public Avatar avatar(long id) {
        return avatars.get(id);
    }

    /** Case-insensitive, as names must be unique that way. */
    public Avatar avatarByName(String name) {
        for (Avatar avatar : avatars.values()) {
            if (avatar.name.equalsIgnoreCase(name)) {
                return avatar;
            }
        }
        return null;
    }

    public Avatar createAvatar(Account account, String name) {
        Avatar avatar = new Avatar(nextId(), account.id);
        avatar.name = name;
        avatars.put(avatar.id, avatar);
        account.avatars.add(avatar);
        return avatar;
    }

    public void removeAvatar(Account account, Avatar avatar) {
        avatars.remove(avatar.id);
        account.avatars.remove(avatar);
    }

    public List<Zone.BattleMarkDto> battlesIn(long zoneId) {
        return battleMarks.getOrDefault(zoneId, new ArrayList<>());
    }
}
