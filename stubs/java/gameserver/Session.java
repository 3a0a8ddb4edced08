// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.MessageLite;

import io.netty.channel.Channel;

import packet.Base;
import packet.Transport;

/** One client connection: its logged-in account and selected avatar. */
public class Session {
    public final Channel channel;
    public Account account;
    public Avatar avatar;

    Session(Channel channel) {
        this.channel = channel;
    }

    /** Sends one packet; time is the server clock the client uses. A null message sends no data. */
    public void send(Cmd cmd, MessageLite message) {
        Transport.Packet.Builder packet = Transport.Packet.newBuilder()
                .setTime(System.currentTimeMillis())
                .setCmd(cmd.getCode());
        if (message != null) {
            packet.setData(message.toByteString());
        }
        channel.writeAndFlush(packet.build());
    }

    public void error(int code, String description) {
        send(Cmd.Error, Base.ErrorMsg.newBuilder().setCode(code).setDescription(description).build());
    }
}
