/*
 * Tests EFrame through a subclass that adds a "User" item to every menu and records the last
 * toolbar button pressed. They check the menu layout, the menu actions, where added parts end up,
 * the tiny frame's size and buttons, and the clock's toggling. click sends an ActionEvent straight
 * to its source, so no window has to be shown. The static defaultSizeTag is reset to TINY after
 * each test, because one test switches it to NORMAL.
 */
package de.bellavex.epocutil;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EFrameTest {
	/**
	 * Six labels, but a tiny frame shows only three buttons and a normal frame shows four.
	 */
	private static final String[] SIX = {"1", "2", "3", "4", "5", "6"};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An application as a user derives it from EFrame. */
	static class App extends EFrame {
		/**
		 * The last buttonNo received, counted from 1.
		 */
		int pressed;

		App(String[] labels) {
			super("App", labels);
		}

		public void addUserItems(Menu menu) {
			addMenuItem(menu, "User");
		}

		public void buttonPressed(int buttonNo) {
			pressed = buttonNo;
			super.buttonPressed(buttonNo);
		}
	}

	@After
	public void resetSizeTag() {
		EFrame.defaultSizeTag = EFrame.TINY;
	}

	/**
	 * MenuItem is not a Component, so each kind needs its own cast to reach dispatchEvent.
	 */
	static void click(Object source) {
		ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "");
		if (source instanceof MenuItem) {
			((MenuItem) source).dispatchEvent(e);
		} else {
			((Component) source).dispatchEvent(e);
		}
	}

	private static String labels(Menu menu) {
		String s = "";
		for (int i = 0; i < menu.getItemCount(); i++) {
			s += (i > 0 ? "," : "") + menu.getItem(i).getLabel();
		}
		return s;
	}

	/**
	 * Looks only at direct children, not nested containers.
	 */
	private static Vector parts(Container c, Class type) {
		Vector v = new Vector();
		for (int i = 0; i < c.getComponentCount(); i++) {
			if (type.isInstance(c.getComponent(i))) {
				v.addElement(c.getComponent(i));
			}
		}
		return v;
	}

	@Test
	public void menusPutUserItemsFirst() {
		App app = new App(SIX);
		// A frame with toolbar labels gets a third menu, and user items come before the built-in
		// ones; the no-argument EFrame has two menus and no toolbar item.
		assertEquals(3, app.menuBar.getMenuCount());
		assertEquals("User,Close", labels(app.fileMenu));
		assertEquals("User,Show toolbar", labels(app.viewMenu));
		assertEquals("User,About\u2026,Help", labels(app.toolsMenu));
		EFrame plain = new EFrame();
		assertEquals(2, plain.menuBar.getMenuCount());
		assertNull(plain.toolbarItem);
		app.dispose();
		plain.dispose();
	}

	@Test
	public void menuItemsToggleToolbarShowAboutAndRunHelp() throws Exception {
		App app = new App(SIX);
		click(app.toolbarItem);
		assertFalse(app.toolbar.isVisible());
		click(app.toolbarItem);
		assertTrue(app.toolbar.isVisible());
		click(app.aboutItem);
		assertTrue(app.aboutDialog.isVisible());
		click(app.aboutDialog.continueB);
		assertFalse(app.aboutDialog.isVisible());
		File done = new File(tmp.getRoot(), "done");
		File help = new File(tmp.getRoot(), "help.sh");
		// A shell script that creates "done"; clicking Help runs it, and completion is polled for
		// up to 50 × 100 ms.
		FileOutputStream out = new FileOutputStream(help);
		out.write(("#!/bin/sh\ntouch " + done + "\n").getBytes());
		out.close();
		help.setExecutable(true);
		app.setHelpDocument(help.getPath());
		click(app.helpItem);
		for (int i = 0; i < 50 && !done.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.exists());
		app.dispose();
	}

	@Test
	public void partsGoWhereTheyBelong() {
		EFrame frame = new EFrame("Test", new String[] {"A", "B"});
		// After setLayout the frame still has a BorderLayout with the toolbar at EAST, so the
		// GridLayout must have gone to the content panel.
		frame.setLayout(new GridLayout(1, 2));
		assertSame(frame, frame.toolbar.getParent());
		assertSame(frame.toolbar, ((BorderLayout) frame.getLayout()).getLayoutComponent(BorderLayout.EAST));
		assertEquals(0, frame.contentPanel.getComponentCount());
		Label label = new Label("x");
		frame.add(label);
		assertSame(frame.contentPanel, label.getParent());
		frame.setTitle("Neu");
		// The new title appears in the first label of the toolbar's first child.
		assertEquals("Neu", ((Label) ((Container) frame.toolbar.getComponent(0)).getComponent(0)).getText());
		frame.dispose();
	}

	@Test
	public void tinyFrameHasA480x160AreaAndThreeButtons() {
		App app = new App(SIX);
		app.setLocation(100, 50);
		app.setVisible(true);
		app.validate();
		// The tiny size gives a 480 × 160 area shared by the content panel and the toolbar.
		assertEquals(480, app.contentPanel.getWidth() + app.toolbar.getWidth());
		assertEquals(160, app.contentPanel.getHeight());
		Vector buttons = parts(app.toolbar, EFrame.Toolbar.TButton.class);
		assertEquals(3, buttons.size());
		// Index 1 is the second button, so pressed becomes 2.
		click(buttons.elementAt(1));
		assertEquals(2, app.pressed);
		app.dispose();
	}

	@Test
	public void tinyClockTogglesAndNormalShowsTheDate() {
		App tiny = new App(SIX);
		Vector labels = parts(tiny.toolbar, EFrame.Toolbar.TDateTime.class);
		assertEquals(1, labels.size());
		EFrame.Toolbar.TDateTime clock = (EFrame.Toolbar.TDateTime) labels.elementAt(0);
		// Each click toggles the clock: the first shows the date as "EE dd", the second shows a
		// time containing ':'.
		MouseEvent e = new MouseEvent(clock, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
		clock.dispatchEvent(e);
		String date = new SimpleDateFormat("EE dd").format(new Date());
		assertEquals(date, clock.getText());
		clock.dispatchEvent(e);
		assertTrue(clock.getText().indexOf(':') > 0);
		// NORMAL gives four buttons and two date/time labels.
		EFrame.defaultSizeTag = EFrame.NORMAL;
		App normal = new App(SIX);
		assertEquals(4, parts(normal.toolbar, EFrame.Toolbar.TButton.class).size());
		assertEquals(2, parts(normal.toolbar, EFrame.Toolbar.TDateTime.class).size());
		tiny.dispose();
		normal.dispose();
	}
}
