// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import packet.Transport;

/**
 * Core of the stand-in: a netty server speaking the client's framing (4-byte length + one Transport.Packet),
 * a table from command code to handler, the sessions, and the avatar enter/leave sequence. Every command runs
 * under this object's lock, so handlers and the state need no locking of their own.
 */
public class GameServer {

    /** Answers one command; data is the request message bytes (empty when the client sent none). */
    public interface Handler {
        void handle(Session session, ByteString data) throws IOException;
    }

    /** One area of the game (login, chat, ...): registers its commands and hooks. */
    public interface Area {
        void register(GameServer server);
    }

    /** ANY: also before login; PLAYER: after login; AVATAR: with a selected avatar. */
    public enum Access { ANY, PLAYER, AVATAR }

    private static final class Route {
        final Access access;
        final Handler handler;

        Route(Access access, Handler handler) {
            this.access = access;
            this.handler = handler;
        }
    }

    public final StaticData data;
    public final State state = new State();
    public final Zones zones = new Zones(this);

    private final Map<Integer, Route> routes = new HashMap<>();
    private final List<Consumer<Session>> enterHooks = new ArrayList<>();
    private final List<Consumer<Session>> leaveHooks = new ArrayList<>();
    private final List<Consumer<Session>> enteredHooks = new ArrayList<>();
    private final List<Consumer<Session>> loginHooks = new ArrayList<>();
    private final Set<Session> sessions = new LinkedHashSet<>();
    private final Map<Long, Session> online = new HashMap<>();

    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel serverChannel;

    public GameServer() {
        this(StaticData.load());
    }

    public GameServer(StaticData data) {
        this.data = data;
        add(new AuthHandler());
        add(new LobbyHandler());
        add(new WorldHandler());
        add(new QuestHandler());
        add(new ZoneHandler());
        ChatHandler chat = new ChatHandler();
        add(chat);
        add(new ProfileHandler());
        add(new BarrackHandler());
        add(new WorkshopHandler());
        BattleHandler battles = new BattleHandler();
        add(battles);
        add(new BuildingHandler(battles));
        add(new ArenaHandler(battles));
        add(new ShopHandler());
        add(new AdminHandler());
        add(new MessageHandler());
        add(new ClanHandler(chat));
        add(new RatingHandler());
        add(new GuildTaskHandler());
        add(new ChronicleHandler());
        add(new GiftHandler());
        add(new BonusHandler());
        add(new TutorialHandler());
        add(new SettingsHandler());
        add(new RewardHandler());
        add(new TreasureHandler());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        GameServer server = new GameServer();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        log("listening on 127.0.0.1:" + server.start(port));
        server.serverChannel.closeFuture().sync();
    }

    public synchronized GameServer add(Area area) {
        area.register(this);
        return this;
    }

    public synchronized void on(Cmd cmd, Access access, Handler handler) {
        routes.put(cmd.getCode(), new Route(access, handler));
    }

    /** Runs after AvatarSelected and before ZoneData when an avatar enters the game (state pushes). */
    public synchronized void onAvatarEnter(Consumer<Session> hook) {
        enterHooks.add(hook);
    }

    /**
     * Runs after ZoneData when an avatar has entered the game: pushes only the map screen reads (it exists
     * from ZoneData on). A hook may take the avatar out of the game; the later hooks are then skipped.
     */
    public synchronized void onAvatarEntered(Consumer<Session> hook) {
        enteredHooks.add(hook);
    }

    /** Runs after a command has logged the session in to an account (login or signup). */
    public synchronized void onLogin(Consumer<Session> hook) {
        loginHooks.add(hook);
    }

    /** Runs when an avatar leaves the game (closed session, lost connection, reset). */
    public synchronized void onAvatarLeave(Consumer<Session> hook) {
        leaveHooks.add(hook);
    }

