/*
 * Keeps one TCP client connection on a single-thread Netty NIO event loop and reports its state to
 * java.util.Observable observers as marker event objects. connect closes any current channel and
 * starts an asynchronous connect whose listener publishes ConnectionEvent or NotConnectedEvent.
 * send writes a Transport.Packet only while the channel is active, and otherwise publishes
 * ConnectionLostEvent. After close the group is shut down and serves no new connects.
 */
package com.garririx.net;

import com.badlogic.gdx.Gdx;
import com.google.protobuf.MessageLite;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Observable;

import packet.Transport;

public class Connection extends Observable {
    private static final String TAG = Connection.class.getSimpleName();
    private static Connection instance = null;
    /**
     * One thread runs all I/O and the connect listener, so observers hear connect results on that
     * thread, not the caller's.
     */
    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private final Bootstrap bootstrap = new Bootstrap();
    private volatile Channel channel;
    /**
     * The latest connect attempt; a success from an older attempt is compared against it and
     * discarded.
     */
    private volatile ChannelFuture pendingConnect;

    public Connection() {
        this.bootstrap.group(group);
        this.bootstrap.channel(NioSocketChannel.class);
        this.bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        this.bootstrap.option(ChannelOption.TCP_NODELAY,true);
        this.bootstrap.handler(new ClientChannelInitializer(this));
    }

    public static Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    public void close() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    public void connect(String host, int port) {
        try {
            if (channel != null) {
                channel.close().sync();
                channel = null;
            }
        } catch (InterruptedException e) {
            Gdx.app.error(Connection.TAG, "Ошибка закрытия соединения", e);
        }

        InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);

        ChannelFuture connectFuture = bootstrap.connect(inetSocketAddress);
        // Set before adding the listener, so even a future that has already completed matches it.
        pendingConnect = connectFuture;
        connectFuture.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    // Example: connect to A, then to B before A finishes; when A succeeds, B's
                    // future is pending, so A's channel is closed and no ConnectionEvent is sent.
                    if (future != pendingConnect) {
                        future.channel().close();
                        return;
                    }
                    channel = future.channel();
                    notifyObservers(new Connection.ConnectionEvent());
                    Gdx.app.log(Connection.TAG, "Connected");
                } else {
                    notifyObservers(new Connection.NotConnectedEvent());
                    Gdx.app.error(Connection.TAG, "Not Connected");
                }
            }
        });
    }

    public boolean isConnected() {
        return channel != null && channel.isActive();
    }

    @Override
    public void notifyObservers(Object arg) {
        // Observable notifies only when the changed flag is set, and super clears it, so setting
        // it here lets each call reach observers.
        setChanged();
        super.notifyObservers(arg);
    }

    public void send(Cmd command, MessageLite message) {
        if (isConnected()) {
            // Fixed header: not a ping, unencrypted, session id 1, message number 0, and the
            // current time in milliseconds; only the command code and payload vary.
            Transport.Packet.Builder packetBuilder = Transport.Packet.newBuilder();
            packetBuilder.setPing(false);
            packetBuilder.setTime((new Date()).getTime());
            packetBuilder.setCmd(command.getCode());
            packetBuilder.setEncrypted(false);
            packetBuilder.setIdsess(1);
            packetBuilder.setMsgnum(0);
            if (message != null)
                packetBuilder.setData(message.toByteString());
            channel.writeAndFlush(packetBuilder.build());
        } else {
            Gdx.app.error(Connection.TAG, "Can't send message to inactive connection");
            // Also fires before any connect has finished, since isConnected is then false.
            notifyObservers(new ConnectionLostEvent());
        }
    }

    public static class NotConnectedEvent {
    }

    public static class ConnectionEvent {
    }

    public static class ConnectionLostEvent {
    }
}
