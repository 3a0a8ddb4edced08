// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

/** Error codes the stand-in sends; the values are those of the client's ErrorMessage. */
public final class Errors {
    /** Command needs a selected avatar. */
    public static final int SESSION_NOT_FOUND = 5;
    /** Command needs a login; also: no access to a chat. */
    public static final int NOT_AUTHENTICATED = 101;
    /** Unknown account: the client signs up. */
    public static final int PLAYER_NOT_FOUND = 110;
    /** Empty account id or key: the client goes back to the login screen. */
    public static final int PLAYER_TOKEN_NOT_VALID = 111;
    /** Not enough crystals, no more slots. */
    public static final int PLAYER_UPDATE_FAIL = 120;
    /** No free slot, invalid or taken name, unknown faction. */
    public static final int AVATAR_CREATE_FAIL = 121;
    /** The avatar does not exist or is not the player's. */
    public static final int AVATARS_NOT_FOUND = 122;
    /** The avatar is in the game on another connection. */
    public static final int AVATAR_DOUBLE_AUTHORIZATION = 123;
    /** A unit cannot be trained (slots, per-type cap, level); hidden by the client. */
    public static final int UNIT_CREATE_FAIL = 150;
    /** A unit stat cannot be upgraded; hidden by the client. */
    public static final int UNIT_UPGRADE_FAIL = 152;
    /** The target cannot be attacked (not here, same faction, no army). */
    public static final int AVATAR_ATTACK_FAIL = 180;
    /** The level gap to the target is too large. */
    public static final int AVATAR_ATTACK_LEVEL_FAIL = 181;
    /** The target is protected (shield); the map shows the guardian window. */
    public static final int AVATAR_ATTACK_GUARDIANSHIP_FAIL = 182;
    /** The target is already in a battle. */
    public static final int AVATAR_ATTACK_LOCK_FAIL = 188;
    /** The battle to join is over or unknown. */
    public static final int BATTLE_JOIN_FAIL = 189;
    /** The attacker is already in a battle. */
    public static final int AVATAR_ATTACK_MA_FAIL = 192;
    /** No created units for a battle or a trip; the map shows the need-units window. */
    public static final int GATE_NEED_UNITS_FAIL = 243;
    /** The gate is blocked for the avatar or the invasion timeout has not passed. */
    public static final int GATE_TIMEOUT_FAIL = 244;
    /** A payment could not be verified; hidden by the client. */
    public static final int TRANSACTION_FAIL = 306;
    /** The arena search cannot start; the arena window shows its army warning. */
    public static final int START_ARENA_FAIL = 410;
    /** A private message with empty text. */
    public static final int EMPTY_MESSAGE = 100;
    /** The e-mail is used by another account; the main menu shows its own warning (hidden otherwise). */
    public static final int PLAYER_UPDATE_EMAIL_FAIL = 129;
    /** A clan cannot be founded (level, tag, name, price, crystals, already in a clan, tag or name taken). */
    public static final int CLAN_CREATE_FAIL = 310;
    /** An invitation cannot be sent (no such player, other faction, in a clan, not the master); hidden. */
    public static final int CLAN_INVITE_FAIL = 311;
    /** Other clan actions of a master or member (exclude, leave, slogan, not in a clan / not the master). */
    public static final int CLAN_FAIL = 312;
    /** An application cannot be sent (no such clan, other faction, already in a clan); hidden. */
    public static final int CLAN_APPLICATION_FAIL = 313;
    /** An invitation cannot be accepted (gone, already in a clan, not enough energy); hidden. */
    public static final int CLAN_JOIN_FAIL = 315;
    /** An application cannot be accepted (gone, applicant in a clan, applicant lacks energy); hidden. */
    public static final int CLAN_TAKE_FAIL = 318;
    /** No clan with that tag; hidden, the clan list window shows its own warning. */
    public static final int CLAN_SEARCH_FAIL = 320;
    /** A private message cannot be sent (no such player, type not allowed). */
    public static final int MESSAGE_FAIL = 330;
    /** A quest command does not fit the quest (unknown, not over, no reward). */
    public static final int QUEST_FAIL = 340;
    /** A gift cannot be taken (unknown or already taken). */
    public static final int GIFT_FAIL = 350;
    /** A tutorial step cannot be saved (unknown tutorial or step, step goes back). */
    public static final int TUTORIAL_FAIL = 360;
    /** An admin command failed (not an admin, no such player, bad data, not the issuer). */
    public static final int ADMIN_FAIL = 370;

    private Errors() {
    }
}
