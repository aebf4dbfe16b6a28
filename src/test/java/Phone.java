import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: one run of the real MIDlet in MicroEmulator's Headless host, as the README starts it
 * (system class loader, the JAD's properties), in a class loader of its own so that every run starts
 * with fresh statics. Record stores are files under a folder that the runs of one test share, so a
 * later run sees what an earlier one saved.
 */
final class Phone {
    private final ClassLoader loader;

    private Phone(ClassLoader loader) {
        this.loader = loader;
    }

    /** A folder for the record stores of one test's runs. */
    static Path newHome() throws Exception {
        return Files.createTempDirectory("phone");
    }

    static Phone start(Path home) throws Exception {
        // Set before main runs: the record store files of this run go under this folder.
        System.setProperty("user.home", home.toString());
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++) {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        // Parent is the platform loader, not the system one, so class path classes load anew here
        // and each run has its own statics.
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        Method main = loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class);
        Thread thread = new Thread(() -> {
            try {
                // The cast passes the array as the one argument instead of spreading it as
                // varargs.
                main.invoke(null, (Object) new String[] {"--usesystemclassloader", "--rms", "file",
                        "--propertiesjad", "SoundMidlet.jad", "SoundMidlet"});
            } catch (ReflectiveOperationException e) {
                // The thread just dies with this, so a test sees only the timeout of its next
                // wait.
                throw new IllegalStateException(e);
            }
        });
        thread.setContextClassLoader(loader);
        // Daemon, so an emulator that never returns does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        Phone phone = new Phone(loader);
        // The game's fields and keys can only be reached once the MIDlet has set its canvas.
        phone.waitFor(() -> phone.get("SoundMidlet", "canvas") != null, 20000);
        return phone;
    }

    /** The screen number that GameCanvas shows. */
    int screen() {
        return ((Number) get("GameCanvas", "activeScreen")).intValue();
    }

    /**
     * Static fields only, read through this run's loader, so it sees this run's values.
     */
    Object get(String className, String fieldName) {
        try {
            Field field = loader.loadClass(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void set(String className, String fieldName, Object value) {
        try {
            Field field = loader.loadClass(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // A boxed Integer or Boolean is unwrapped for a primitive field.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method of the game by name, for methods with one signature under that name. */
    Object call(String className, String methodName, Object... args) {
        try {
            // getDeclaredMethods has no fixed order, so between overloads with the same count of
            // parameters the pick is arbitrary.
            for (Method method : loader.loadClass(className).getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(className + "." + methodName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses and releases a key as the phone's keypad does, held for a few frames. */
    void press(int keyCode) throws Exception {
        hold(keyCode, 150);
        // The pause after the release keeps two presses in a row apart; each press costs about 300
        // ms.
        Thread.sleep(150);
    }

    void hold(int keyCode, long millis) throws Exception {
        Object canvas = get("SoundMidlet", "canvas");
        Class<?> type = loader.loadClass("GameCanvas");
        // Keys go straight to the canvas on the test's thread, not through the emulator's event
        // queue.
        type.getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        Thread.sleep(millis);
        type.getMethod("keyReleased", int.class).invoke(canvas, keyCode);
    }

    /** Waits until the game shows the screen, and fails if it does not within the time. */
    void waitForScreen(int screen, long millis) throws Exception {
        waitFor(() -> screen() == screen, millis);
    }

    void waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The check runs at least once, even with no time left, and then every 20 ms.
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the game shows screen " + (get("SoundMidlet", "canvas") == null ? "none" : String.valueOf(screen())));
            }
            Thread.sleep(20);
        }
    }

    /**
     * Unlike Supplier, it may throw, so checks can use reflection; anything thrown leaves waitFor.
     */
    interface Check {
        boolean holds() throws Exception;
    }
}
