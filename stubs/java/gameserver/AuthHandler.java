// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;

import packet.Auth;
import packet.Player;

/**
 * Ping, login, signup and the push token. An account is found by provider and user id; the stand-in cannot
 * ask VK or Google about the key, so it only requires id and key to be non-empty.
 */
public class AuthHandler implements GameServer.Area {
    public static final int START_CRYSTALS = 100;
    public static final int START_AVATAR_SLOTS = 2;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.Ping, GameServer.Access.ANY, (session, data) -> session.send(Cmd.Pong, null));
        server.on(Cmd.LoginGoogle, GameServer.Access.ANY, this::loginGoogle);
        server.on(Cmd.LoginVk, GameServer.Access.ANY, this::loginVk);
        server.on(Cmd.LoginVkId, GameServer.Access.ANY, this::loginVk);
        server.on(Cmd.SignupGoogle, GameServer.Access.ANY, this::signupGoogle);
        server.on(Cmd.SignupVk, GameServer.Access.ANY, this::signupVk);
        server.on(Cmd.SignupVkId, GameServer.Access.ANY, this::signupVk);
        server.on(Cmd.PlayerUpdateToken, GameServer.Access.ANY, this::updateToken);
    }

    private void loginGoogle(Session session, ByteString data) throws IOException {
        Auth.Login request = Auth.Login.parseFrom(data);
        login(session, "google", request.getUsername(), request.getPassword(), false);
    }

    /** VK and VK ID share the VK user id, so both find the same account. */
    private void loginVk(Session session, ByteString data) throws IOException {
        Auth.LoginVk request = Auth.LoginVk.parseFrom(data);
        login(session, "vk", request.getVkUid(), request.getVkKey(), false);
    }

    private void signupGoogle(Session session, ByteString data) throws IOException {
        Auth.Signup request = Auth.Signup.parseFrom(data);
        login(session, "google", request.getUsername(), request.getPassword(), true);
    }

    private void signupVk(Session session, ByteString data) throws IOException {
        Auth.SignupVk request = Auth.SignupVk.parseFrom(data);
        login(session, "vk", request.getVkUid(), request.getVkKey(), true);
    }

    private void login(Session session, String provider, String uid, String key, boolean signup) {
        if (uid.isEmpty() || key.isEmpty()) {
            session.error(Errors.PLAYER_TOKEN_NOT_VALID, "Invalid credentials");
            return;
        }
        Account account = server.state.account(provider + ":" + uid);
        if (account == null && !signup) {
            session.error(Errors.PLAYER_NOT_FOUND, "Player not found");
            return;
        }
        if (account == null) {
            account = server.state.createAccount(provider + ":" + uid);
            account.crystals = START_CRYSTALS;
            account.availNumAvatars = START_AVATAR_SLOTS;
        }
        server.leaveAvatar(session);
        session.account = account;
        session.send(signup ? Cmd.SignupResp : Cmd.LoginResp, account.toDto());
    }

    /** Stored for push notifications; "" turns them off. Ignored before login. */
    private void updateToken(Session session, ByteString data) throws IOException {
        if (session.account != null) {
            session.account.pushToken = Player.UpdateToken.parseFrom(data).getToken();
        }
    }
}
