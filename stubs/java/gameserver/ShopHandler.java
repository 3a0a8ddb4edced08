// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;

import packet.Exchanger;
import packet.Payment;
import packet.Static;

/**
 * The exchanger (crystals for energy at the static positions) and the bank. Bank purchases go through the
 * store's purchase manager; the stand-in cannot verify a store receipt, so every PaymentTransaction that
 * reaches it is refused with TransactionFail and never rewarded.
 */
public class ShopHandler implements GameServer.Area {
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.ExchangeEnergyRequest, GameServer.Access.AVATAR, this::exchange);
        server.on(Cmd.PaymentTransaction, GameServer.Access.PLAYER, this::payment);
    }

    private void exchange(Session session, ByteString data) throws IOException {
        Static.StaticExchangerPosition position = Lookups.exchangerPosition(server.data,
                Exchanger.ExchangeEnergyRequest.parseFrom(data).getPositionId());
        if (position == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown exchange");
        } else if (session.account.crystals < position.getCrystals()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            session.account.crystals -= position.getCrystals();
            // The row's energy with its level bonus of 5% per level above the first, as the exchanger shows it.
            session.avatar.energy += position.getEnergy() + position.getEnergy() * 5 * (session.avatar.level - 1) / 100;
            session.send(Cmd.ExchangeEnergyResult, null);
            ProfileHandler.sendPlayer(session);
            ProfileHandler.sendAvatar(session);
        }
    }

    private void payment(Session session, ByteString data) throws IOException {
        Payment.TransactionDto transaction = Payment.TransactionDto.parseFrom(data);
        GameServer.log("payment " + transaction.getOrderId() + " from " + transaction.getStoreName() + " not verified");
        session.error(Errors.TRANSACTION_FAIL, "The payment could not be verified");
    }
}
