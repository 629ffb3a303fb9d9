/*
 * Sets up one headless MicroEmulator shared by every test. start reads the Headless front end's
 * private Common, gives it in-memory record stores and the default device, and loads the game's
 * JAD through a private loader. It then replaces the bridge's emulator with a proxy. Being
 * synchronized and guarded by ready, start does its work once however many tests call it.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test support: MicroEmulator's default device (fonts, images, record stores in memory), without a window, with the
 * project's JAD. What the game asks of the platform beyond it (a web page, its own end) is recorded in asked.
 */
final class Emulator {
    /**
     * The proxy adds one string per intercepted call: the method name, followed by its first
     * argument when that argument is a String.
     */
    static final List asked = new ArrayList();
    private static boolean ready;

    static synchronized void start() throws Exception {
        if (ready) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        // Headless keeps its Common in a private field, so the field is read by reflection.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        Method load = Common.class.getDeclaredMethod("loadJadProperties", new Class[] { String.class });
        load.setAccessible(true);
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        jad.set(emulator, load.invoke(null, new Object[] { new File("hotel-casino.jad").toURI().toString() }));
        final MicroEmulator platform = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class[] { MicroEmulator.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (m.getName().equals("platformRequest") || m.getName().equals("notifyDestroyed")) {
                        asked.add(m.getName() + (args[0] instanceof String ? " " + args[0] : ""));
                        // These two calls never reach the platform: a boolean method gets false,
                        // and any other gets null.
                        return m.getReturnType() == Boolean.TYPE ? Boolean.FALSE : null;
                    }
                    return m.invoke(platform, args);
                }
            }));
        ready = true;
    }
}
