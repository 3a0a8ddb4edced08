package com.garririx.jobs;

import static org.junit.Assert.fail;

import com.garririx.net.Cmd;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import gameserver.Account;
import gameserver.Avatar;
import packet.Auth;
import packet.Avatars;
import packet.Transport;

/**
 * Another player in the game beside the one the harness runs: a second connection to the server stand-in (a
 * plain socket with the client's framing, 4-byte length + Transport.Packet), signed in to the avatar's account
 * with the avatar selected. It sends commands as that player's client would and keeps what the server sends it.
 */
final class OtherPlayer implements AutoCloseable {
    interface Parser<T> {
        T parse(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException;
    }

    private final Socket socket;
    private final DataOutputStream out;
    private final BlockingQueue<Transport.Packet> received = new LinkedBlockingQueue<>();

    /** Signs in to the account of the avatar (made by the test on the server) and enters the game with it. */
    OtherPlayer(GameHarness h, Avatar avatar) throws IOException {
        String key = h.onServer(() -> h.server.state.accounts().stream()
                .filter(a -> a.id == avatar.accountId).findFirst().map((Account a) -> a.key).get());
        socket = new Socket("127.0.0.1", Integer.getInteger("teleports.server.port"));
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    received.add(Transport.Packet.parseFrom(frame));
                }
            } catch (IOException e) {
                // closed
            }
        }, "other player " + avatar.name);
        reader.setDaemon(true);
        reader.start();
        send(Cmd.LoginGoogle, Auth.Login.newBuilder().setUsername(key.substring(key.indexOf(':') + 1))
                .setPassword("token").build());
        send(Cmd.SelectAvatar, Avatars.SelectAvatar.newBuilder().setId(avatar.id).build());
        h.until(avatar.name + " in the game", () -> h.server.online(avatar.id) != null);
    }

    void send(Cmd cmd, MessageLite message) {
        byte[] packet = Transport.Packet.newBuilder().setCmd(cmd.getCode()).setTime(System.currentTimeMillis())
                .setData(message.toByteString()).build().toByteArray();
        try {
            synchronized (out) {
                out.writeInt(packet.length);
                out.write(packet);
                out.flush();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The next packet of this command the player receives (others before it are skipped), parsed. */
    <T> T next(Cmd cmd, Parser<T> parser) {
        long end = System.currentTimeMillis() + GameHarness.TIMEOUT_MS;
        try {
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                Transport.Packet packet = received.poll(left, TimeUnit.MILLISECONDS);
                if (packet != null && packet.getCmd() == cmd.getCode()) {
                    return parser.parse(packet.getData());
                }
            }
        } catch (InterruptedException | InvalidProtocolBufferException e) {
            throw new AssertionError(e);
        }
        fail("the other player got no " + cmd);
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
