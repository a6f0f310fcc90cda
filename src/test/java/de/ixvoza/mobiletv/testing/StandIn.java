package de.ixvoza.mobiletv.testing;

import android.os.Looper;

import de.ixvoza.mobiletv.standin.BackendStandIn;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * The backend stand-in (stubs: BackendStandIn) for tests: one server per test JVM on a free port of
 * 127.0.0.1, with the system property mobiletv.server pointing at it. The property must be set
 * before the app's API classes load (ApiManager builds its RestAdapter once per class load), so
 * surefire runs this as a JUnit listener at the start of the run; a test run some other way calls
 * StandIn.start() in its @BeforeClass (Robolectric runs that before it creates the Application).
 *
 * The server lives in the system class loader's copy of this class, so every Robolectric sandbox
 * reaches the same one (through reflection, since its classes are not the sandbox's).
 * Before each test (as a listener) it serves stubs/data again with nothing paid, registered or
 * signed in; a test hands it its own data with fresh() and put(...), or use(folder).
 */
public final class StandIn extends RunListener {

    private static final File SAMPLE = new File("stubs/data");
    private static BackendStandIn server;

    @Override
    public void testRunStarted(Description description) {
        start();
    }

    /** Each test starts with the sample data and nothing paid, registered or signed in. */
    @Override
    public void testStarted(Description description) {
        sample();
    }

    /** Only called on the system class loader's copy. */
    public static synchronized Object shared() throws IOException {
        if (server == null) {
            // started from a daemon thread, so the server's threads do not keep the JVM alive
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        server = new BackendStandIn(SAMPLE, 0);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            System.setProperty("mobiletv.server", server.url());
        }
        return server;
    }

    /** Starts the server unless it runs; afterwards mobiletv.server is set. */
    public static void start() {
        try {
            Class.forName(StandIn.class.getName(), true, ClassLoader.getSystemClassLoader()).getMethod("shared").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String url() {
        return (String) call("url");
    }

    /** Serves the sample data again and forgets paid marks, registered devices, TANs and identities. */
    public static void sample() {
        use(SAMPLE);
    }

    /** Serves the given data folder and forgets paid marks, registered devices, TANs and identities. */
    public static void use(File dataDir) {
        call("setDataDir", dataDir);
        call("reset");
    }

    /** A new empty data folder, served from now on (state reset as in use). */
    public static File fresh() {
        try {
            File dir = Files.createTempDirectory("standin-data").toFile();
            use(dir);
            return dir;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes one file of the data folder now served, e.g. put("channels.json", "[...]"). */
    public static void put(String name, String json) {
        try {
            File file = new File((File) call("getDataDir"), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the subscriber paid for the service; without this, billing answers unpaid. */
    public static void markPaid(String msisdn, int serviceId) {
        call("markPaid", msisdn, serviceId);
    }

    /** The last TAN the stand-in sent to the msisdn (null if none). */
    public static String tanFor(String msisdn) {
        return (String) call("tanFor", msisdn);
    }

    /**
     * Subscribes on a background thread and runs the main looper until the observable ends; returns
     * its items, or throws its error.
     */
    public static <T> List<T> await(Observable<T> observable) {
        final List<T> items = Collections.synchronizedList(new ArrayList<T>());
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        observable.subscribeOn(Schedulers.newThread()).subscribe(new Observer<T>() {
            @Override
            public void onCompleted() {
                done.countDown();
            }

            @Override
            public void onError(Throwable e) {
                error[0] = e;
                done.countDown();
            }

            @Override
            public void onNext(T item) {
                items.add(item);
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.getCount() == 0;
            }
        });
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        return items;
    }

    /**
     * Lets the app run for the given time: the main looper's clock advances with real time, so
     * delayed posts run and answers from the stand-in arrive.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no answer within 30 s");
                }
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object call(String name, Object... args) {
        start();
        try {
            Object shared = Class.forName(StandIn.class.getName(), true, ClassLoader.getSystemClassLoader()).getMethod("shared").invoke(null);
            for (Method method : shared.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    return method.invoke(shared, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
