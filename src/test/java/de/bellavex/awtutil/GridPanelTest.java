/*
 * Checks that GridPanel places components by column and row: same row means same y, and same
 * column means same x.
 */
package de.bellavex.awtutil;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Frame;

import org.junit.Test;

public class GridPanelTest {
	@Test
	public void placesComponentsOnTheGrid() {
		GridPanel grid = new GridPanel();
		Button a = new Button("a"), b = new Button("b"), c = new Button("c");
		// The arguments are column then row, so b is placed to the right of a and c below a.
		grid.add(a, 0, 0);
		grid.add(b, 1, 0);
		grid.add(c, 0, 1);
		Frame frame = new Frame();
		frame.add(grid);
		frame.pack();
		assertTrue(b.getX() > a.getX() && b.getY() == a.getY());
		assertTrue(c.getY() > a.getY() && c.getX() == a.getX());
		frame.dispose();
	}
}
