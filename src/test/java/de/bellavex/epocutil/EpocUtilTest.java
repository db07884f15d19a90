/*
 * Tests EpocUtil off EPOC. It checks that classpath properties become system properties, how
 * window group names are stripped, that setWindow leaves -1, and that starting a program runs it
 * with its argument. It also checks that a copy loaded as EPOC, without the native part, answers
 * like the off-EPOC code.
 */
package de.bellavex.epocutil;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpocUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void propertiesFromTheClasspathBecomeSystemProperties() {
		assertFalse(EpocUtil.isEpoc());
		assertEquals("geladen", System.getProperty("epocutil.test"));
	}

	@Test
	public void stripWindowGroupName() {
		// Input and output pairs: the NUL-terminated name gives " doc", and null gives an empty
		// string.
		assertEquals(" doc", EpocUtil.stripWindowGroupName("123456789012\0doc\0"));
		assertEquals("", EpocUtil.stripWindowGroupName((String) null));
		EpocUtil.setWindow();
		assertEquals(-1, EpocUtil.getWindow());
	}

	@Test
	public void epocWithoutTheLibraryAnswersLikeOffEpoc() throws Exception {
		URL classes = EpocUtil.class.getProtectionDomain().getCodeSource().getLocation();
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "EPOC");
		try {
			// A fresh loader with no parent runs EpocUtil's static setup again while os.name reads
			// EPOC; the finally block restores os.name for the other tests.
			Class c = Class.forName(EpocUtil.class.getName(), true,
					new URLClassLoader(new URL[] {classes}, null));
			assertEquals(Boolean.TRUE, c.getMethod("isEpoc").invoke(null));
			assertEquals(-1, c.getMethod("windowGroupWithFocus").invoke(null));
		} finally {
			System.setProperty("os.name", os);
		}
	}

	@Test
	public void startAppRunsTheProgramWithItsArgument() throws Exception {
		File f = new File(tmp.getRoot(), "started");
		// Off EPOC, startApp returns 0 and the command runs on its own, so the file is polled for
		// up to 5 s.
		assertEquals(0, EpocUtil.startApp("touch", f.getPath()));
		for (int i = 0; i < 50 && !f.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(f.exists());
	}
}
