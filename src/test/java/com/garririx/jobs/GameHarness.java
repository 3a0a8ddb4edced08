package com.garririx.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.garririx.Teleports;
import com.garririx.android.AndroidView;
import com.garririx.domain.Credentials;
import com.garririx.domain.Model;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.android.PushServiceImpl;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.messages.MessageListener;
import com.garririx.platform.ApplicationContext;
import com.garririx.platform.LoginManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import desktopstubs.LocalLoginManager;
import desktopstubs.UnpaidPurchaseManager;
import gameserver.Account;
import gameserver.AuthHandler;
import gameserver.Avatar;
import gameserver.GameServer;
import gameserver.LobbyHandler;
import packet.Static;

/**
 * Runs the real game for job tests: {@link Teleports} with its screens, windows and Model on libGDX's headless
 * backend (a mocked GL that compiles every shader, a 1024x576 screen, application type Desktop, the assets from the
 * class path, preferences in a temp dir), against the server stand-in {@link GameServer} on a free loopback port to
 * which teleports.server.host/port point the client. All runs on the test's thread: a frame runs what was posted
 * (server packets reach the Model that way), then Teleports.render().
 * <pre>
 * static GameHarness h;   &#64;BeforeClass h = GameHarness.start();   &#64;AfterClass h.stop();
 * h.launch(null | uid)        start as the desktop launcher does: a first-time user (login screen) or a remembered account
 * h.toMenu(account -&gt; ...)   the main menu of a new server account (changed by the lambda), windows closed
 * h.toMap("Name", "osion")    the map of a new character of that faction (no tutorial), windows closed
 * h.until("what", () -&gt; ..)  run frames until the condition holds (fails after TIMEOUT_MS); h.screen(X.class); h.sync()
 * h.find / findAll / await(Type.class, pred), h.label("text"), h.lang("bundle.key")   what the screen shows
 * h.click(actor), h.clickText("text"), h.tap(x, y), h.type("text"), h.key(Input.Keys.ESCAPE)   input as a user gives it
 * h.tapInView(actor, x, y), h.inView(actor, x, y)   a tap on / the screen pixel of a point of the actor a player sees
 * h.server, h.account(), h.avatar(), h.onServer(() -&gt; ..)   the stand-in's state (read under its lock)
 * </pre>
 * A launch replaces the previous game as an app restart would, but keeps the loaded assets and the connection object,
 * which are process-wide singletons of the game.
 */
public final class GameHarness {

    public static final int WIDTH = 1024;
    public static final int HEIGHT = 576;
    public static final long TIMEOUT_MS = 15000;

    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    public final GameServer server = new GameServer();
    public Teleports game;
    public Credentials credentials;
    public String uid;

    private final App app;
    private final Object[] saved = { Gdx.app, Gdx.graphics, Gdx.input, Gdx.gl, Gdx.gl20 };

    private GameHarness() throws Exception {
        int port = server.start(0);
        System.setProperty("teleports.server.host", "127.0.0.1");
        System.setProperty("teleports.server.port", String.valueOf(port));
        app = new App(java.nio.file.Files.createTempDirectory("teleports-prefs").toFile());
        GL20 gl = mockGl();
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = new ScreenGraphics(gl);
        Gdx.input = new ScreenInput();
    }

    public static GameHarness start() throws Exception {
        return new GameHarness();
    }

    /** A local account uid not yet known to the server. */
    public static String newUid() {
        return "player" + ACCOUNTS.incrementAndGet();
    }

    /**
     * Starts the game as the desktop launcher does. uid null: a first-time user (login screen, signs in under a new
     * uid); otherwise that local account is remembered (signed in before the start).
     */
    public void launch(String uid) {
        if (game != null) {
            closeGame();
        }
        this.uid = uid == null ? newUid() : uid;
        System.setProperty("teleports.account.uid", this.uid);
        System.setProperty("teleports.account.token", "token-" + this.uid);
        credentials = new Credentials();
        final AndroidView view = new AndroidView(WIDTH, HEIGHT);
        ApplicationContext context = new ApplicationContext(credentials, view);
        context.setPurchaseManager(new UnpaidPurchaseManager());
        LocalLoginManager loginManager = new LocalLoginManager(credentials);
        context.setLoginManager(loginManager);
        context.setPushService(new PushServiceImpl());
        if (uid != null) {
            loginManager.signIn(LoginManager.ServiceType.GOOGLE);
        }
        game = new Teleports(context) {
            public void resize(int width, int height) {
                super.resize(width, height);
                view.onSizeChange(width, height);
            }
        };
        app.game = game;
        game.create();
        game.resize(WIDTH, HEIGHT);
        frame();
    }

    /** The main menu of a new account (it signs up on the way). */
    public MainMenuScreen toMenu() {
        return toMenu(account -> { });
    }

