/*
 * Panel using GridBagLayout in which each add places a component in a given cell with the shared
 * public constraints, which default to 2-pixel insets and a north anchor.
 */
package de.bellavex.awtutil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

public class GridPanel extends Panel {
  private GridBagLayout layout;
  public GridBagConstraints constraints;

  public GridPanel() {
    layout = new GridBagLayout();
    setLayout(layout);
    constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.anchor = GridBagConstraints.NORTH;
  }

  public void add(Component c, int x, int y) {
    constraints.gridx = x;
    constraints.gridy = y;
    // setConstraints keeps a copy, so later edits to constraints affect only components added
    // after.
    layout.setConstraints(c, constraints);
    add(c);
  }
}
