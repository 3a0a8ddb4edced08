/*
 * Runs a local Netty server that uses the same framing as the client, a 4-byte length prefix
 * around a protobuf Transport.Packet, and drives Connection against it. Every notification from
 * Connection's observers goes onto a shared queue. The server pushes decoded packets and accepted
 * channels onto their own queues, so a test can check what was sent and can write back or close
 * the server side. Every wait is bounded to five seconds.
 */
package com.garririx.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.protobuf.ByteString;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import packet.Avatars;
import packet.Transport;

public class ConnectionTest {

    /**
     * A one-thread event loop for the test server, shut down in tearDown.
     */
    private final NioEventLoopGroup serverGroup = new NioEventLoopGroup(1);
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<Transport.Packet> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Channel> accepted = new LinkedBlockingQueue<>();
    /**
     * Saved when the test object is built, because each test installs a mock Application; tearDown
     * puts it back.
     */
    private final Application previousApp = Gdx.app;
    private Connection connection;

    @After
    public void tearDown() {
        if (connection != null) connection.close();
        serverGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        Gdx.app = previousApp;
    }

    private int startServer() throws Exception {
        // Binding to port 0 lets the OS choose a free port, and the method returns it.
        Channel server = new ServerBootstrap().group(serverGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        // Recorded so the test can answer from the server side and later close it.
                        accepted.add(ch);
                        // The decoder allows frames up to 1 MiB and reads a 4-byte length at
                        // offset 0. It strips those 4 bytes, so ProtobufDecoder sees only the
                        // message body.
                        ch.pipeline().addLast(new LengthFieldPrepender(4),
                                new LengthFieldBasedFrameDecoder(1024 * 1024, 0, 4, 0, 4),
                                new ProtobufDecoder(Transport.Packet.getDefaultInstance()),
                                new ProtobufEncoder(),
                                new SimpleChannelInboundHandler<Transport.Packet>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, Transport.Packet msg) {
                                        received.add(msg);
                                    }
                                });
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    private Object nextEvent() throws InterruptedException {
        // poll returns null after 5 s, and the assertion turns a hang into a test failure.
        Object event = events.poll(5, TimeUnit.SECONDS);
        assertTrue("no event", event != null);
        return event;
    }

    @Test
    public void packetsTravelBothWaysAndADroppedLinkIsReported() throws Exception {
        Gdx.app = mock(Application.class);
        int port = startServer();
        connection = new Connection();
        connection.addObserver((o, arg) -> events.add(arg));

        connection.connect("127.0.0.1", port);
        // The first notification after a successful connect is a ConnectionEvent.
        assertTrue(nextEvent() instanceof Connection.ConnectionEvent);
        assertTrue(connection.isConnected());

        Avatars.SelectAvatar select = Avatars.SelectAvatar.newBuilder().setId(42).build();
        connection.send(Cmd.SelectAvatar, select);
        Transport.Packet sent = received.poll(5, TimeUnit.SECONDS);
        assertEquals(Cmd.SelectAvatar.getCode(), sent.getCmd());
        // The packet's data holds the serialized message, and parsing it back gives id 42.
        assertEquals(42, Avatars.SelectAvatar.parseFrom(sent.getData()).getId());

        connection.send(Cmd.Ping, null);
        Transport.Packet ping = received.poll(5, TimeUnit.SECONDS);
        assertEquals(Cmd.Ping.getCode(), ping.getCmd());
        // Sending null produces a packet with no data field at all.
        assertFalse(ping.hasData());

        Channel serverSide = accepted.poll(5, TimeUnit.SECONDS);
        Transport.Packet answer = Transport.Packet.newBuilder().setCmd(Cmd.LoginResp.getCode())
                .setTime(1234L).setData(ByteString.copyFromUtf8("x")).build();
        serverSide.writeAndFlush(answer);
        // An incoming packet reaches observers as the Packet itself, equal field for field.
        assertEquals(answer, nextEvent());

        serverSide.close().sync();
        // The test polls for up to 5 s until the client notices the closed link.
        long deadline = System.currentTimeMillis() + 5000;
        while (connection.isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        // A send on the dropped link is reported as ConnectionLostEvent and never reaches the
        // server.
        connection.send(Cmd.Ping, null);
        assertTrue(nextEvent() instanceof Connection.ConnectionLostEvent);
        assertTrue(received.isEmpty());
    }

    @Test
    public void refusedConnectIsReported() throws Exception {
        Gdx.app = mock(Application.class);
        int port;
        // The socket takes a free loopback port and is closed by try-with-resources, so nothing
        // listens there and the connect is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        connection = new Connection();
        connection.addObserver((o, arg) -> events.add(arg));

        connection.connect("127.0.0.1", port);
        // A refused connect is reported as NotConnectedEvent and leaves isConnected false.
        assertTrue(nextEvent() instanceof Connection.NotConnectedEvent);
        assertFalse(connection.isConnected());
    }
}