    /** Binds 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public synchronized int start(int port) throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(1);
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline()
                                .addLast(new LengthFieldPrepender(4))
                                .addLast(new LengthFieldBasedFrameDecoder(1024 * 1024, 0, 4, 0, 4))
                                .addLast(new ProtobufDecoder(Transport.Packet.getDefaultInstance()))
                                .addLast(new ProtobufEncoder())
                                .addLast(new Connection());
                    }
                });
        serverChannel = bootstrap.bind("127.0.0.1", port).sync().channel();
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    public void stop() {
        Channel channel;
        synchronized (this) {
            channel = serverChannel;
            serverChannel = null;
            for (Session session : sessions) {
                session.channel.close();
            }
        }
        if (channel != null) {
            channel.close().syncUninterruptibly();
            workers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
            boss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        }
    }

    /** The session that has this avatar selected, or null. */
    public synchronized Session online(long avatarId) {
        return online.get(avatarId);
    }

    /** Sessions with a selected avatar. */
    public synchronized List<Session> onlineSessions() {
        return new ArrayList<>(online.values());
    }

    /**
     * Puts the avatar into the game on this session: AvatarSelected, the enter hooks, ZoneData, then the
     * entered hooks. AvatarSelected carries lastLogin as it was when the avatar last left the game: the
     * client counts private messages newer than that as unread.
     */
    public synchronized void enterAvatar(Session session, Avatar avatar) {
        if (session.avatar != null) {
            leaveAvatar(session);
        }
        session.avatar = avatar;
        online.put(avatar.id, session);
        session.send(Cmd.AvatarSelected, avatar.toDto());
        for (Consumer<Session> hook : enterHooks) {
            hook.accept(session);
        }
        zones.enter(session);
        for (Consumer<Session> hook : enteredHooks) {
            if (session.avatar != avatar) {
                break;
            }
            hook.accept(session);
        }
    }

    /** Takes the session's avatar out of the game (zone, chat, ...); sends nothing to this session. */
    public synchronized void leaveAvatar(Session session) {
        if (session.avatar == null) {
            return;
        }
        for (Consumer<Session> hook : leaveHooks) {
            hook.accept(session);
        }
        zones.leave(session);
        online.remove(session.avatar.id);
        session.avatar.lastLogin = System.currentTimeMillis();
        session.avatar = null;
    }

    synchronized void dispatch(Session session, Transport.Packet packet) {
        Route route = routes.get(packet.getCmd());
        Cmd cmd = Cmd.Enums.byInt(packet.getCmd());
        if (route == null) {
            log("no handler for " + cmd + " (" + packet.getCmd() + ")");
            return;
        }
        if (route.access != Access.ANY && session.account == null) {
            session.error(Errors.NOT_AUTHENTICATED, "Not logged in");
            return;
        }
        if (route.access == Access.AVATAR && session.avatar == null) {
            session.error(Errors.SESSION_NOT_FOUND, "No avatar selected");
            return;
        }
        Account before = session.account;
        try {
            route.handler.handle(session, packet.getData());
        } catch (InvalidProtocolBufferException e) {
            log("bad payload for " + cmd + ": " + e.getMessage());
        } catch (IOException | RuntimeException e) {
            log("error in " + cmd + ": " + e);
            e.printStackTrace();
        }
        if (session.account != null && session.account != before) {
            for (Consumer<Session> hook : loginHooks) {
                hook.accept(session);
            }
        }
    }

    static void log(String text) {
        System.out.println("[gameserver] " + text);
    }

    /** One per channel: keeps that connection's session. */
    private final class Connection extends SimpleChannelInboundHandler<Transport.Packet> {
        private Session session;

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            session = new Session(ctx.channel());
            synchronized (GameServer.this) {
                sessions.add(session);
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Transport.Packet packet) {
            dispatch(session, packet);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (GameServer.this) {
                leaveAvatar(session);
                sessions.remove(session);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            log("connection error: " + cause);
            ctx.close();
        }
    }
}