    /** The main menu of an account made on the server with the start values and then changed by setup. */
    public MainMenuScreen toMenu(Consumer<Account> setup) {
        String uid = newUid();
        synchronized (server) {
            Account account = server.state.createAccount("google:" + uid);
            account.crystals = AuthHandler.START_CRYSTALS;
            account.availNumAvatars = AuthHandler.START_AVATAR_SLOTS;
            setup.accept(account);
        }
        launch(uid);
        MainMenuScreen menu = screen(MainMenuScreen.class);
        sync();
        closeWindows();
        return menu;
    }

    /** A character as the server makes one (home planet, its first zone, start tile), without tutorials or start army. */
    public Avatar addAvatar(Account account, String name, String factionCode) {
        synchronized (server) {
            Avatar avatar = server.state.createAvatar(account, name);
            for (Static.StaticFaction f : server.data.content.getFactionsList()) {
                if (f.getCode().equals(factionCode)) {
                    avatar.fractionId = f.getId();
                    avatar.planetId = f.getHomePlanetId();
                }
            }
            avatar.zoneId = server.data.zonesOfPlanet(avatar.planetId).get(0).getId();
            avatar.position = LobbyHandler.START_POSITION;
            avatar.energy = LobbyHandler.START_ENERGY;
            avatar.availNumArtefact = LobbyHandler.START_ARTEFACT_SLOTS;
            avatar.created = System.currentTimeMillis();
            return avatar;
        }
    }

    /** The map of a new character (see addAvatar), entered from the main menu, with the first notices closed. */
    public MapScreen toMap(String name, String factionCode) {
        toMenu(account -> addAvatar(account, name, factionCode));
        click(await(AvatarSlot.class, s -> s.getAvatar().name.equals(name)));
        MapScreen map = screen(MapScreen.class);
        sync();
        closeWindows();
        return map;
    }

    /** As toMap(name, faction), with the character changed on the server by setup first (zone, level, army...). */
    public MapScreen toMap(String name, String factionCode, Consumer<Avatar> setup) {
        return toMap(name, factionCode, (account, avatar) -> setup.accept(avatar));
    }

    /** As toMap(name, faction), with the account and character changed on the server by setup first (zone, level...). */
    public MapScreen toMap(String name, String factionCode, java.util.function.BiConsumer<Account, Avatar> setup) {
        toMenu(account -> setup.accept(account, addAvatar(account, name, factionCode)));
        click(await(AvatarSlot.class, s -> s.getAvatar().name.equals(name)));
        MapScreen map = screen(MapScreen.class);
        sync();
        closeWindows();
        return map;
    }

    /** Taps the first building of this type code ("barrack", "mine"...) on the map; the character walks there. */
    public void tapBuilding(MapScreen map, String code) {
        com.garririx.game.maps.buildings.Building building = map.getBuildingManager().getBuildingByType(code);
        assertNotNull("no " + code + " in this zone", building);
        // MapScreen takes a building from the tiles one and two rows below its cell (Building.inNode).
        tapWorld((Viewport) field(map, "viewport"), building.getCell().x * 64 + 32, (building.getCell().y - 1) * 64 + 32);
    }

    /** The server's avatar of the character selected in the client. */
    public Avatar avatar() {
        synchronized (server) {
            return server.state.avatar(Model.getInstance().player.selectedAvatar.id);
        }
    }

    /** Closes the open windows (gifts, bonuses, notices) with their close buttons, top first. */
    public void closeWindows() {
        for (int i = 0; i < 20 && WindowManager.getInstance().hasOpenedWindow(); i++) {
            List<DefaultWindow> open = findAll(DefaultWindow.class, w -> true);
            assertTrue("an open window without a close button: " + labels(), !open.isEmpty());
            click((Actor) field(open.get(open.size() - 1), "closeButton"));
        }
        assertTrue("windows stay open: " + labels(), !WindowManager.getInstance().hasOpenedWindow());
    }

    /** Waits until everything the server sent so far has been handled: a Ping (the keep-alive) and its Pong. */
    public void sync() {
        boolean[] pong = { false };
        MessageListener listener = (code, data, packet) -> pong[0] = true;
        Model.getInstance().addListener(listener, Cmd.Pong.getCode());
        Commander.getInstance().Ping();
        until("the server's Pong", () -> pong[0]);
        Model.getInstance().removeListeners(listener);
    }

    /** The server's account of this launch (null until it signed up). */
    public Account account() {
        synchronized (server) {
            return server.state.account("google:" + uid);
        }
    }

    public void stop() {
        if (game != null) {
            closeGame();
        }
        server.stop();
        Gdx.app = (com.badlogic.gdx.Application) saved[0];
        Gdx.graphics = (Graphics) saved[1];
        Gdx.input = (Input) saved[2];
        Gdx.gl = (GL20) saved[3];
        Gdx.gl20 = (GL20) saved[4];
    }

