/*
 * Runs EpocUtil as if on EPOC. It starts programs and follows their window groups through focus
 * changes and exit, and checks that failures turn into IOExceptions. It checks that setWindow
 * picks the application's group by its name when the terminal group has focus. It also checks that
 * a visible EFrame covers the screen with its borders pushed off the edges and picks its size tag
 * from the screen height.
 */
package de.bellavex.epocutil;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;

import org.junit.Test;

/**
 * Runs with -Dos.name=EPOC against stubs/EpocUtil.c, with the window groups STDOUT and Example.
 */
public class EpocModeTest {
	@Test
	public void startedAppHasAGroupThatMoves() throws IOException {
		assertTrue(EpocUtil.isEpoc());
		// A null argument starts the program in the foreground, so its new group takes the focus.
		int pid = EpocUtil.startApp("false", (String) null);
		int wg = EpocUtil.windowGroupByThread(0, pid);
		// The stripped group name is the program name.
		assertEquals("false", EpocUtil.stripWindowGroupName(wg));
		assertEquals(wg, EpocUtil.windowGroupWithFocus());
		EpocUtil.backgroundWindowGroup(wg);
		assertTrue(wg != EpocUtil.windowGroupWithFocus());
		EpocUtil.foregroundWindowGroup(wg);
		assertEquals(wg, EpocUtil.windowGroupWithFocus());
		// waitThread returns the exit code, 1 for "false"; after exit no group belongs to the
		// thread, so the lookup gives -1.
		assertEquals(1, EpocUtil.waitThread(pid));
		assertEquals(-1, EpocUtil.windowGroupByThread(0, pid));
	}

	@Test
	public void backgroundStartLeavesTheFocus() throws IOException {
		int focus = EpocUtil.windowGroupWithFocus();
		// true starts in the background, so the focus stays where it was.
		int pid = EpocUtil.startApp("true", true);
		assertTrue(EpocUtil.windowGroupByThread(0, pid) > 0);
		assertEquals(focus, EpocUtil.windowGroupWithFocus());
		assertEquals(0, EpocUtil.waitThread(pid));
	}

	@Test
	public void errorsBecomeIOExceptions() {
		try {
			EpocUtil.startApp("/keines/programm", (String) null);
			fail();
		} catch (IOException e) {
			// The failure code is carried in the message as "EPOC reason = -1".
			assertEquals("EPOC reason = -1", e.getMessage());
		}
		try {
			EpocUtil.openDocument("/keines/dokument.txt");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void setWindowTakesTheAppsGroupFromTheTerminal() {
		System.setProperty("com.symbian.appName", "Example");
		// Group names are looked up with their trailing NUL.
		EpocUtil.foregroundWindowGroup(EpocUtil.windowGroupByName(0, "STDOUT\0"));
		EpocUtil.setWindow();
		assertEquals("Example", EpocUtil.stripWindowGroupName());
		assertEquals(EpocUtil.getWindow(), EpocUtil.windowGroupWithFocus());
	}

	@Test
	public void frameFillsTheScreen() {
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
		EFrame frame = new EFrame("Test", new String[] {"A"});
		frame.setVisible(true);
		// For example, a 640 × 240 screen gives (-5, -26, 650, 271): 5 pixels hidden on each side,
		// 26 at the top and 5 at the bottom.
		assertEquals(new Rectangle(-5, -26, scr.width + 10, scr.height + 31), frame.getBounds());
		// The height picks the tag: under 240 is TINY, under 480 is NORMAL, otherwise LARGE, so a
		// height of exactly 240 gives NORMAL.
		assertEquals(scr.height < 240 ? EFrame.TINY : scr.height < 480 ? EFrame.NORMAL : EFrame.LARGE,
			frame.sizeTag);
		frame.dispose();
	}
}
