package altanix;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Starts the game as the README does, through MicroEmulator (its headless front end) and the
 * MIDlet altanix.AltaNix, and drives the canvas one frame at a time. The game's classes come from
 * MicroEmulator's MIDlet class loader, so their members are reached by reflection.
 */
final class Phone {

    final MIDlet midlet;
    final Canvas canvas;
    final DisplayAccess access;
    final Display display;
    /** The durations the game passed to the phone's vibrator, in order. */
    final List<Integer> vibrations = new ArrayList<Integer>();
    /** The URLs the game handed to the phone. */
    final List<String> requests = new ArrayList<String>();
    /** The last frame that step() painted. */
    final Image screen;

    /** The emulator that runs the game; MicroEmulator's own, before this class wraps it. */
    final Common emulator;

    Phone() throws Exception {
        this(null);
    }

    /**
     * Starts the game again in the emulator that ran an earlier one which has exited, as a user
     * starts it anew: a new session over the same record store.
     */
    Phone(Phone earlier) throws Exception {
        if (earlier == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "altanix.AltaNix"});
            this.emulator = (Common) MIDletBridge.getMicroEmulator();
        }
        else {
            this.emulator = earlier.emulator;
            this.emulator.initMIDlet(true);
        }
        this.screen = Image.createImage(Screen.WIDTH, Screen.HEIGHT);
        this.midlet = MIDletBridge.getCurrentMIDlet();
        this.access = MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
        this.display = Display.getDisplay(this.midlet);
        this.sync();
        this.canvas = (Canvas) this.access.getCurrent();
        // The test steps the game itself: the frame timer stops, and the run starts over.
        ((Timer) get(this.canvas, "timer")).cancel();
        this.sync();
        call(this.canvas, "resetGame");
        final Device device = DeviceFactory.getDevice();
        set(DeviceFactory.class, null, "device", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Device.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("vibrate")) {
                    Phone.this.vibrations.add((Integer) args[0]);
                }
                return method.invoke(device, args);
            }
        }));
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("platformRequest")) {
                    Phone.this.requests.add((String) args[0]);
                }
                return method.invoke(Phone.this.emulator, args);
            }
        }));
    }

    /** Waits until the phone's event thread has handled everything queued so far. */
    void sync() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            this.display.callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the phone's event thread is stuck");
            }
        }
    }

    /** Paints n frames on the phone's event thread, as the frame timer would; each is one step. */
    void step(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            final Exception[] failure = new Exception[1];
            this.display.callSerially(new Runnable() {
                public void run() {
                    try {
                        call(Phone.this.canvas, "paint", Phone.this.screen.getGraphics());
                    }
                    catch (Exception e) {
                        failure[0] = e;
                    }
                }
            });
            this.sync();
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    }

    /** A key press; its handler repaints, so the game takes one step with it. */
    void press(int key) throws InterruptedException {
        this.access.keyPressed(key);
        this.sync();
    }

    /** A tap at one point that lasts one frame: a touch steers only in the frames it is down. */
    void tap(int x, int y) throws Exception {
        this.access.pointerPressed(x, y);
        this.step(1);
        this.access.pointerReleased(x, y);
        this.sync();
    }

    void drag(int x, int y) throws Exception {
        this.access.pointerDragged(x, y);
        this.step(1);
    }

    /** Gives the phone's display another size, as a user resizing MicroEmulator's window. */
    void resize(int width, int height) throws InterruptedException {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        this.access.sizeChanged();
        this.sync();
    }

    /** Whether the MIDlet has ended within ten seconds; its event thread stops with it. */
    boolean awaitExit() throws InterruptedException {
        for (int i = 0; i < 1000 && MIDletBridge.getMIDletContext(this.midlet) != null; i++) {
            Thread.sleep(10);
        }
        return MIDletBridge.getMIDletContext(this.midlet) == null;
    }

    /** The colour of a pixel of the last stepped frame, as 0xRRGGBB. */
    int pixel(int x, int y) {
        final int[] rgb = new int[1];
        this.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A field of the canvas, or a dotted path through its fields, such as "runner.sprite". */
    Object get(String path) throws Exception {
        Object target = this.canvas;
        for (String name : path.split("\\.")) {
            target = get(target, name);
        }
        return target;
    }

    Sprite sprite(String path) throws Exception {
        return (Sprite) get(path);
    }

    /** A static field of one of the game's classes, as its MIDlet class loader holds it. */
    Object get(String className, String name) throws Exception {
        return field(this.gameClass(className), name).get(null);
    }

    void set(String className, String name, Object value) throws Exception {
        set(this.gameClass(className), null, name, value);
    }

    Class<?> gameClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, this.midlet.getClass().getClassLoader());
    }

    static Object get(Object target, String name) throws Exception {
        if (target.getClass().isArray()) {
            return java.lang.reflect.Array.get(target, Integer.parseInt(name));
        }
        return field(target.getClass(), name).get(target);
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        field(type, name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    // A method handle, as Method.invoke would soon make an accessor class that
                    // MicroEmulator's MIDlet class loader cannot load.
                    final Object[] receiverAndArgs = new Object[args.length + 1];
                    receiverAndArgs[0] = target;
                    System.arraycopy(args, 0, receiverAndArgs, 1, args.length);
                    try {
                        return MethodHandles.lookup().unreflect(method).invokeWithArguments(receiverAndArgs);
                    }
                    catch (Exception e) {
                        throw e;
                    }
                    catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (; type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
