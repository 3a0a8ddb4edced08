// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.regex.Pattern;

import packet.Player;

/**
 * Settings of the main menu the server keeps: the account's e-mail (empty clears it; one e-mail per
 * account). The push token for personal notifications is kept by AuthHandler, the avatar name by
 * ProfileHandler.
 */
public class SettingsHandler implements GameServer.Area {
    public static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    public static final int MAX_EMAIL = 254;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.ChangeEmail, GameServer.Access.PLAYER, this::changeEmail);
    }

    private void changeEmail(Session session, ByteString data) throws IOException {
        String email = Player.UpdateEmail.parseFrom(data).getEmail().trim();
        if (!email.isEmpty() && (email.length() > MAX_EMAIL || !EMAIL.matcher(email).matches())) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Invalid e-mail");
            return;
        }
        for (Account account : server.state.accounts()) {
            if (account != session.account && !email.isEmpty() && account.email.equalsIgnoreCase(email)) {
                session.error(Errors.PLAYER_UPDATE_EMAIL_FAIL, "The e-mail is used by another account");
                return;
            }
        }
        session.account.email = email;
        session.send(Cmd.PlayerUpdate, session.account.toDto());
    }
}
