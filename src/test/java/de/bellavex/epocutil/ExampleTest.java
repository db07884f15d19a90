/*
 * Compiles the example against target/classes into a temporary folder and loads it. It then clicks
 * Log in the menu, the Log button and a toolbar button, and expects three console lines in that
 * order.
 */
package de.bellavex.epocutil;

import static org.junit.Assert.*;

import de.bellavex.awtutil.ConsolePane;

import java.awt.Container;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles example/Example.java and works it as its user would.
 */
public class ExampleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logAndButtonsWriteToTheConsole() throws Exception {
		// run returns 0 only if the compile succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
			"-cp", "target/classes", "-d", tmp.getRoot().getPath(), "example/Example.java"));
		// With the test's loader as parent, EFrame and ConsolePane stay the same classes, so the
		// casts work.
		ClassLoader loader = new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL()},
			getClass().getClassLoader());
		EFrame example = (EFrame) loader.loadClass("Example").newInstance();
		Container content = example.contentPanel;
		ConsolePane console = (ConsolePane) content.getComponent(0);
		// Item 0 is Log, because user items come first.
		EFrameTest.click(example.fileMenu.getItem(0));
		EFrameTest.click(((EButton) content.getComponent(1)).button);
		EFrameTest.click(example.toolbar.getComponent(2));
		String[] lines = console.getContents();
		assertEquals(3, lines.length);
		assertTrue(lines[0].startsWith("Log ") && lines[1].startsWith("Log "));
		assertEquals("Button 2", lines[2]);
		example.dispose();
	}
}
