package de.bellavex.epocutil;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import org.junit.Test;

public class EFrameTest {
	@Test
	public void toolbarStaysInTheFrameAfterSetLayout() {
		EFrame frame = new EFrame("Test", new String[] {"A", "B"});
		frame.setLayout(new GridLayout(1, 2));
		assertSame(frame, frame.toolbar.getParent());
		assertSame(frame.toolbar, ((BorderLayout) frame.getLayout()).getLayoutComponent(BorderLayout.EAST));
		assertEquals(0, frame.contentPanel.getComponentCount());
		frame.dispose();
	}
}
