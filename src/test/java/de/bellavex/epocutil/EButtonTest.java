/*
 * Checks that EButton's shortcut label is laid out below its button once the frame is packed.
 */
package de.bellavex.epocutil;

import static org.junit.Assert.*;

import java.awt.Frame;

import org.junit.Test;

public class EButtonTest {
	@Test
	public void shortcutStandsUnderTheButton() {
		EButton button = new EButton("Log", "Ctrl+L");
		Frame frame = new Frame();
		frame.add(button);
		frame.pack();
		assertTrue(button.shortcut.getY() >= button.button.getY() + button.button.getHeight());
		frame.dispose();
	}
}
