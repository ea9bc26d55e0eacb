/*
 * Shows scrollable text with simple markup on a canvas. layoutText turns the text into a Vector of
 * lines, each an EntryList of runs tagged with a font index, and paint draws a page of those lines
 * starting at scrollIndex. Keys and performAction move scrollIndex one line at a time through a
 * clamping setter. setContent must run before the screen is used: it stores the owner, the OK and
 * Back action codes and data, lays out the text and adds the commands. sizeChanged recomputes the
 * metrics and lays the kept text out again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;

public final class RichTextScreen extends GestureCanvas implements
		CommandListener {

	private int height;
	private int width;
	private int linesPerPage;
	private int lineHeight;
	private boolean hasMoreBelow;
	private boolean hasMoreAbove;
        private Vector lines;

	/**
	 * Indexed by the font code each entry stores: layout uses 0 for body text, 1 for bold and h3
	 * text, and 2 for h2 text.
	 */
	private Font[] fonts = new Font[4];

	/**
	 * Margins in pixels, shared by all instances; text is drawn from x indent and y topMargin.
	 */
	private static int margin = 5;
	private static int indent = 5;
	private static int topMargin = margin;

	/**
	 * Index into lines of the first line drawn, kept within range by setScrollIndex.
	 */
	private int scrollIndex;

	private int wrapWidth;

	private WindowControl owner;

	private Integer okTarget;
	private ArgMap okData;
	/**
	 * When this is null, setContent adds no Back command, because commandAction unboxes it.
	 */
	private Integer backTarget;
	private ArgMap backData;

	private Command okCommand;
	private Command backCommand;

	/**
	 * Kept so that sizeChanged can lay the same text out again.
	 */
	private String text = null;

	public RichTextScreen() {
		height = this.getHeight();
		width = this.getWidth();

                lines = new Vector();

		fonts[0] = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);

		fonts[1] = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_BOLD, Font.SIZE_SMALL);

		fonts[2] = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);

		fonts[2] = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);

		lineHeight = fonts[0].getHeight();

		// Counted with the small plain font; for example, height 320 and font height 15 give (320
		// - 10) / 15 = 20 lines.
		linesPerPage = (height - 2 * margin) / lineHeight;

		hasMoreBelow = false;
		hasMoreAbove = false;

		scrollIndex = 0;

		// A width of 240 leaves 225 pixels for each line.
		wrapWidth = width - 3 * margin;

		this.setCommandListener(this);
	}

	public final void setContent(WindowControl owner, String title,
			Integer okTarget, ArgMap okData, Integer backTarget,
			ArgMap backData, String text) {
		this.owner = owner;

		this.okTarget = okTarget;
		this.okData = okData;

		this.backTarget = backTarget;
		this.backData = backData;

		this.text = text;

		this.setTitle(title);

		// Split the text into laid out lines once, so painting only draws them.
		layoutText(text);

		if (backTarget != null) {
			this.backCommand = new Command(I18n.translate("a.back"),
					Command.BACK, 30);
			this.addCommand(this.backCommand);
		}

		this.okCommand = new Command(I18n.translate("a.ok"), Command.OK, 0);
		this.addCommand(this.okCommand);
	}


	/**
	 * Swaps the OK and Back labels for accept and reject. commandAction still dispatches okTarget
	 * and backTarget, so setContent must have set them first.
	 */
	public final void showLicenseChoices() {
		if (this.okCommand != null)
			this.removeCommand(this.okCommand);

		if (this.backCommand != null)
			this.removeCommand(this.backCommand);

		this.okCommand = new Command(I18n.translate("a.accept license"),
				Command.OK, 0);

		this.backCommand = new Command(I18n.translate("a.reject license"),
				Command.BACK, 30);

		this.addCommand(this.okCommand);
		this.addCommand(this.backCommand);
	}


	private synchronized boolean isHasMoreBelow() {
		return hasMoreBelow;
	}

	private synchronized void setHasMoreBelow(boolean hasMoreBelow) {
		this.hasMoreBelow = hasMoreBelow;
	}

	private synchronized boolean isHasMoreAbove() {
		return hasMoreAbove;
	}

	private synchronized void setHasMoreAbove(boolean hasMoreAbove) {
		this.hasMoreAbove = hasMoreAbove;
	}

	private synchronized int getScrollIndex() {
		return scrollIndex;
	}

	/**
	 * With 30 lines and 20 per page the limit is 20, so 25 becomes 20. With fewer lines than half
	 * a page the limit is negative, and the later check sets 0.
	 */
	private synchronized void setScrollIndex(int scrollIndex) {
		// Scrolling stops when half a page of lines is left.
		int max = this.lines.size() - (linesPerPage / 2);
		if (scrollIndex >= max) {
			scrollIndex = max;
		}
		if (scrollIndex < 0) {
			scrollIndex = 0;
		}
		this.scrollIndex = scrollIndex;
	}

	/**
	 * getGameAction throws IllegalArgumentException for a code that is not a valid key; that case
	 * is mapped here to -1, which matches no case below.
	 */
	private int translateKey(int keyOrdinal) {
		int keyCode;
		try {
			keyCode = this.getGameAction(keyOrdinal);
		} catch (IllegalArgumentException e) {
			keyCode = -1;
		}
		return keyCode;
	}

	public final void keyPressed(int keyOrdinal) {
		int keyCode = translateKey(keyOrdinal);

		switch (keyCode) {
		case Canvas.UP:
			setScrollIndex(getScrollIndex() - 1);

			this.repaint();
			break;
		case Canvas.DOWN:

			setScrollIndex(getScrollIndex() + 1);

			this.repaint();
			break;
		default:
			break;
		}
	}

	/**
	 * Holding Up or Down repeats the one-line scroll of keyPressed.
	 */
	public final void keyRepeated(int keyOrdinal) {
		Log.log("keyRepeated: " + keyOrdinal);

		
		int keyCode = translateKey(keyOrdinal);

		switch (keyCode) {
		case Canvas.UP:
			setScrollIndex(getScrollIndex() - 1);

			this.repaint();
			break;
		case Canvas.DOWN:

			setScrollIndex(getScrollIndex() + 1);

			this.repaint();
			break;
		default:
			break;
		}
	
	}

	/**
	 * Applies the same one-line scroll for an action given as a Canvas game action code.
	 */
	protected final void performAction(int action) {
		switch (action) {
		case Canvas.UP:
			setScrollIndex(getScrollIndex() - 1);
			repaint();
			break;
		case Canvas.DOWN:
			setScrollIndex(getScrollIndex() + 1);
			repaint();
			break;
		default:
			break;
		}
	}

        /**
         * Words share a StringBuffer until a tag or a wrap closes the run, which is then added
         * with addEntry under the current font. currentWrapWidth tracks the pixels still free on
         * the line being built.
         */
        private synchronized void layoutText(final String text) {
            final String SPACE = " ";
            this.lines.removeAllElements();

            final TokenReader tr = new TokenReader(this, text);

            int currentFont = 0;
            StringBuffer sb = new StringBuffer();
            

            EntryList el = new EntryList(this);

            int currentWrapWidth = wrapWidth; // Remaining in pixels
            int width = 0;
           
            String token = tr.nextToken();
            while (token != null) {
                // A line break closes both the run and the line, and the next line starts with the
                // full wrap width.
                if ("</br>".equals(token) || "<br>".equals(token)) {

                    el.addEntry(sb, currentFont);
                    
                    // Artificial line feed.
                    lines.addElement(el);
                    el = new EntryList(this);
                    sb = new StringBuffer();
                    
                    currentWrapWidth = wrapWidth;

                    token = tr.nextToken();
                    continue;
                }

                if ("<b>".equals(token)) {
                    // New token
                    el.addEntry(sb, currentFont);
                    
                    // The bold run starts with a space to separate it from the run before it on
                    // the same line; the line keeps its remaining width.
                    sb = new StringBuffer(SPACE);
                    

                    currentFont = 1;

                    token = tr.nextToken();
                    continue;
                }
                if ("</b>".equals(token)) {
                    el.addEntry(sb, currentFont);
                    
                    sb = new StringBuffer(SPACE);

                    currentFont = 0;
                    token = tr.nextToken();
                    continue;
                }

				// Pending text becomes its own line. A blank bold spacer line then separates the
				// heading from any earlier lines, but no spacer is added at the very top.
				if ("<h2>".equals(token)) {
					if (sb.length() > 0) {
						el.addEntry(sb, currentFont);
						lines.addElement(el);
					}

					if (lines.size() > 0) {
						el = new EntryList(this);
						el.addEntry(new StringBuffer(), 1);
						lines.addElement(el);
					}

                    el = new EntryList(this);
                    sb = new StringBuffer();
                    currentWrapWidth = wrapWidth;
                    token = tr.nextToken();
                    
                   
                    // Headings switch to font 2 for their text; the closing tag makes the heading
                    // its own line and returns to font 0.
                    currentFont = 0x00000002;
                    continue;
                }

                if ("</h2>".equals(token)) {
                    el.addEntry(sb, currentFont);
                    
                    lines.addElement(el);
                    el = new EntryList(this);
                    sb = new StringBuffer();

                    currentFont = 0x00000000;
                    currentWrapWidth = wrapWidth;
                    token = tr.nextToken();
                    continue;
                }

				if ("<h3>".equals(token)) {
					if (sb.length() > 0) {
						el.addEntry(sb, currentFont);
						lines.addElement(el);
					}
					if (lines.size() > 0) {
						el = new EntryList(this);
						el.addEntry(new StringBuffer(), 1);
						lines.addElement(el);
					}
                    el = new EntryList(this);
					sb = new StringBuffer();
					currentWrapWidth = wrapWidth;
					token = tr.nextToken();
					
					// Same handling as h2, but with font 1.
					currentFont = 0x00000001;
                    continue;
                }

                if ("</h3>".equals(token)) {
                    el.addEntry(sb, currentFont);
                    
                    lines.addElement(el);
                    el = new EntryList(this);

                    sb = new StringBuffer();

                    currentFont = 0x00000000;
                    currentWrapWidth = wrapWidth;
                    token = tr.nextToken();
                    continue;
                }

                // The width includes a leading space even for the first word on a line, and the
                // word fits only if strictly less space remains. For example, 20 pixels free and a
                // 24-pixel word start a new line with 225 - 24 = 201 pixels left.
                width = this.fonts[currentFont].stringWidth(SPACE + token);
                if (currentWrapWidth - width > 0) {
                    // Word fits in the current line

                    if(sb.length() == 0){
                        sb.append(token);
                    }
                    else
                        sb.append(SPACE).append(token);
                    
                    currentWrapWidth -= width;

                } else {
                    // Word does not fit. Append the current EntryList to the lines, and start a new one for the current token.
                    el.addEntry(sb, currentFont);
                    lines.addElement(el);
                    
                    el = new EntryList(this);
                    // The word that did not fit opens the new line; a word wider than wrapWidth is
                    // never split and stands alone on its line.
                    sb = new StringBuffer(token);
                    currentWrapWidth = wrapWidth - width;
                }

                token = tr.nextToken();
            }

            // Text left after the last token forms the final line.
            if(sb.length()>0){
                el.addEntry(sb, currentFont);
                lines.addElement(el);
            }

            // Layout always restarts at the top, and the setter also clamps the index for the new
            // line count.
            this.setScrollIndex(0);
        }

	/**
	 * Draws lines from scrollIndex up to a page of linesPerPage or to the end. Within a line, x
	 * advances by each run's width; y advances by the height of the font of the line's first run.
	 */
	public final void paint(Graphics g) {
                // Fill the background with a toned image of the screen's size.
                g.drawImage(ToneImages.getToned(this.width,
                                                this.height,
                                                0,
                                                false),
                                                0,
                                                0,
                                                Graphics.LEFT|Graphics.TOP);

                g.setClip(0, 0, width, height);
                g.setColor(0);

                try {
                    int xPos = indent;
                    int yPos = topMargin;

                    int y = yPos;
                    int x = xPos;

                    setHasMoreAbove(false);
                    setHasMoreBelow(false);

                    if (getScrollIndex() > 0) {
                        setHasMoreAbove(true);
                    }

                    int endIdx = 0;

                    if ((lines.size() - getScrollIndex()) > linesPerPage) {
                        setHasMoreBelow(true);
                        endIdx = getScrollIndex() + linesPerPage;
                    } else { // there's room for it all
                        setHasMoreBelow(false);
                        endIdx = lines.size();
                    }

                    for (int i = getScrollIndex(); i < endIdx; i++) {

                        final EntryList row = (EntryList) lines.elementAt(i);

                        LabeledInt[] entries = new LabeledInt[row.entries.size()];
                        for(int ix = 0; ix < entries.length; ix++){
                            entries[ix] = (LabeledInt) row.entries.elementAt(ix);
                        }

                        x = indent;// Start over at each line

                        for (int j = 0; j < entries.length; j++) {
                            g.setFont(fonts[entries[j].value]);
                            g.drawString(entries[j].label,
                                x,
                                y,
                                Graphics.LEFT | Graphics.TOP);

                            x += fonts[entries[j].value].stringWidth(entries[j].label);
                        }

                        // The line height follows the font of the first entry.
                        y += fonts[entries[0].value].getHeight();
                    }

                    if (isHasMoreBelow()) {
                        Log.log("Scroll down");
                    }

                    if (isHasMoreAbove()) {
                        Log.log("Scroll up");
                    }

                }

                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            
	}

	/**
	 * Metrics are recomputed before layoutText because the wrap width and page size feed layout
	 * and scrolling. The lines Vector is replaced, and scrolling starts at the top.
	 */
	protected final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);

		height = this.getHeight();
		width = this.getWidth();

                lines = new Vector();

		fonts[0] = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);

		fonts[1] = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_BOLD, Font.SIZE_SMALL);

		fonts[2] = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);

		fonts[2] = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);

		lineHeight = fonts[0].getHeight();

		linesPerPage = (height - 2 * margin) / lineHeight;

		hasMoreBelow = false;
		hasMoreAbove = false;

		scrollIndex = 0;

		wrapWidth = width - 3 * margin;

		if (this.text != null)
			layoutText(this.text);
	}

	/**
	 * Uses the action codes and data set by setContent.
	 */
	public final void commandAction(Command command, Displayable disp) {

		if (command == backCommand) {
			owner.dispatchAction(backTarget.intValue(), backData);
		}
		if (command == okCommand) {
			owner.dispatchAction(okTarget.intValue(), okData);
		}

	}
}
