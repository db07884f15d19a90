package de.bellavex.awtutil;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConsolePaneTest {
	@Test
	public void takesLinesBeforeItIsShown() {
		ConsolePane pane = new ConsolePane(5);
		pane.addLine("eins");
		pane.addLine("zwei");
		assertArrayEquals(new String[] {"eins", "zwei"}, pane.getContents());
	}
}