    /** What Teleports.dispose does, but the connection stays usable and the assets stay loaded; the player is reset. */
    private void closeGame() {
        game.setScreen(null);
        game.windowManager.clearListeners();
        game.model.removeListeners(game);
        io.netty.channel.Channel channel = (io.netty.channel.Channel) field(game.connection, "channel");
        if (channel != null) {
            channel.close().syncUninterruptibly();
        }
        game.connection.deleteObservers();
        app.dropRunnables();
        game.batch.dispose();
        Timer.instance().clear();
        Model model = Model.getInstance();
        model.player.selectedAvatar = null;
        model.player.avatars.clear();
        model.player.activatedGifts.clear();
        model.player.punishment = null;
        model.zone.zoneId = 0;
        game = null;
    }

    /** One frame: the posted runnables, then render. */
    public void frame() {
        app.executeRunnables();
        ((MockGraphics) Gdx.graphics).incrementFrameId();
        game.render();
    }

    /** Runs frames until the condition holds; fails after TIMEOUT_MS. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen " + game.getScreen() + ", labels " + labels());
            }
            frame();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T screen(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(game.getScreen()));
        return (T) game.getScreen();
    }

    /** Server state is changed by netty threads: read it under the server's lock. */
    public <T> T onServer(java.util.function.Supplier<T> read) {
        synchronized (server) {
            return read.get();
        }
    }

    // ---------------------------------------------------------------------------------------- actors

