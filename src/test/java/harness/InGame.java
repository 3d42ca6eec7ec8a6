package harness;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the game as MicroEmulator runs it: the game starts headless (once per
 * test JVM) and the test class is loaded through the emulator's MIDlet class loader, so it sees the
 * running game's classes and statics. JUnit's annotations and this harness stay shared with JUnit.
 */
public class InGame extends BlockJUnit4ClassRunner {
    static MIDlet midlet;

    private static final String[] SHARED = {"org.junit.Test", "org.junit.Before", "org.junit.After",
        "org.junit.BeforeClass", "org.junit.AfterClass", "org.junit.Ignore", "org.junit.runner.RunWith",
        "org.junit.FixMethodOrder", "org.junit.runners.MethodSorters",
        "harness.InGame", "harness.Emulator", "harness.Emulator$Condition"};

    public InGame(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static synchronized Class<?> load(Class<?> testClass) throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--resizableDevice", "240", "320", "cat.platform.j2me.MainLet"});
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
        for (String name : SHARED) {
            loader.disableClassPreporcessing(name);
        }
        loader.addClassURL(testClass.getName());
        return loader.loadClass(testClass.getName());
    }
}
