package de.bellavex.epocutil;

import de.bellavex.awtutil.GridPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class to manage AWT frames for applications on the EPOC-platform
 * and possibly other platforms as well.
 *
 */
public class EFrame extends Frame
                    implements ActionListener {

    public static final int TINY = 0;
    public static final int NORMAL = 1;
    public static final int LARGE = 2;

    /**
     * Used as the initial sizeTag of each new frame; it must stay 0..2 because it indexes the
     * Toolbar arrays.
     */
    public static int defaultSizeTag = TINY; // default is tiny
    
    /**
     * Must stay in the range TINY..LARGE; toolbar components index their dimension arrays with it
     * on every layout.
     */
    public int    sizeTag = defaultSizeTag;

    public static final Font MENU_FONT = new Font("Dialog", Font.BOLD, 14);

    public boolean    isEpoc = false;

    public  Panel         contentPanel;
    public  Toolbar       toolbar;
    public  AboutDialog   aboutDialog;
    public  MenuBar       menuBar;
    public  Menu          fileMenu;
    public  MenuItem      closeItem;
    public  Menu          viewMenu;
    public  MenuItem      toolbarItem;
    public  Menu          toolsMenu;
    public  MenuItem      aboutItem;
    public  MenuItem      helpItem;
    public  String        helpDocument;


    /**
     * Create instance of EFrame
     */
    public EFrame() {
        this("JavaApp");  // default title
    }


    /**
     * Create instance of EFrame
     *
     * @param title For the titlebar of the derived Frame.
     */
    public EFrame(String title) {
        this(title, null); // no toolbar
    }

    
    /**
     * Create instance of EFrame
     *
     * @param title       For the titlebar of the derived Frame.
     * @param labels      For the toolbar buttons. <code>null</code> means no toolbar at all.
     */
    public EFrame(String title, String[] labels) {
        super(title);
        try {
            isEpoc = EpocUtil.isEpoc();
        } catch ( Exception e ) {
        }
        if ( isEpoc ) {
            Dimension scr = getToolkit().getScreenSize();
            // Under 240 pixels high is TINY, under 480 is NORMAL, otherwise LARGE; this index
            // selects entries in the Toolbar size, colour and button count arrays.
            sizeTag = scr.height < 240 ? TINY : (scr.height < 480 ? NORMAL : LARGE);
            // Try to use full screen
            frameX      = - BORDER_WIDTH;
            frameY      = - TITLE_HEIGHT;
            frameWidth  =   scr.width  + 2*BORDER_WIDTH;
            frameHeight =   scr.height + BORDER_WIDTH + TITLE_HEIGHT;
        } else if ( EpocUtil.isDebug() ) {
	          System.out.println( System.getProperty("os.name") );
	          System.out.println(
                DateFormat.getDateTimeInstance(
                      DateFormat.FULL, DateFormat.FULL
                ).format( new Date() )
              );
        }

        // Create inner panel that ultimately derived classes can add components to
        contentPanel  = new Panel();
        contentPanel.setLayout( new BorderLayout() );
        super.add( contentPanel, "Center" );
        if ( labels != null ) {
            toolbar   = new Toolbar(this, title, labels);
            // add the toolbar on the right side
            super.add( toolbar, "East" );
        }
        aboutDialog = new AboutDialog(this, this);

        // Create menubar and menus
        menuBar     = new MenuBar();

        // Add file menu
        fileMenu = new Menu( "File" );
        // Add user menu entries
        addUserItems( fileMenu );
        // Added after the user items, so Close always ends up last in the File menu.
        closeItem  = addMenuItem( fileMenu, "Close", KeyEvent.VK_E );
        addMenu( fileMenu );

        // Add view menu
        viewMenu = new Menu( "View" );
        // Add user menu entries
        addUserItems( viewMenu );
        // Add toolbar item
        if ( toolbar != null ) {
            // The toggle item exists only when the toolbar was created here; a toolbar added later
            // with addToolbar gets no menu item.
            toolbarItem = addMenuItem( viewMenu, "Show toolbar", KeyEvent.VK_T );
        }
        addMenu( viewMenu );

        // Add tool-menu
        toolsMenu  = new Menu( "Tools" );
        // Add user menu entries
        addUserItems( toolsMenu );
        aboutItem  = addMenuItem( toolsMenu, "About\u2026", KeyEvent.VK_A );
        helpItem   = addMenuItem( toolsMenu, "Help",        KeyEvent.VK_H );
        addMenu( toolsMenu );

        // Set menubar
        setMenuBar( menuBar );

        // Do shutdown on window close
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    shutDown();
                }
        });
        // Help lookup takes the first readable candidate directory; if neither is readable,
        // helpDocument stays null and help() does nothing.
        if ( isEpoc ) {
            EpocUtil.setWindow();
            // Find help data
            String root = "Z:\\System\\Data\\";
            String[] candidates = {root + "Help", root + "Hilfe"};
            for (int i=0; i<candidates.length; i++) {
                if ( new File(candidates[i]).canRead() ) {
                    helpDocument = candidates[i];
                    break;
                }
            }
        }
    }

    /**
     * Adds a toolbar on the right with the same title as the framem, 
     * and the given button names.
     */
    public void addToolbar(String[] labels) {
        addToolbar(getTitle(), labels);
    }

    /**
     * Adds a toolbar with title and button names.
     */
    public void addToolbar(String title, String[] labels) {
        toolbar = new Toolbar(this, title, labels);
        // add the toolbar on the right side
        super.add( toolbar, "East" );
    }

    /**
     * Called from menu creation
     * to add or insert user menu entries and/or submenues
     */
    public void addUserItems(Menu menu) {
    }

    /**
     * Adds a menu to the menubar.
     * If menu has no items, nothing is added to the menubar.
     */
    public void addMenu(Menu menu) {
        // Empty menus are skipped so the menubar never shows a menu without entries.
        if ( menu.getItemCount() > 0 ) {
            menu.setFont( MENU_FONT );
            menuBar.add( menu );
        }
    }

    /**
     * Adds menu item without shortcut
     */
    public MenuItem addMenuItem(Menu menu, String itemName) {
        return addMenuItem(menu, itemName, 0, false);
    }

    /**
     * Adds menu item with shortcut
     */
    public MenuItem addMenuItem(Menu menu, String itemName, int keyCode) {
        return addMenuItem(menu, itemName, keyCode, false);
    }

    /**
     * Adds menu item with optional shift-modifier
     */
    public MenuItem addMenuItem(Menu menu, String itemName, int keyCode, boolean shift) {
        MenuItem result;
        // A keyCode of 0 means no shortcut.
        if ( keyCode != 0 ) {
            result = new MenuItem( itemName, new MenuShortcut(keyCode,shift) );
        } else {
            result = new MenuItem( itemName );
        }
        result.addActionListener( this );
        menu.add( result );
        result.setFont( MENU_FONT );
        return result;
    }

    /**
     * Sets help documebnt used by help method.
     */
    public void setHelpDocument( String s ) {
        try {
            // Stored as a canonical path when it can be resolved; otherwise the given string is
            // kept unchanged.
            helpDocument = new File(s).getCanonicalPath();
        } catch (IOException ioe) {
            helpDocument = s;
        }
    }

    // The bounds of the frame - to be used especially for the Epoc platform
    private final static int BORDER_WIDTH = 5;
    private final static int TITLE_HEIGHT = 26;
    protected int frameX;
    protected int frameY;
    protected int frameWidth;
    protected int frameHeight;
    /**
     * Makes the screen visible and adjusts the size for EPOC platform.
     */
    public void setVisible(boolean b) {
        if ( b == true ) {
            // On EPOC the full-screen bounds from the constructor are applied before showing;
            // elsewhere the size is the content size for sizeTag plus the measured decoration.
            if ( isEpoc ) {
                setBounds(frameX, frameY, frameWidth, frameHeight);
            } else {
                super.setVisible(true); // must turn on visibility now to fetch width
                // Insets of the frame around the content panel: decoration and menubar, known
                // only after the frame is shown.
                Insets i = getInsets();
                switch (sizeTag) {
                    case TINY:
                        // Content area of 480x160 for TINY, 640x240 for NORMAL and 640x480 for
                        // LARGE, each enlarged by the decoration insets.
                        frameWidth   = i.left + 480 + i.right;
                        frameHeight  = i.top  + 160 + i.bottom;
                        break;
                    case NORMAL:
                        frameWidth   = i.left + 640 + i.right;
                        frameHeight  = i.top  + 240 + i.bottom;
                        break;
                    default:
                        frameWidth   = i.left + 640 + i.right;
                        frameHeight  = i.top  + 480 + i.bottom;
                        break;
                }
                setSize(frameWidth, frameHeight);
                if ( EpocUtil.isDebug() ) {
                    System.out.println("Size: " + frameWidth + "x" + frameHeight);
                }
            }
        }
        // For non-EPOC frames this second call follows the setSize above; the focus request is
        // only made once the frame is shown.
        super.setVisible(b); // this shows the frame
        if ( b ) {
        	  // Put focus in the content area
        	  contentPanel.requestFocus();
        }
    }

    /**
     * Sets the title, also on the toolbar
     */
    public void setTitle(String title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Adds to contentPanel
     *
     * @exclude
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        // Until contentPanel exists, and for contentPanel and the toolbar, components go into the
        // frame; afterwards every add, including add(comp) from subclasses, is redirected into
        // contentPanel.
        if (contentPanel != null && comp != contentPanel && comp != toolbar) {
            contentPanel.add(comp, constraints, index);
        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    /**
     * Sets the layout of the contentPanel
     */
    public void setLayout(LayoutManager mgr) {
        // setLayout is called by the Frame constructor before contentPanel is assigned, so the
        // null check is needed; afterwards layout changes apply to contentPanel and the frame
        // keeps its own BorderLayout.
        if (contentPanel != null) {
            contentPanel.setLayout(mgr);
        } else {
           super.setLayout(mgr);
        }
    }


    /**
     *  Handle the user actions.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == closeItem) {
            shutDown();
        } else if (ae.getSource() == toolbarItem  &&  toolbar != null) {
            toolbar.setVisible( !toolbar.isVisible() );
        } else if (ae.getSource() == aboutItem) {
            aboutDialog.setVisible(true);
        } else if (ae.getSource() == helpItem) {
            help();
        }
    }


    /**
     * The About dialog.
     */
    public static class AboutDialog
                     extends Dialog
                  implements ActionListener {
        
        Button   continueB;
        public String[] text;
        final int WIDTH = 300;
        final int HEIGHT = 100;
        private final EFrame frame;

	      /**
        * Making dialog
        */
        AboutDialog(EFrame frame, Frame f) {
            super( f );
            this.frame    = frame;
            continueB     = new Button("Continue");
            text          = new String[] {""};      // Use this to set text
            setLayout(new FlowLayout());
            GridPanel content = new GridPanel();
            Canvas textCanvas = new Canvas() {
                    public void paint(Graphics g) {
                        paintText(g);
                    }
            };
            textCanvas.setSize(WIDTH, HEIGHT);
            content.add(textCanvas, 0, 0);
            content.add(continueB,  0, 1);
		        continueB.addActionListener( this );
            add(content);
            pack();
	      }


	      /**
	       *  Handle the user actions.
	       */
	      public void actionPerformed(ActionEvent ae) {
	          if (ae.getSource() == continueB) {
	              setVisible( false );
	          }
	      }

	      /**
	       *  Paint the text of the about dialog.
	       */
	      public void paintText(Graphics g) {
	          FontMetrics fm = g.getFontMetrics();
	          int l = text.length;
	          for (int i=0; i<l; i++) {
		            // Each line is centred horizontally; with l lines, line i sits at
		            // HEIGHT*(i+1)/(l+1), spacing them evenly, e.g. one line at y=50.
		            int w = (WIDTH-fm.stringWidth(text[i]))/2;
		            g.drawString(text[i], w, HEIGHT*(i+1)/(l+1));
	          }
	      }  // paint()

    }  // AboutDialog


    /**
     * The toolbar on the right side.
     */
    public static class Toolbar
                  extends GridPanel
	                implements Runnable {

        // Private window objects.
        private TTitle     title;
        private TButton[]  buttons;
        private TDateTime  clockLabel;
        private TDateTime  dateLabel;
        private static final int DT_TIME = 0;
        private static final int DT_DATE = 1;
        private static final int DT_TOGGLE = 2;

        // Resolution dependend data
        private final Insets INSETS = new Insets(1,0,1,0);
        private final Dimension[] buttonDimension =
            {new Dimension(49, 35), new Dimension(69, 37), new Dimension(69, 48)};
        private final Dimension[] titleDimension  =
            {new Dimension(47, 23), new Dimension(67, 23), new Dimension(67, 48)};
        private final Dimension[] labelDimension  =
            {new Dimension(47, 24), new Dimension(67, 24), new Dimension(67, 24)};
        private final Color[] backgroundColor     =
            {Color.white,Color.white,new Color(0xce,0xce,0xce)};
        private final Color[] buttonColor         =
            {Color.lightGray,Color.lightGray,new Color(0xa5,0x9a,0xce)};
        private final int[] buttonCount           =
            {3,4,6};

        final EFrame frame;

        public static class TTitle
                      extends Container {
            
            private Label      label;
			      final Toolbar toolbar;


            /**
             * Creates an instance of a title label.
             */
            public TTitle(Toolbar toolbar, String s) {
            	  this.toolbar = toolbar;
                // Use the rest of the toolbar for the title
                super.setLayout(new BorderLayout());
        	      label = new Label(s, Label.CENTER);
        	      add(label, "Center");
        	      // Click => TaskList
                MouseAdapter o =
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        toolbar.frame.taskList();
                    }
                };
                addMouseListener( o );
        	      label.addMouseListener( o );
            }

  	        /**
  	         * Sets the title text
  	         */
  	        public void setText(String s) {
  	            label.setText(s);
  	        }

            /**
             * Overwritten to return the richt preferred size.
             */
            public Dimension getPreferredSize() {
                return toolbar.titleDimension[toolbar.frame.sizeTag];
            }

            /**
             * Overwritten to return the richt minimum size.
             */
            public Dimension getMinimumSize() {
                return toolbar.titleDimension[toolbar.frame.sizeTag];
            }
        }


        public static class TButton
                      extends Button
                   implements ActionListener {
            
            private int index;
            private final Toolbar toolbar;


            /**
             * Creates a toolbar-style button.
             */
            public TButton(Toolbar toolbar, int aindex, String buttonLabel) {
                super(buttonLabel);
                this.toolbar = toolbar;
            	  this.index = aindex;
            	  addActionListener( this );
            }

            /**
             * Reports the pressed button to the frame.
             */
            public void actionPerformed(ActionEvent evt) {
            	  toolbar.frame.buttonPressed( index );
            }


            /**
             * Overwritten to return the richt preferred size.
             */
            public Dimension getPreferredSize() {
                return toolbar.buttonDimension[toolbar.frame.sizeTag];
            }

            /**
             * Overwritten to return the richt minimum size.
             */
            public Dimension getMinimumSize() {
                return toolbar.buttonDimension[toolbar.frame.sizeTag];
            }
        }


        public static class TDateTime
                       extends Label {
            
            private DateFormat format;
            private DateFormat dateFormat;
            private DateFormat timeFormat;
            private int type;
            private final Toolbar toolbar;

            /**
             * Creates a toolbar label for date/time.
             */
            public TDateTime(final Toolbar toolbar, int type) {
                super("", Label.CENTER);
            	  this.toolbar = toolbar;
            	  this.type = type;
            	  switch (type) {
               	    case DT_TIME:
               	        format = DateFormat.getTimeInstance( DateFormat.SHORT );
               	        break;
               	    case DT_DATE:
               	        format = new SimpleDateFormat("EE dd");
               	        break;
               	    case DT_TOGGLE: // toggles between time and date on click
                   	  timeFormat = DateFormat.getTimeInstance( DateFormat.SHORT );
                   	  dateFormat = new SimpleDateFormat("EE dd");
               	        format = timeFormat;
                        addMouseListener( new MouseAdapter() { public void mouseClicked(MouseEvent e) { clicked(); } } );
               	        break;
            	  }
            }

            final void clicked() {
                // Only DT_TOGGLE labels get the mouse listener, so for other types this branch
                // never runs.
                if ( format == dateFormat ) {
                	    format = timeFormat;
                } else {
                    format = dateFormat;
                }
                updateClock();
            }

            /**
             * Shows the current time or date.
             */
            public synchronized void updateClock() {
            	  Date now = new Date();
            	  String t = format.format(now);
            	  // Short results are left as they are; longer ones have their last space removed
            	  // and the rest lowercased, so a time with a suffix such as "10:30 PM" becomes
            	  // "10:30pm" and fits the narrow label.
            	  if ( t.length() > 6 ) {
            	      int i = t.lastIndexOf(' ');
            	      // i > 0 requires a space that is not the first character.
            	      if ( i > 0) {
            	          t = t.substring(0, i) + t.substring(i+1).toLowerCase();
            	      }
            	  }
            	  setText( t );
            }


            /**
             * Overwritten to return the richt size.
             */
            public Dimension getPreferredSize() {
                return toolbar.labelDimension[toolbar.frame.sizeTag];
            }


            /**
             * Overwritten to return the richt size.
             */
            public Dimension getMinimumSize() {
                return toolbar.labelDimension[toolbar.frame.sizeTag];
            }
        }


        /**
         * Creates a toolbar to the right.
         */
        public Toolbar(EFrame frame, String titleLabel, String[] buttonLabels) {
            // First the grid panel part
            this.frame = frame;
            setBackground( backgroundColor[frame.sizeTag] );
            // Level 1: The title
            constraints.insets = new Insets( 0, 0, 0, 0 );
            constraints.fill    = GridBagConstraints.NONE;
            constraints.anchor  = GridBagConstraints.CENTER;
            constraints.gridheight  = 1;
            constraints.gridwidth  = GridBagConstraints.REMAINDER;
            setFont( new Font("Dialog", Font.BOLD, 12) );
            title = new TTitle(this, titleLabel);
            add(title, 0, 0);
            // Level 2..n+1: The buttons
            constraints.fill = GridBagConstraints.BOTH;
            int n = buttonLabels.length;
            // Extra labels beyond the per-size limit (3, 4 or 6) are dropped, so buttonPressed
            // only ever receives numbers 1..n.
            if ( n > buttonCount[frame.sizeTag]) n = buttonCount[frame.sizeTag];
            buttons = new TButton[n];
            for ( int i=0; i<n; i++) {
                // Button numbers start at 1, matching their grid row under the title.
                TButton b = new TButton(this, i+1, buttonLabels[i]);
                buttons[i] = b;
                b.setBackground( buttonColor[frame.sizeTag] );
                add( b, 0, i+1 );
            }
            // Level n+1: An empty label
            Label empty = new Label("");
            empty.setBackground( backgroundColor[frame.sizeTag] );
            // The empty label takes the spare vertical space, pushing the clock and date to the
            // bottom.
            constraints.weighty = 2.0;
            constraints.fill = GridBagConstraints.NONE;
            add(empty, 0, n+1);
            // Level n+2
            if ( frame.sizeTag == TINY ) {
                clockLabel = new TDateTime(this, DT_TOGGLE);
            } else {
                clockLabel = new TDateTime(this, DT_TIME);
            }
            clockLabel.setBackground( backgroundColor[frame.sizeTag] );
            clockLabel.setFont( new Font("Dialog", Font.BOLD, 16) );
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor  = GridBagConstraints.SOUTH;
            add(clockLabel, 0, n+2);
            // Level n+3
            if ( frame.sizeTag != TINY ) {
                dateLabel = new TDateTime(this, DT_DATE);
                dateLabel.setBackground( backgroundColor[frame.sizeTag] );
                add(dateLabel, 0, n+3);
                dateLabel.setFont( new Font("Dialog", Font.PLAIN, 14) );
            }

            // Then start status thread
	          new Thread( this ).start();
        }


        /**
         * Returns the insets leaving room for the border.
         */
        public Insets  getInsets() {
            return INSETS;
        }

        /**
         * Draws a 1 pixel black border around the panel.
         */
        public void paint(Graphics g) {
    	      super.paint( g );
    	      Dimension d = getSize();
    			  g.setColor( Color.black );
    			  g.drawRect( 0, 0, d.width-1, d.height-1 );
        }


        /**
         * Updates the clock each second.
         */
        public void run() {
        	  while ( true ) {
        	      // The labels are refreshed only while the toolbar and its parent are visible.
        	      if ( isVisible()
        	         && getParent() != null
        	         && getParent().isVisible() ) {
        	    	      updateClock();
        	      }
        		  try { Thread.sleep( 1000 ); } catch ( Exception e ) {}
        	  }
        }

        /**
         * Updates the clock line.
         */
        public void updateClock() {
            // Update labels
            if ( clockLabel.isVisible() ) {
                clockLabel.updateClock();
            }
            if ( dateLabel != null && dateLabel.isVisible() ) {
                dateLabel.updateClock();
            }
        }

        /**
         * Sets the title text
         */
        public void setTitle(String s) {
            title.setText(s);
        }

	  }  // EFrame.Toolbar

  /**
   * Shuts down the application after a short delay.
   */
  public void shutDown() {
      // Exit runs on a separate thread after 300 ms so the event handler that called shutDown can
      // return first.
      new Thread(){
          public void run() {
              // Make sure that event handlers have terminated
              try {
                  Thread.sleep(300);
              } catch (InterruptedException ie) {
              }
              System.exit(0);
          }
      }.start();
  }

  /*
   * Overwriteable to open the task list.
   */
  public void taskList() {
      EpocUtil.displayTaskList();
  }

  /*
   * Overwriteable to dispatch a buttonPressed.
   */
  public void buttonPressed(int buttonNo) {
  	  // Normalize focus
      contentPanel.requestFocus();
  }

  /*
   * Opens help.
   */
  public void help() {
      // Without a help document the Help item has no effect.
      if (helpDocument != null) {
            try {
              EpocUtil.openDocument(helpDocument);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
      }
  }

}
