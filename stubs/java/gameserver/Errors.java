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

    private Errors() {
    }
}
