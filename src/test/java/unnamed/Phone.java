package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the MIDlet in MicroEmulator's headless phone inside the test JVM (one phone a test class),
 * and reaches the game, whose classes MicroEmulator's own class loader loads, by reflection.
 */
final class Phone {
    static Object game;
    static Object display;
    /** The URLs the MIDlet asked the phone to open. */
    static final List<String> requests = new Vector<>();
    static volatile boolean destroyed;
    static volatile BufferedImage frame;

    static synchronized Object start() throws Exception {
        if (game != null) {
            return game;
        }
        Thread phone = new Thread(() -> Headless.main(new String[] {"--logCallLocation", "false",
            "com.mellerio.midlet.Tradition", "--propertiesjad", "target/Tradition.jad"}));
        phone.setDaemon(true);
        phone.start();
        waitFor(() -> current() != null, 20000);
        game = current();
        display = get(get("com.mellerio.midlet.Tradition", "INSTANCE"), "display");
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        EmulatorContext context = (EmulatorContext) field(emulator.getClass(), "emulatorContext").get(emulator);
        context.getDisplayComponent().addDisplayRepaintListener(image -> frame = (BufferedImage) ((J2SEMutableImage) image).getImage());
        // 更多游戏 and 退出 are recorded here instead of leaving the test JVM.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (method.getName().equals("platformRequest")) {
                    requests.add((String) args[0]);
                    return false;
                }
                if (method.getName().equals("notifyDestroyed")) {
                    destroyed = true;
                    return null;
                }
                return method.invoke(emulator, args);
            }));
        waitFor(() -> state() == 1, 20000);
        frames(2);
        return game;
    }

    /** Starts the phone and a new game on map 0; gives the hero. */
    static Object newGame() throws Exception {
        start();
        tap("SELECT");
        waitFor(() -> state() == 2, 2000);
        return get("Engine", "player");
    }

    /** The monsters make no choice for a long while. */
    static void holdMonsters() throws Exception {
        for (Object unit : (Vector<?>) get("Engine", "units")) {
            set(unit, "aiCounter", -100000);
        }
    }

    static Object current() {
        try {
            return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int tick() throws Exception {
        return getInt("Engine", "tick");
    }

    /** Waits until the game thread has run n more frames, or has stopped. */
    static void frames(int n) throws Exception {
        untilTick(tick() + n);
    }

    static void untilTick(int end) throws Exception {
        waitFor(() -> tick() >= end || !((Thread) get(game, "thread")).isAlive(), 10000);
    }

    /**
     * Waits until the game thread has handled every key sent so far and run a frame after it. The
     * phone sends a release 50 ms late from its input timer, and its display events (the keys, then
     * a callSerially) reach the game in order; a frame begins by handling the keys that arrived.
     */
    static void settle() throws Exception {
        AtomicInteger sent = new AtomicInteger(-1);
        Runnable mark = () -> {
            try {
                sent.set(tick());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        ((Timer) field(J2SEInputMethod.class, "keyReleasedDelayTimer").get(inputMethod())).schedule(new TimerTask() {
            public void run() {
                try {
                    call(display, "callSerially", mark);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 60);
        waitFor(() -> sent.get() >= 0, 10000);
        untilTick(sent.get() + 2);
    }

    static int state() throws Exception {
        return (Integer) get("Engine", "state");
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name.contains(".") ? name : "unnamed." + name, true, game.getClass().getClassLoader());
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> k = type; k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field when target names a class, else the target's own field. */
    static Object get(Object target, String name) throws Exception {
        return target instanceof String ? field(type((String) target), name).get(null) : field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof String) {
            field(type((String) target), name).set(null, value);
        } else {
            field(target.getClass(), name).set(target, value);
        }
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    /** A static method when target names a class; the method is found by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? type((String) target) : target.getClass();
        for (Class<?> k = type; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object make(String name, Object... args) throws Exception {
        for (Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(args);
                } catch (IllegalArgumentException e) {
                    // Another constructor of as many parameters may take these arguments.
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Pauses the game (state 39 updates nothing), runs code, and resumes it with a key. */
    static void whilePaused(Callable<?> code) throws Exception {
        call(get("com.mellerio.midlet.Tradition", "INSTANCE"), "pauseApp");
        frames(2);
        code.call();
        tap("0");
    }

    static J2SEButton button(String name) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getName().equals(name)) {
                return (J2SEButton) b;
            }
        }
        throw new IllegalArgumentException(name);
    }

    static J2SEInputMethod inputMethod() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    /** Presses a phone key (UP, SELECT, SOFT1, 1, ASTERISK, ...) and waits until the game has it. */
    static void press(String name) throws Exception {
        inputMethod().buttonPressed(button(name), '\0');
        settle();
    }

    static void release(String name) throws Exception {
        inputMethod().buttonReleased(button(name), '\0');
        settle();
    }

    /** Holds a phone key while the game runs n frames, then lets it go. */
    static void hold(String name, int frames) throws Exception {
        press(name);
        frames(frames);
        release(name);
    }

    static void tap(String name) throws Exception {
        inputMethod().buttonPressed(button(name), '\0');
        release(name);
    }

    static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    private Phone() {
    }
}
