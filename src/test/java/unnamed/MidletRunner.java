package unnamed;

import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the MIDlet in MicroEmulator's Headless runner, as the phone loads it, and runs the test
 * class inside the MIDlet's class loader, so that the test sees the running game's classes.
 */
public class MidletRunner extends BlockJUnit4ClassRunner
{
	public MidletRunner(Class<?> testClass) throws Exception
	{
		super(load(testClass));
	}

	private static Class<?> load(Class<?> testClass) throws Exception
	{
		// The game starts in the emulator before JUnit builds the test class.
		Headless.main(new String[] { "unnamed.GameMIDlet" });
		// Waits up to 20 s for both the MIDlet and its context.
		long end = System.currentTimeMillis() + 20000;
		while ((MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()) == null)
				&& System.currentTimeMillis() < end)
			Thread.sleep(5);
		MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		URL tests = testClass.getProtectionDomain().getCodeSource().getLocation();
		// The test classes' location is added to the MIDlet's loader, so the test sees the game's
		// statics rather than a second copy.
		loader.addURL(tests);
		// JUnit and the emulator must be the runner's, not copies in the MIDlet's loader.
		String[] shared = { "org.junit.Test", "org.junit.Before", "org.junit.Assert", "org.junit.runner.RunWith",
				"org.microemu.MIDletBridge" };
		for (int i = 0; i < shared.length; i++)
			loader.disableClassPreporcessing(shared[i]);
		return loader.loadClass(testClass.getName());
	}
}