    /** The current screen's stages and the windows' stage. */
    public List<Stage> stages() {
        Set<Stage> stages = new LinkedHashSet<>();
        for (Class<?> c = game.getScreen().getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(f.getType())) {
                    Stage stage = (Stage) field(game.getScreen(), f.getName());
                    if (stage != null) {
                        stages.add(stage);
                    }
                }
            }
        }
        if (WindowManager.getInstance().getStage() != null) {
            stages.add(WindowManager.getInstance().getStage());
        }
        return new ArrayList<>(stages);
    }

    /** Visible actors of this type on the current screen, in stage order. */
    public <T extends Actor> List<T> findAll(Class<T> type, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Stage stage : stages()) {
            collect(stage.getRoot(), type, predicate, found);
        }
        return found;
    }

    private static <T extends Actor> void collect(Actor actor, Class<T> type, Predicate<? super T> predicate, List<T> found) {
        // A closing window ignores touches while it fades out.
        if (!actor.isVisible() || (actor instanceof GameWindow && actor.getTouchable() == Touchable.disabled)) {
            return;
        }
        if (type.isInstance(actor) && predicate.test(type.cast(actor))) {
            found.add(type.cast(actor));
        }
        if (actor instanceof Group) {
            Actor[] children = ((Group) actor).getChildren().toArray(Actor.class);
            for (Actor child : children) {
                collect(child, type, predicate, found);
            }
        }
    }

    public <T extends Actor> T find(Class<T> type, Predicate<? super T> predicate) {
        List<T> all = findAll(type, predicate);
        return all.isEmpty() ? null : all.get(0);
    }

    public <T extends Actor> T find(Class<T> type) {
        return find(type, a -> true);
    }

    /** Waits for a visible actor of this type. */
    public <T extends Actor> T await(Class<T> type, Predicate<? super T> predicate) {
        until("a " + type.getSimpleName(), () -> find(type, predicate) != null);
        return find(type, predicate);
    }

    /** A visible label (also of a button or a window title) with exactly this text, or null. */
    public Label label(String text) {
        return find(Label.class, l -> l.getText().toString().equals(text));
    }

    public boolean shows(String text) {
        return label(text) != null;
    }

    public List<String> labels() {
        List<String> texts = new ArrayList<>();
        for (Label l : findAll(Label.class, l -> true)) {
            texts.add(l.getText().toString());
        }
        return texts;
    }

    /** The text of a bundle key in the game's language. */
    public static String lang(String key) {
        return Model.getInstance().lang.get(key);
    }

    // ----------------------------------------------------------------------------------------- input

    /** Touches the middle of the actor through the game's input processor, as a finger would; it must not be covered. */
    public void click(Actor actor) {
        assertNotNull("nothing to click", actor);
        Stage stage = actor.getStage();
        assertNotNull(actor + " is not on a stage", stage);
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor hit = stage.hit(p.x, p.y, true);
        assertTrue(actor + " is covered by " + hit + "; labels " + labels(), hit != null && hit.isDescendantOf(actor));
        stage.stageToScreenCoordinates(p);
        tap((int) p.x, (int) p.y);
    }

    public void clickText(String text) {
        Label label = label(text);
        assertNotNull("no \"" + text + "\" on screen; labels " + labels(), label);
        Actor target = label;
        while (target.getParent() != null && !(target instanceof com.badlogic.gdx.scenes.scene2d.ui.Button)) {
            target = target.getParent();
        }
        click(target instanceof com.badlogic.gdx.scenes.scene2d.ui.Button ? target : label);
    }

    /** A tap at screen pixels (y down). */
    public void tap(int x, int y) {
        InputProcessor input = Gdx.input.getInputProcessor();
        assertNotNull("no input processor", input);
        input.touchDown(x, y, 0, Input.Buttons.LEFT);
        input.touchUp(x, y, 0, Input.Buttons.LEFT);
        frame();
    }

    /** Taps this point of the actor (in its own coordinates) as a finger would; fails unless it is in view. */
    public void tapInView(Actor actor, float x, float y) {
        Vector2 p = inView(actor, x, y);
        tap((int) p.x, (int) p.y);
    }

    /** The screen pixel of this point of the actor; fails unless it lies in the screen and its stage's viewport. */
    public Vector2 inView(Actor actor, float x, float y) {
        Stage stage = actor.getStage();
        assertNotNull(actor + " is not on a stage", stage);
        Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
        Viewport v = stage.getViewport();
        assertTrue(actor + " is out of view at " + p, new Rectangle(0, 0, WIDTH, HEIGHT).contains(p) && new Rectangle(
                v.getScreenX(), HEIGHT - v.getScreenY() - v.getScreenHeight(), v.getScreenWidth(), v.getScreenHeight()).contains(p));
        return p;
    }

    /** A tap on a point of a world drawn through this viewport. */
    public void tapWorld(Viewport viewport, float x, float y) {
        Vector3 p = viewport.project(new Vector3(x, y, 0));
        tap((int) p.x, (int) (HEIGHT - p.y));
    }

    /** Types into the focused text field. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            Gdx.input.getInputProcessor().keyTyped(c);
        }
        frame();
    }

    public void key(int keycode) {
        Gdx.input.getInputProcessor().keyDown(keycode);
        Gdx.input.getInputProcessor().keyUp(keycode);
        frame();
    }

    /** A non-public field of the game (e.g. a screen's viewport), for looking only. */
    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }

    // ----------------------------------------------------------------------------------- headless

    private static GL20 mockGl() {
        AtomicInteger ids = new AtomicInteger();
        return mock(GL20.class, withSettings().stubOnly().defaultAnswer(invocation -> {
            switch (invocation.getMethod().getName()) {
                case "glCreateShader":
                case "glCreateProgram":
                case "glGenTexture":
                case "glGenBuffer":
                case "glGenFramebuffer":
                case "glGenRenderbuffer":
                    return ids.incrementAndGet();
                case "glGetShaderiv":
                case "glGetProgramiv":
                    int name = invocation.getArgument(1);
                    boolean ok = name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS;
                    ((IntBuffer) invocation.getArgument(2)).put(0, ok ? 1 : 0);
                    return null;
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                default:
                    return RETURNS_DEFAULTS.answer(invocation);
            }
        }));
    }

    /** No loop of its own (frames are run by the test), type Desktop as under the desktop launcher, own preferences. */
    private static final class App extends HeadlessApplication {
        private final File prefsDir;
        private final Map<String, Preferences> prefs = new HashMap<>();
        Teleports game;

        App(File prefsDir) {
            super(new ApplicationAdapter() {
            }, config());
            this.prefsDir = prefsDir;
        }

        private static HeadlessApplicationConfiguration config() {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            return config;
        }

        /** What the old game had posted and not yet run goes with it. */
        void dropRunnables() {
            synchronized (runnables) {
                runnables.clear();
            }
        }

        public com.badlogic.gdx.ApplicationListener getApplicationListener() {
            return game;
        }

        public com.badlogic.gdx.Application.ApplicationType getType() {
            return com.badlogic.gdx.Application.ApplicationType.Desktop;
        }

        public Preferences getPreferences(String name) {
            return prefs.computeIfAbsent(name, n -> new HeadlessPreferences(new FileHandle(new File(prefsDir, n))));
        }
    }

    private static final class ScreenGraphics extends MockGraphics {
        private final GL20 gl;

        ScreenGraphics(GL20 gl) {
            this.gl = gl;
        }

        public GL20 getGL20() {
            return gl;
        }

        public int getWidth() {
            return WIDTH;
        }

        public int getHeight() {
            return HEIGHT;
        }

        public int getBackBufferWidth() {
            return WIDTH;
        }

        public int getBackBufferHeight() {
            return HEIGHT;
        }

        public float getDeltaTime() {
            return 1 / 30f;
        }
    }

    private static final class ScreenInput extends MockInput {
        private InputProcessor processor;

        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }

        public InputProcessor getInputProcessor() {
            return processor;
        }
    }
}
