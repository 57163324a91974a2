/*
 * Robolectric tests that click the activity's two buttons and check both the screen and the files
 * that the root shells leave in the $DEVICE folder. Each test clicks a button, then calls
 * awaitShells before asserting, because the clicks' work runs on MainActivity.WORKER and only
 * reaches the UI through the main looper. The setup wipes the device folder first, so no state
 * carries over from one test to the next.
 */
package com.main.recoveryinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's root actions on the device stand-in of stubs/su, in the folder $DEVICE. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final File device = new File(System.getenv("DEVICE"));
	private MainActivity activity;
	private Button install;
	private Button recovery;

	@Before
	public void setUp() throws Exception {
		// Deleting the folder gives every test an empty device. waitFor makes the delete finish
		// before the activity is created.
		new ProcessBuilder("rm", "-rf", device.getPath()).start().waitFor();
		activity = Robolectric.setupActivity(MainActivity.class);
		install = activity.findViewById(R.id.button_intall);
		recovery = activity.findViewById(R.id.button_recovery);
	}

	/** Waits for the root shells of the clicks so far, then runs what they hand back to the UI. */
	private void awaitShells() throws Exception {
		// The countdown task goes on the same executor after the clicks' tasks, so the await
		// returns only once the worker has reached it.
		CountDownLatch done = new CountDownLatch(1);
		MainActivity.WORKER.execute(done::countDown);
		done.await();
		// Idling the main looper runs the UI updates the worker posted, such as re-enabling
		// buttons and showing toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsWithInstallAndADisabledRecovery() {
		assertEquals(activity.getString(R.string.install), install.getText().toString());
		assertEquals(activity.getString(R.string.recovery), recovery.getText().toString());
		assertTrue(install.isEnabled());
		assertFalse(recovery.isEnabled());
	}

	@Test
	public void installPutsTheRecoveryOnTheDevice() throws Exception {
		install.performClick();
		// The click hands the root shells to a worker, so it returns before they change the screen.
		assertFalse(recovery.isEnabled());
		awaitShells();
		File installed = new File(device, "system/xbin/recovery");
		assertTrue(installed.canExecute());
		assertTrue(new File(device, "system/etc/install-recovery.sh").canExecute());
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/recovery/recovery").toPath()),
				Files.readAllBytes(installed.toPath()));
		// A successful install leaves exactly three entries in the app's recovery folder.
		assertEquals(3, new File(activity.getFilesDir(), "recovery").list().length);
		assertTrue(recovery.isEnabled());
		assertEquals(activity.getString(R.string.install_compelte), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installWithoutRootDoesNothing() throws Exception {
		device.mkdirs();
		// With a deny file in the device folder, root is refused, and the checks below expect the
		// no-root toast and no changes.
		new File(device, "deny").createNewFile();
		install.performClick();
		awaitShells();
		assertEquals(activity.getString(R.string.no_root), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(device, "system/xbin/recovery").exists());
		assertFalse(new File(activity.getFilesDir(), "recovery").exists());
		assertFalse(recovery.isEnabled());
	}

	@Test
	public void installAgainClearsWhatTheFirstLeft() throws Exception {
		install.performClick();
		awaitShells();
		// This folder is planted between the two installs to show that the second install clears
		// the recovery folder instead of only overwriting the known files.
		File old = new File(activity.getFilesDir(), "recovery/old");
		old.mkdir();
		new File(old, "file").createNewFile();
		install.performClick();
		awaitShells();
		assertFalse(old.exists());
		assertTrue(new File(activity.getFilesDir(), "recovery/install.sh").exists());
	}

	@Test
	public void recoveryRebootsIntoTheInstalledRecovery() throws Exception {
		install.performClick();
		awaitShells();
		recovery.performClick();
		awaitShells();
		// Rebooting leaves a command file, and the log shows the installed recovery was started.
		assertTrue(new File(device, "cache/recovery/command").exists());
		assertEquals("recovery started\n",
				new String(Files.readAllBytes(new File(device, "cache/recovery/log").toPath())));
	}
}
