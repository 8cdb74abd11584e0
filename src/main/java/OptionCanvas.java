/*
 * Draws a full-screen scrolling form. The form has an optional top image, header and caption text
 * blocks, a menu whose first option is an editable line of digits and whose later options sit in
 * narrow centred boxes, more text blocks below, a scroll bar, and a command bar with two labels.
 * The set methods wrap text into Vectors of lines and call setup(), which totals block heights
 * into canvasHeight, records each option's bottom in vMenuOffset and sizes the scroll bar thumb;
 * paint() then walks the blocks downward from scrollPosition. A thread started in the constructor
 * blinks the caret, ends multi-tap cycling and repaints about every 50 ms. While input mode is on,
 * keyPressed() edits textBuf and rebuilds the menu through clearList() and addItem(); otherwise
 * dispatchTextEditEvent() moves the selection and scroll offset and calls the listener.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable canvas that shows header and caption text blocks, a list of
 * menu options whose first option is an editable numeric input line, and a
 * command bar at the bottom.
 */
public final class OptionCanvas extends Canvas implements Runnable {

	/**
	 * Action identifier sent for keys -7, -22, 22 and '#'.
	 */
	public static int ACTION_LEFT_SOFT = 1;
	
	/**
	 * Action identifier sent for the fire key and keys -5, -6, -21, 21 and '*'.
	 */
	public static int ACTION_RIGHT_SOFT = 2;
	
	/**
	 * Sent to the listener by dispatchTextEditEvent(int) for the LEFT and RIGHT game actions. They
	 * are private, so a listener sees only the values 3 and 4.
	 */
	private static int ACTION_LEFT = 3;
	private static int ACTION_RIGHT = 4;

	/**
	 * Pixel spacing used by both setup() and paint(). gapLines goes below every text line and
	 * gapItem below every option line. indentLeft is the x of small-font captions and option
	 * boxes, indentFirst the x of main-font header and memo lines, and gapColumn the inset of
	 * option text inside its box.
	 */
	private int gapLines = 1;
	private int indentLeft = 5;
	private int indentFirst = 5;
	private int initialScroll = 0;
	private int gapColumn = 5;
	private int gapItem = 5;

	/**
	 * Zero or negative: content is drawn starting at this y, so -40 moves everything up 40 px.
	 * scrollValueCheck() keeps it between 0 and -(canvasHeight - canvasBottom).
	 */
	private int scrollPosition = 0; // offset from top

	/**
	 * Height of the scroll bar thumb.
	 */
	private int scrollBar = 0;

	/**
	 * Total height of the laid out content.
	 */
	private int canvasHeight = 0;
	
	/**
	 * Drawing area width.
	 */
	private int canvasWidth;
	
	/**
	 * Bottom of the scrollable area, just above the command bar.
	 */
	private int canvasBottom;

	/**
	 * Full screen height.
	 */
	private int screenHeight;

	/**
	 * Height of the command bar.
	 */
	private int commandBarHeight;

	/**
	 * Horizontal indent of the command labels.
	 */
	private int commandIndent;

	/**
	 * Current selected item in the menu. 
	 */
	public static int selected = 0;

	/**
	 * Current column processed during paint. 
	 */
	private int currentColumn;

	/**
	 * One Boolean per menu option telling whether that option is marked.
	 */
	private Vector marked;

	private int blink = 0;

	/**
	 * Row count used for the height of every option box. It starts at 0 and is set to the selected
	 * option's line count, or 1 for an option with no lines, when paint() reaches that option.
	 * Boxes drawn before that point use the value left from the previous paint.
	 */
	private int rows;
	/**
	 * fontMain (bold) draws the header, memos, options and command labels. fontSmall draws
	 * captions and sets most gap sizes, and fontBottom draws vFooterMemo11.
	 */
	private Font fontSmall;
	private Font fontMain;
	private Font fontBottom;

	/**
	 * Image drawn at the top of the canvas.
	 */
	private Image img = null;

	private Image imgBack = null;

	private Image backgroundImage = null;

	private boolean changed = false;

	/*
	 * Vectors store the wrapped lines of each text item on Canvas.
	 */
	private Vector vHeaderItems;
	/**
	 * vInitialMemo and vFooterMemo1 to vFooterMemo8 hold main-font text from setHeaderLines().
	 * vCaptionItems1 to vCaptionItems8 and vFooterMemo9 to vFooterMemo11 hold small-font text from
	 * setCaptionLines(). Several of these stay null until their setter runs, and paint() calls
	 * size() on them inside a catch. Both setters must therefore have run before anything below
	 * the menu is drawn.
	 */
	private Vector vInitialMemo;
	private Vector vCaptionItems1;
	private Vector vCaptionItems2;
	private Vector vCaptionItems3;
	private Vector vCaptionItems4;
	private Vector vCaptionItems5;
	private Vector vCaptionItems6;
	private Vector vCaptionItems7;
	private Vector vCaptionItems8;
	private Vector vFooterMemo1;
	private Vector vFooterMemo2;
	private Vector vFooterMemo3;
	private Vector vFooterMemo4;
	private Vector vFooterMemo5;
	private Vector vFooterMemo6;
	private Vector vFooterMemo7;
	private Vector vFooterMemo8;
	private Vector vFooterMemo9;
	private Vector vFooterMemo10;
	
	private Vector vFooterMemo11;
	
	/**
	 * This vector houses options of the menu; each option is a Vector
	 * of its wrapped lines.
	 */
	private Vector vMenuItems;

	/**
	 * Bottom offset of each menu option, computed in setup().
	 */
	private Vector vMenuOffset;

	/**
	 * Colour of the header, memo and caption text and of the command labels.
	 */
	private int textColor = 0x152247;

	/**
	 * Null until setListener() is called; each call to it is guarded by a null check.
	 */
	private OptionCanvasListener listener = null;
	
	/**
	 * Runs run(), which has no exit condition and repaints for as long as the canvas exists.
	 */
	private Thread th;
	
	/**
	 * When true, keyPressed() treats digits, clear keys and left/right as text editing. Either
	 * soft key sets it back to false, and keyRepeated() ignores every key while it is true.
	 */
	private boolean enableInputMode = false;

	/**
	 * Multi-tap character cycles, one array per digit key. Each holds only its own digit, so
	 * pressing the key again within the timeout replaces the character with the same digit. The
	 * alt set is chosen for the first character of the text.
	 */
	private static char[] numChar1 = {'1'};
	private static char[] numChar2 = {'2'};
	private static char[] numChar3 = {'3'};
	private static char[] numChar4 = {'4'};
	private static char[] numChar5 = {'5'};
	private static char[] numChar6 = {'6'};
	private static char[] numChar7 = {'7'};
	private static char[] numChar8 = {'8'};
	private static char[] numChar9 = {'9'};
	private static char[] numChar0 = {'0'};
	private static char[] altNumChar1 = {'1'};
	private static char[] altNumChar2 = {'2'};
	private static char[] altNumChar3 = {'3'};
	private static char[] altNumChar4 = {'4'};
	private static char[] altNumChar5 = {'5'};
	private static char[] altNumChar6 = {'6'};
	private static char[] altNumChar7 = {'7'};
	private static char[] altNumChar8 = {'8'};
	private static char[] altNumChar9 = {'9'};
	private static char[] altNumChar0 = {'0'};

	/**
	 * textBuf is the text being edited. inputText is a String copy refreshed after each edit; it
	 * becomes the first option's text and is measured for the caret.
	 */
	private StringBuffer textBuf = new StringBuffer();
	private String inputText = new String();
	
	/**
	 * the most recently used key as passed in keyPressed(int) 
	 */
	private int lastKey = Integer.MIN_VALUE;

	/**
	 * offset into the character array of the last key
	 */
	private int optNum = 0;

	/**
	 * font to use when drawing input text.
	 */
	private Font inputFont = null;

	/**
	 * Full width of Canvas.
	 */
	private int canvasFullWidth = 0;

	/**
	 * The height of a line of text in pixels and the height of the cursor.
	 */
	private int lineHeight = 0;

	/**
	 * The horizontal position of the text display window in pixels.
	 */
	private int currentIndent = 0;

	/**
	 * The last time a character was entered. Used to end the cycling of
	 * characters of a key after the timeout.
	 */
	private long lastEvent = 0L;

	/**
	 * The amount of time after which the next key press starts a new character.
	 */
	private long timeOut = 500L;

	/**
	 * current editing position in input String
	 */
	private int caretOffset = 0;

	/**
	 * The horizontal distance in pixels between the beginning of the text
	 * and the cursor caret.
	 */
	private int caretPosition = 0;

	/**
	 * blinking cursor attributes
	 */
	private boolean caretShow = true;
	/**
	 * run() flips caretShow once more than 250 ms have passed since lastFlash. With its 50 ms
	 * wait, the caret flips about every 300 ms.
	 */
	private long caretDelta = 250L;
	private long lastFlash = 0L;

	/**
	 * true when the current character is finished and the next key press
	 * inserts a new one.
	 */
	private boolean endCycle = true;

	/**
	 * animationON is set by startAnimation() and cleared by run(). arep counts wraps of animIncrX
	 * or animIncrY, and one wrap is enough to stop the animation on the next tick.
	 */
	private boolean animationON = false;
	private int arep;
	private int animIncrX = 0;
	private int animIncrY = 0;
	/**
	 * Pixels the transition images move per tick of run().
	 */
	private int scrollEffectIncrement = 20;
	/**
	 * Width of the centred box behind each option after the first, set from the width of
	 * Pelengator.op2 plus two X characters.
	 */
	private int pelengPix1;
	
	/**
	 * Create and initialize OptionCanvas.
	 */
	public OptionCanvas() {

		img = null;
		fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontMain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontBottom = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Full-screen mode hands the whole display to the canvas, with the command bar drawn by
		// paint() instead of by the system.
		setFullScreenMode(true);
		serviceRepaints();
		
		// Layout sizes come from GlobConnector, while canvasFullWidth below comes from getWidth().
		canvasWidth = GlobConnector.screenWidth;
		// The command bar is one small-font line plus gapLines and 2 px. With a 14 px font it is
		// 17 px high, and canvasBottom on a 320 px screen is 303.
		commandBarHeight = fontSmall.getHeight() + gapLines + 2;
		canvasBottom = GlobConnector.screenHeight - commandBarHeight;
		screenHeight = GlobConnector.screenHeight;
		commandIndent = 4;
		blink = 0;
		selected = 0;
		marked = new Vector();

		System.gc();

		vHeaderItems = new Vector();
		vCaptionItems1 = new Vector();
		vCaptionItems2 = new Vector();
		selected = 0;

		vMenuItems = new Vector();
		marked = new Vector();
		
		vMenuOffset = new Vector();
		
		// The thread repaints from here on, so paint() can run before the constructor finishes.
		th = new Thread(this);
		th.start();
		
		this.inputFont = fontMain;
		this.canvasFullWidth = getWidth();
		this.lineHeight = inputFont.getHeight();
		// Measured once in fontMain; paint() uses it for both the grey and the highlighted boxes
		// of later options.
		pelengPix1 = fontMain.stringWidth(Pelengator.op2 + "XX");

	} // constructor	
		 
	public final void setListener(OptionCanvasListener listener) {
		
		// The listener receives optionCanvasAction calls from dispatchTextEditEvent().
		this.listener = listener;
		
	} // setListener()
	
	public final void enableInputMode(boolean value) {
		
		// With true, keyPressed() starts editing the first option on digit keys.
		enableInputMode = value;
		
	} // enableInputMode()
		 
	public final void startAnimation () {
		// run() advances the offsets from its next tick and clears the flag itself after one sweep
		// wraps.
		animationON = true;
	} // startAnimation()
	
	/**
	 * Timer loop: blinks the caret, ends character cycling after the timeout,
	 * advances the animation and repaints.
	 */
	public final void run() {

		// Each pass does three things: blink the caret, end a stale multi-tap cycle, and advance
		// the animation, then it repaints and waits.
		while (true) {

			final long now = System.currentTimeMillis();

			// lastFlash starts at 0, so the first pass flips the caret at once.
			if (lastFlash + caretDelta < now) {
				caretShow = !caretShow;
				lastFlash = now;
			}
			// After 500 ms without a digit, the pending character is committed: the next digit
			// inserts instead of replacing, and paint() draws the caret again.
			if (!endCycle && lastEvent + timeOut < now) {
				endCycle = true;
			}

			if (animationON) {
				// A wrap counted on the previous tick stops the animation here and resets all
				// three counters. That lets a later startAnimation() run a full sweep again.
				if (arep>0) { animationON = false; animIncrX=0; animIncrY=0; arep=0;	}
				animIncrX += scrollEffectIncrement;
				// Example: a transition image 100 px wide on a 240 px canvas wraps animIncrX once
				// it passes 340, that is after 18 steps of 20 px (360). The animation stops on the
				// following tick unless animIncrY wrapped first.
				if (animIncrX>GlobConnector.transitionImage.getWidth()+canvasWidth) { animIncrX = 0; arep++; }
				animIncrY += scrollEffectIncrement;
				if (animIncrY>GlobConnector.transitionImage.getHeight()+canvasBottom) { animIncrY = 0; arep++; }
				
			} else { animIncrX = 0; animIncrY = 0; }
			
			// Redraws every tick even when nothing changed, which is what makes the caret blink
			// and the animation move.
			repaint();

			try {
				// wait() needs this object's monitor, and its timeout bounds each tick at about 50
				// ms. An interrupt is swallowed, so the loop keeps going.
				synchronized (this) {
					this.wait(50L);
				} // aquire monitor
			} catch (Exception e) {
			}
		} // while(true)
	} // run

	
	/**
	 * Computes the total content height, the menu option offsets and the
	 * scroll bar size.
	 */	
	private void setup() {

		// Every setter, including each addItem() made while typing, sends the view back to the top
		// and the selection back to option 0.
		scrollPosition = 0;
		selected = 0;
		int tempHeight = 0;
		
		if (img != null) {
			tempHeight = img.getHeight();
		}
		// Up to the end of the menu, the running total follows paint()'s order: image, 3 px,
		// header, first caption, half-line gap, options. Example: a 40 px image and two 14 px
		// header lines with gapLines 1 give 40 + 3 + 30 = 73. One caption line makes it 88, and
		// the half-line gap makes it 95.
		tempHeight += 3;
		
		if (vHeaderItems != null && !vHeaderItems.isEmpty()) {
			tempHeight += vHeaderItems.size() * (fontMain.getHeight() + gapLines);
		}
		if (vCaptionItems1 != null && !vCaptionItems1.isEmpty())
			tempHeight += vCaptionItems1.size()
					* (fontSmall.getHeight() + gapLines);

		try {
			// The catch ends the loop if vMenuOffset has fewer slots than vMenuItems, leaving the
			// later offsets unchanged.
			if (vMenuItems.size() > 0) {

				tempHeight += (fontSmall.getHeight() >> 1);

				int count = 0;

				for (final Enumeration en = vMenuItems.elements(); en
						.hasMoreElements();) {

					Vector vl;
					// An option with no lines still takes one line of height, matching paint().
					// Continuing the example, each one-line option adds 14 + 1 + 5 = 20, so option
					// 0 ends at 115 and option 1 at 135.
					if ((vl = (Vector) en.nextElement()).size() > 0) {
						tempHeight += vl.size()
								* (fontMain.getHeight() + gapLines + gapItem);
					} else {
						tempHeight += (fontMain.getHeight() + gapLines + gapItem);
					}
				
					// vMenuOffset holds unscrolled bottom offsets, which dispatchTextEditEvent()
					// compares with the scroll distance. setElementAt() needs the slot to exist
					// already; addItem() appends a placeholder 0 before calling setup().
					vMenuOffset.setElementAt(new Integer(tempHeight),count++);
				}
			}
		} catch (Exception e) {
		}

		// Blocks below the menu only add to canvasHeight, so the order in which they are summed
		// does not matter.
		if (vInitialMemo != null && !vInitialMemo.isEmpty()) {
			tempHeight += vInitialMemo.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo1 != null && !vFooterMemo1.isEmpty()) {
			tempHeight += vFooterMemo1.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo2 != null && !vFooterMemo2.isEmpty()) {
			tempHeight += vFooterMemo2.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo3 != null && !vFooterMemo3.isEmpty()) {
			tempHeight += vFooterMemo3.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo4 != null && !vFooterMemo4.isEmpty()) {
			tempHeight += vFooterMemo4.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo5 != null && !vFooterMemo5.isEmpty()) {
			tempHeight += vFooterMemo5.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo6 != null && !vFooterMemo6.isEmpty()) {
			tempHeight += vFooterMemo6.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo7 != null && !vFooterMemo7.isEmpty()) {
			tempHeight += vFooterMemo7.size() * (fontMain.getHeight() + gapLines);
		}
		if (vFooterMemo8 != null && !vFooterMemo8.isEmpty()) {
			tempHeight += vFooterMemo8.size() * (fontMain.getHeight() + gapLines);
		}

		// Small-font caption blocks also count a half-line gap after their lines.
		if (vCaptionItems2 != null && !vCaptionItems2.isEmpty())
			tempHeight += vCaptionItems2.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vCaptionItems3 != null && !vCaptionItems3.isEmpty())
			tempHeight += vCaptionItems3.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vCaptionItems4 != null && !vCaptionItems4.isEmpty())
			tempHeight += vCaptionItems4.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vCaptionItems5 != null && !vCaptionItems5.isEmpty())
			tempHeight += vCaptionItems5.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vCaptionItems6 != null && !vCaptionItems6.isEmpty())
			tempHeight += vCaptionItems6.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vCaptionItems7 != null && !vCaptionItems7.isEmpty())
			tempHeight += vCaptionItems7.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vCaptionItems8 != null && !vCaptionItems8.isEmpty())
			tempHeight += vCaptionItems8.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vFooterMemo9 != null && !vFooterMemo9.isEmpty())
			tempHeight += vFooterMemo9.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);
		if (vFooterMemo10 != null && !vFooterMemo10.isEmpty())
			tempHeight += vFooterMemo10.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);

		// vFooterMemo11 counts two half-line gaps.
		if (vFooterMemo11 != null && !vFooterMemo11.isEmpty())
			tempHeight += vFooterMemo11.size()
					* (fontSmall.getHeight() + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines)
					+ ((fontSmall.getHeight() >> 1) + gapLines);

		// A quarter of a main-font line is added as bottom margin.
		canvasHeight = tempHeight + (fontMain.getHeight() >> 2);

		try {

			// The thumb is the track times track/total, computed in whole percent. Example: track
			// 300 (canvasBottom 302) and canvasHeight 600 give 600*100/300 = 200, then 300*100/200
			// = 150 px. Content of 200 px gives 66 and then 454, which is clamped to 300, so
			// paint() draws no bar.
			scrollBar = (canvasBottom - 2) * 100 / (canvasHeight * 100 / (canvasBottom - 2));

			if (scrollBar > canvasBottom - 2)
				scrollBar = canvasBottom - 2;

		} catch (Exception e) {
			// Reached on a zero divisor: when canvasBottom is 2, or when canvasHeight*100 is less
			// than canvasBottom - 2. The thumb then takes half the area.
			scrollBar = canvasBottom >> 1;
		}

		// A hidden canvas is repainted by showNotify() when it appears.
		if (isShown()) {

			repaint();
		}

	} // setup()
	
	/**
	 * Adds a menu option. If the text does not fit in one line, characters
	 * before the caret are removed from the input text until it fits and
	 * the menu is rebuilt.
	 */
	public final void addItem(String l) {

		while (true) {

			// Options are wrapped narrower than captions. On a 240 px canvas, 240 - 5 - 5 - 4 =
			// 226 px are left for text inside the box and clear of the scroll bar.
			String wrapped = TextUtil.wrap(l, canvasWidth
					- indentLeft - gapColumn - 4, fontMain);

			// Only text that fits on one line is added as an option, so each option holds at most
			// one line.
			if (TextUtil.toLines(wrapped).size() < 2) {
				// inputText keeps the typed text; an option with no text has no lines.
				if (l.length() <= 0 || l == null) wrapped = "";

				vMenuItems.addElement(TextUtil.toLines(wrapped));
				// vMenuItems, vMenuOffset and marked grow together, so an index into one is valid
				// for the other two.
				vMenuOffset.addElement(new Integer(0));
				marked.addElement(new Boolean(false));

				// setup() runs after all three parallel Vectors have grown, so the new option
				// already has an offset slot.
				setup();

				return;
			} // if

			// On overflow, the character before the caret is removed and every option added so far
			// is dropped. The retry then uses inputText, not l, so typed text loses one character
			// per pass until it fits.
			deleteLastChar();
			updateCaretPosition();
			endCycle = true;
			clearList();			
			// Only the current inputText is retried, not whatever string the caller passed.
			l = inputText;
		}
		
	} // addItem

	/**
	 * Replaces rather than empties the three parallel Vectors, so they stay the same length
	 * (zero). The following setup() sees no options and leaves vMenuOffset empty.
	 */
	private void clearList() {

		vMenuItems = new Vector();
		vMenuOffset = new Vector();
		marked = new Vector();
		selected = 0;
		setup();

	} // clearList()
	
	/**
	 * Sets the caption texts drawn in the small font; a null String clears
	 * the corresponding item.
	 */
	public final void setCaptionLines (String str0, String str1, String str2, 
			String str3, String str4, String str5, String str6, String str7, 
			String str8, String str9, String str10) {
		
		System.gc();
		
		// Captions use the width left of the 4 px column where paint() draws the scroll bar: 240 -
		// 5 - 4 = 231 px on a 240 px canvas.
		final int width = canvasWidth - indentLeft - 4;
		
		if (str0 == null) {
			vCaptionItems1 = new Vector();
		} else {
			// str0 is the only caption drawn above the menu. Every block is trimmed before
			// wrapping, so leading or trailing spaces never add blank lines.
			vCaptionItems1 = TextUtil.toLines(TextUtil.wrap(str0.trim(),
					width, fontSmall));
		}
		
		if (str1 == null) {
			vCaptionItems2 = new Vector();
		} else {
			vCaptionItems2 = TextUtil.toLines(TextUtil.wrap(str1.trim(),
					width, fontSmall));
		}

		if (str2 == null) {
			vCaptionItems3 = new Vector();
		} else {
			vCaptionItems3 = TextUtil.toLines(TextUtil.wrap(str2.trim(),
					width, fontSmall));
		}
		if (str3 == null) {
			vCaptionItems4 = new Vector();
		} else {
			vCaptionItems4 = TextUtil.toLines(TextUtil.wrap(str3.trim(),
					width, fontSmall));
		}
		if (str4 == null) {
			vCaptionItems5 = new Vector();
		} else {
			vCaptionItems5 = TextUtil.toLines(TextUtil.wrap(str4.trim(),
					width, fontSmall));
		}
		if (str5 == null) {
			vCaptionItems6 = new Vector();
		} else {
			vCaptionItems6 = TextUtil.toLines(TextUtil.wrap(str5.trim(),
					width, fontSmall));
		}
		if (str6 == null) {
			vCaptionItems7 = new Vector();
		} else {
			vCaptionItems7 = TextUtil.toLines(TextUtil.wrap(str6.trim(),
					width, fontSmall));
		}
		if (str7 == null) {
			vCaptionItems8 = new Vector();
		} else {
			vCaptionItems8 = TextUtil.toLines(TextUtil.wrap(str7.trim(),
					width, fontSmall));
		}
		// str8 to str10 fill vFooterMemo9 to vFooterMemo11 with the small font. paint() draws the
		// last of these centred in fontBottom at the very end.
		if (str8 == null) {
			vFooterMemo9 = new Vector();
		} else {
			vFooterMemo9 = TextUtil.toLines(TextUtil.wrap(str8.trim(),
					width, fontSmall));
		}
		if (str9 == null) {
			vFooterMemo10 = new Vector();
		} else {
			vFooterMemo10 = TextUtil.toLines(TextUtil.wrap(str9.trim(),
					width, fontSmall));
		}

		// Each argument replaces its block, so passing null for a caption set earlier removes it.
		if (str10 == null) {
			vFooterMemo11 = new Vector();
		} else {
			vFooterMemo11 = TextUtil.toLines(TextUtil.wrap(str10.trim(),
					width, fontSmall));
		}

		setup();
	
	} // setCaptionLines()

	/**
	 * Sets the header and memo texts drawn in the main font, each wrapped
	 * to the width of the canvas; a null String clears the corresponding item.
	 */
	public final void setHeaderLines (String str0, String str1, String str2, 
			String str3, String str4, String str5, String str6, String str7, 
			String str8, String str9) {

		System.gc();
		// indentFirst replaces indentLeft in the width, because paint() draws these lines at
		// indentFirst.
		final int width = canvasWidth - indentFirst - 4;
		
		if (str0 == null) {
			vHeaderItems = new Vector();
		} 
		else {
			vHeaderItems = TextUtil.toLines(TextUtil.wrap(str0.trim(), width, fontMain));
		}
		
		// str1 is drawn directly below the menu. str2 to str9 fill vFooterMemo1 to vFooterMemo8,
		// which paint() interleaves with the small-font captions.
		if (str1 == null) {
			vInitialMemo = new Vector();
		} else {
			vInitialMemo = TextUtil.toLines(TextUtil.wrap(str1.trim(), width,
					fontMain));
		}

		if (str2 == null) {
			vFooterMemo1 = new Vector();
		} else {
			vFooterMemo1 = TextUtil.toLines(TextUtil.wrap(str2.trim(), width,
					fontMain));
		}
		if (str3 == null) {
			vFooterMemo2 = new Vector();
		} else {
			vFooterMemo2 = TextUtil.toLines(TextUtil.wrap(str3.trim(), width,
					fontMain));
		}
		
		if (str4 == null) {
			vFooterMemo3 = new Vector();
		} else {
			vFooterMemo3 = TextUtil.toLines(TextUtil.wrap(str4.trim(), width,
					fontMain));
		}
		if (str5 == null) {
			vFooterMemo4 = new Vector();
		} else {
			vFooterMemo4 = TextUtil.toLines(TextUtil.wrap(str5.trim(), width,
					fontMain));
		}
		if (str6 == null) {
			vFooterMemo5 = new Vector();
		} else {
			vFooterMemo5 = TextUtil.toLines(TextUtil.wrap(str6.trim(), width,
					fontMain));
		}
		if (str7 == null) {
			vFooterMemo6 = new Vector();
		} else {
			vFooterMemo6 = TextUtil.toLines(TextUtil.wrap(str7.trim(), width,
					fontMain));
		}
		if (str8 == null) {
			vFooterMemo7 = new Vector();
		} else {
			vFooterMemo7 = TextUtil.toLines(TextUtil.wrap(str8.trim(), width,
					fontMain));
		}
		if (str9 == null) {
			vFooterMemo8 = new Vector();
		} else {
			vFooterMemo8 = TextUtil.toLines(TextUtil.wrap(str9.trim(), width,
					fontMain));
		}

		setup();
		
	} // setHeaderLines()

	/**
	 * Sets the image drawn at the top of the canvas.
	 */
	public final void setHeaderImage (Image image) {
		
		// A null image removes the top image and its height from the layout.
		this.img = image;

		// Like every setter, this also resets the scroll and the selection.
		setup();
	
	} // setHeaderImage()
	
	/**
	 * @return index of marked element, or -1 if none is marked
	 */
	private int indexOfSelected() {

		int i = 0;

		// markSelected() keeps at most one flag true, so the first true flag is the marked option.
		// An empty or all-false list returns -1.
		for (final Enumeration en = marked.elements(); en.hasMoreElements();) {

			if (((Boolean) en.nextElement()).booleanValue()) {
			 return i; 
			} i++;
		}

		return -1;
		
	} // indexOfSelected()
	
	/**
	 * Draws in this order: background, content, scroll bar, command bar, then transition images,
	 * so each layer covers the ones before it. The outer catch stops the remaining layers if any
	 * call throws.
	 */
	public final void paint(Graphics g) {

		 try {
			 
			 	// The clip is reset to the whole screen before each layer, so a clip left by an
			 	// earlier paint has no effect.
			 	g.setClip(0,0,canvasWidth,screenHeight); 

				// plainBackground takes priority over the background image; with neither, earlier
				// pixels remain under the content.
				if (GlobConnector.plainBackground) {
					
					g.setColor(0xE8F0F8);
					g.fillRect(0,0,canvasWidth,screenHeight);
							
				} else if (GlobConnector.backgroundImage != null) {
					g.drawImage(GlobConnector.backgroundImage,canvasWidth>>1,0,Graphics.TOP|Graphics.HCENTER);	
				}  

				// scroll bar thumb position
				int diff = 0;

				// The thumb offset is only computed when the view is scrolled; at the top it stays
				// 0.
				if (scrollPosition < 0) {

					int scrolledPercent;

					try {
						// scrolledPercent: with 400 px of overflow and
						// scrollPosition -200, 100000/400 = 250, 250*200 = 50000, /1000 = 50. diff
						// then takes that percentage of the free track: with canvasBottom 302 and
						// a 150 px thumb, 152*10000/100*50/10000 = 76 px. Equal canvasHeight and
						// canvasBottom divide by zero, and the catch leaves the thumb at the top.
						scrolledPercent = 100000/(canvasHeight-canvasBottom)*Math.abs(scrollPosition)/1000;
						diff = (canvasBottom - scrollBar) * 10000 / 100 * scrolledPercent / 10000;
					} catch (Exception e) {
						scrolledPercent = 0;
						diff = 0;
					}

					// Above 98 percent, the thumb is pinned to the bottom of the track.
					if (scrolledPercent > 98) {
						diff = canvasBottom - scrollBar - 2;
					} 

					// When the thumb would reach the bottom, scrollPosition itself is moved to its
					// maximum so the end of the content shows. Example: canvasBottom 302 and a 150
					// px thumb at diff 150 gives 300 >= 299, so diff becomes 302 - 150 - 2 = 150.
					if (diff + scrollBar >= canvasBottom - 3) {
						scrollPosition = -(canvasHeight - canvasBottom);
						diff = canvasBottom - scrollBar - 2;
					}
				}

				// render main container
				try {

					g.setClip(0,0,canvasWidth,screenHeight);

					// offset is the y of the next line, starting above the screen when scrolled. A
					// line is drawn only when it overlaps 0 to canvasBottom, and the command bar
					// drawn later covers any overlap at the bottom.
					int offset = scrollPosition;

					// render title
					if (img != null) {

						// The image is skipped once its bottom edge has scrolled above the top.
						if (offset + img.getHeight() > 0)
							g.drawImage(img, canvasWidth >> 1, offset,
									Graphics.TOP | Graphics.HCENTER);

						offset += img.getHeight();
					}

					offset += 3;
					
					// Header lines use indentFirst and the main font, and advance one main-font
					// line plus gapLines each.
					if (vHeaderItems.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vHeaderItems.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}

					// The first caption sits between the header and the menu, at indentLeft.
					if (vCaptionItems1.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);
	
						for (final Enumeration en = vCaptionItems1.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}
					}

					// render menu options
					if (vMenuItems.size() > 0) {

						// Same half-line gap that setup() adds before the options, so vMenuOffset
						// lines up with these boxes.
						offset += (fontSmall.getHeight() >> 1);

						currentColumn = 0;

						g.setFont(fontMain);

						for (final Enumeration en = vMenuItems.elements(); en
								.hasMoreElements();) {

							final Vector v = (Vector) en.nextElement();

						// Option 0 is drawn as an input field: white with a black border while
						// selected, grey otherwise. The box starts at x 6 and is 240 - 2 - 10 - 4
						// = 224 px wide on a 240 px canvas.
						if (currentColumn == 0 && selected == 0) {

							g.setColor(0xFFFFFF);
							g.fillRect(1 + indentLeft, offset, 
									canvasWidth-2 - (indentLeft<<1)-4, rows * (fontMain.getHeight() + gapLines));

							g.setColor(0x000000);
							g.drawRect(1 + indentLeft, offset, 
									canvasWidth-2 - (indentLeft<<1)-4, rows * (fontMain.getHeight() + gapLines));
		
						} else {

							g.setColor(0xCBD2D4);

							// Options after the first get a narrow centred box pelengPix1 wide. On
							// a 240 px canvas with pelengPix1 60, it starts at x 90.
							if (currentColumn == 0) {
								g.fillRect(1 + indentLeft, offset, 
										canvasWidth-2 - (indentLeft<<1)-4, rows * (fontMain.getHeight() + gapLines));
								g.setColor(0x000000);
								g.drawRect(1 + indentLeft, offset, 
										canvasWidth-2 - (indentLeft<<1)-4, rows * (fontMain.getHeight() + gapLines));
							} else {
								g.fillRect((canvasWidth - pelengPix1) / 2, offset, 
										pelengPix1, rows * (fontMain.getHeight() + gapLines));
								g.setColor(0x000000);
								g.drawRect((canvasWidth - pelengPix1) / 2, offset, 
										pelengPix1, rows * (fontMain.getHeight() + gapLines));
							}
						}
						
						// rows changes here, after this option's box is already drawn, so the new
						// value applies from this option's highlight on.
						if (selected == currentColumn) {

							if (v.size() > 0) {
								rows = v.size();
							} else {
								rows = 1;
							}
						}

						g.setClip(0,0,canvasWidth,screenHeight);
						
						final Enumeration enu = v.elements();

						if (enu.hasMoreElements()) {
							
							while (enu.hasMoreElements()) {

								final String item = (String) enu.nextElement();

								// The highlight is drawn per visible line, covering the grey box
								// drawn above.
								if (offset + fontMain.getHeight() > 0
										&& offset < canvasBottom) {

									if (selected == currentColumn) {

										if (currentColumn == 0
												&& selected == 0) {

											g.setColor(0xFFFFFF);
											g.fillRect(1 + indentLeft, offset, 
													canvasWidth-2 - (indentLeft<<1)-4, 
													rows * (fontMain.getHeight() + gapLines));

											g.setColor(0x000000);
											g.drawRect(1 + indentLeft, offset, 
													canvasWidth-2 - (indentLeft<<1)-4, 
													rows * (fontMain.getHeight() + gapLines));
							
										} else if (selected > 0) {
											// The selected later option is refilled light blue.
											// Option 0 keeps its white box whether it is selected
											// or not.
											g.setColor(0xB8D9F9);
											g.fillRect((canvasWidth - pelengPix1) / 2, offset, 
													pelengPix1, rows * (fontMain.getHeight() + gapLines));

											g.setColor(0x000000);
											g.drawRect((canvasWidth - pelengPix1) / 2, offset, 
													pelengPix1, rows * (fontMain.getHeight() + gapLines));
										}
									}

									g.setColor(0x000000);

									// Option 0 text is left aligned at indentLeft + gapColumn, 10
									// px with the defaults, and the caret is measured from there.
									// Other options are centred.
									if (currentColumn == 0) {

										g.drawString(item, indentLeft
												+ gapColumn, offset + 1,
												Graphics.TOP | Graphics.LEFT);
									
									} else {

										g.drawString(item, getWidth() >> 1,
												offset + 1,
												Graphics.TOP | Graphics.HCENTER);
											
									}

									// The caret shows only on the selected option 0, in the
									// visible half of the blink, and only when no character is
									// cycling. A digit that can still be replaced therefore shows
									// no caret. Its height is lineHeight.
									if (caretShow && endCycle && currentColumn == 0
											&& selected == 0) {

										g.drawLine(indentLeft
												+ gapColumn
												+ caretPosition, offset + 1,
												indentLeft
														+ gapColumn
														+ caretPosition,
												lineHeight + offset + 1);
									}

								} // if item in visible area

								offset += fontMain.getHeight() + gapLines
										+ gapItem;

							} // loop through all strings of the option
														
						} else {
							
							// An option with no lines still shows the caret, so an empty input
							// field has a caret at x 10, and it still takes one line of height.
							if (caretShow && endCycle && currentColumn == 0 && selected == 0) {

								g.drawLine(indentLeft + gapColumn
										+ caretPosition, offset + 1,
										indentLeft + gapColumn
												+ caretPosition,
										lineHeight + offset + 1);
							}

							offset += fontMain.getHeight() + gapLines
									+ gapItem;
							
						} // if option has no strings

						currentColumn++;
						
					} // loop through menu options
					
				}

					// This gap below the menu is added whether or not there are options.
					offset += (fontMain.getHeight() >> 1) + gapLines;

					// Below the menu, main-font memos at indentFirst alternate with small-font
					// captions at indentLeft in this order: vInitialMemo, captions 2, memo 1,
					// captions 3, memo 2, up to captions 8, memo 7, then vFooterMemo9, memo 8,
					// vFooterMemo10 and vFooterMemo11.
					if (vInitialMemo.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vInitialMemo.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}

					// Each small-font caption block from here on, except vFooterMemo10, ends with
					// a half-line gap.
					if (vCaptionItems2.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vCaptionItems2
								.elements(); en.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}

					if (vFooterMemo1.size() > 0 && vFooterMemo1 != null) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo1.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
		
					if (vCaptionItems3.size() > 0 && vCaptionItems3 != null) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vCaptionItems3.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}
					if (vFooterMemo2.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo2.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
					if (vCaptionItems4.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vCaptionItems4.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}
					if (vFooterMemo3.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo3.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
					if (vCaptionItems5.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vCaptionItems5.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}
					if (vFooterMemo4.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo4.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
					if (vCaptionItems6.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vCaptionItems6.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}
					if (vFooterMemo5.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo5.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
					if (vCaptionItems7.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vCaptionItems7.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}
					if (vFooterMemo6.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo6.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset, Graphics.TOP
										| Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
					if (vCaptionItems8.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vCaptionItems8.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset,
										Graphics.TOP | Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}
					if (vFooterMemo7.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo7.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset, Graphics.TOP
										| Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
					if (vFooterMemo9.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo9.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset, Graphics.TOP
										| Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}

						offset += (fontSmall.getHeight() >> 1) + gapLines;

					}
					if (vFooterMemo8.size() > 0) {

						g.setFont(fontMain);
						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo8.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentFirst, offset, Graphics.TOP
										| Graphics.LEFT);
							
							offset += fontMain.getHeight() + gapLines;
						}
					}
					if (vFooterMemo10.size() > 0) {

						g.setFont(fontSmall);

						g.setColor(textColor);

						for (final Enumeration en = vFooterMemo10.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontMain.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, indentLeft, offset, Graphics.TOP
										| Graphics.LEFT);
							
							offset += fontSmall.getHeight() + gapLines;
						}
					}
					// The last block gets its half-line gap before its lines and is centred in
					// fontBottom in its own colour.
					if (vFooterMemo11.size() > 0) {

						offset += (this.fontSmall.getHeight() >> 1) + gapLines;
						
						g.setFont(fontBottom);
						g.setColor(0x3399);

						for (final Enumeration en = vFooterMemo11.elements(); en
								.hasMoreElements();) {

							final String o = (String) en.nextElement();

							if (offset + fontSmall.getHeight() > 0
									&& offset < canvasBottom)
								g.drawString(o, canvasWidth>>1, offset, Graphics.TOP
										| Graphics.HCENTER);
							
							offset += fontSmall.getHeight() + gapLines;
						}
					}
				} catch (Throwable t) {	}

				// A failure anywhere in the content, such as a block that is still null, skips
				// only the remaining content; the scroll bar and command bar below are still
				// drawn.
				g.setClip(0,0,canvasWidth,screenHeight);
				
				// scroll bar, only when content is taller than the visible area
				if (scrollBar + 2 < canvasBottom) {

					// Drawn only when setup() did not clamp the thumb to the whole area. The track
					// is the 4 px column at the right edge down to canvasBottom, and the 2 px
					// thumb sits at diff + 1.
					g.setColor(0xBFCCD8);
					g.fillRect(canvasWidth - 4, 0, 4, canvasBottom);
					g.setColor(0x71A2D0);
					g.fillRect(canvasWidth - 4 + 1, diff + 1, 2, scrollBar);
				}

				g.setFont(fontMain);
				
				if (GlobConnector.fontMode == 0) { 
					g.setFont(fontSmall); 
				}

				g.setClip(0,0,canvasWidth,screenHeight);

				// paint command bar
				g.setColor(0xCDDBE8);
				// Painted after the content, so it covers any line that reached into the bottom
				// commandBarHeight pixels.
				g.fillRect(0, screenHeight - commandBarHeight, canvasWidth, commandBarHeight);
				g.setColor(0x000000); 
				g.drawLine(0, screenHeight - commandBarHeight, canvasWidth, screenHeight - commandBarHeight);	

				g.setFont(fontMain);
				g.setColor(textColor);

				// A label of zero or one character is not drawn.
				if (CommandLabels.left.length()>1) {
					g.drawString(CommandLabels.left, commandIndent, screenHeight - commandBarHeight,
							Graphics.TOP | Graphics.LEFT);
				}
				
				if (CommandLabels.right.length()>1) {
					g.drawString(CommandLabels.right, canvasWidth - commandIndent, screenHeight - commandBarHeight,
							Graphics.TOP | Graphics.RIGHT);
				}
				
				// Four copies of the transition image slide in: one from the right edge and one
				// from canvasBottom moving toward 0, and two mirrored ones from the left and top.
				// Example: with animIncrX 100 on a 240 px canvas, the horizontal copies sit at x
				// 140 and x -140.
				if (animationON) {
					g.drawImage(GlobConnector.transitionImage, canvasWidth-animIncrX, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(GlobConnector.transitionImage, 0, canvasBottom-animIncrY, Graphics.TOP | Graphics.LEFT);
					
					g.drawImage(GlobConnector.transitionImage, animIncrX-canvasWidth, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(GlobConnector.transitionImage, 0, animIncrY-canvasBottom, Graphics.TOP | Graphics.LEFT);
				}
		} catch (Throwable t) {
		}
	} // paint()
	
	/**
	 * In input mode, digit keys edit the text of the first option with
	 * multi-tap cycling, clear keys delete the character before the caret and
	 * left/right move the caret. Other keys go to dispatchTextEditEvent(int).
	 */
	 protected final void keyPressed(int code) {

		 // Every branch below returns except the two soft-key branches. Those turn input mode off
		 // and fall through to dispatchTextEditEvent(code), so the same key press then reaches the
		 // listener.
		 if (enableInputMode) {
		
		final int gameAction = getGameAction(code);
					
		// Fire and the right soft keys leave input mode only when some text was typed or an option
		// after the first is selected. Otherwise the key reaches the last branch, which ignores it
		// unless it maps to LEFT or RIGHT.
		if ((code==-5 || code==-21 || code==-6 || code==21 || code==Canvas.KEY_STAR) 
				&& ((inputText.length() > 0 && textBuf.length() > 0) || selected>0 )) {

			enableInputMode=false;				

		} else if (code==-7 || code==-22 || code==22) {

			enableInputMode=false;

		} else if (code==-1 || code==-2) {

			// Up and down keys by raw code move the selection even while editing.
			dispatchTextEditEvent(code);
			return;

		} else if (code==-8 || code==-16 || code==-53 || code==-204 || code==-10 || code==-11
				|| code==Canvas.KEY_POUND) {
			// '#' deletes here instead of acting as the left soft key. The menu is rebuilt as the
			// edited text plus Pelengator.op2, and with no text the key does nothing.
			if (inputText.length() > 0 && textBuf.length() > 0) {
				
				deleteLastChar();
				updateCaretPosition();
				endCycle = true;
	 			clearList();
		 		addItem(inputText);
		 		addItem(Pelengator.op2);
			} 
			return;

		} else if (code>=Canvas.KEY_NUM0 && code<=Canvas.KEY_NUM9) {
		
			// the same key again before the timeout cycles the current character
			if (!endCycle && code == lastKey) {
				// The same key pressed again before run() ends the cycle moves to the next
				// character of that key. Any other key, or a press after the timeout, starts a new
				// character.
				++optNum;
			} else {
				endCycle = true;
				lastKey = code;
				optNum = 0;
			}

			final char mapping[];

			// The alt tables are used for the first character of the text: either while cycling
			// the character at index 0 (caretOffset 1), or when inserting at index 0.
			if (caretOffset == 1 && !endCycle || caretOffset == 0 && endCycle) {
				switch (code) {
				case Canvas.KEY_NUM0: mapping = altNumChar0; break;
				case Canvas.KEY_NUM1: mapping = altNumChar1; break;
				case Canvas.KEY_NUM2: mapping = altNumChar2; break;
				case Canvas.KEY_NUM3: mapping = altNumChar3; break;
				case Canvas.KEY_NUM4: mapping = altNumChar4; break;
				case Canvas.KEY_NUM5: mapping = altNumChar5; break;
				case Canvas.KEY_NUM6: mapping = altNumChar6; break;
				case Canvas.KEY_NUM7: mapping = altNumChar7; break;
				case Canvas.KEY_NUM8: mapping = altNumChar8; break;
				case Canvas.KEY_NUM9: mapping = altNumChar9; break;
				default: mapping = null; break;
				}
			} else {
				switch (code) {
				case Canvas.KEY_NUM0: mapping = numChar0; break;
				case Canvas.KEY_NUM1: mapping = numChar1; break;
				case Canvas.KEY_NUM2: mapping = numChar2; break;
				case Canvas.KEY_NUM3: mapping = numChar3; break;
				case Canvas.KEY_NUM4: mapping = numChar4; break;
				case Canvas.KEY_NUM5: mapping = numChar5; break;
				case Canvas.KEY_NUM6: mapping = numChar6; break;
				case Canvas.KEY_NUM7: mapping = numChar7; break;
				case Canvas.KEY_NUM8: mapping = numChar8; break;
				case Canvas.KEY_NUM9: mapping = numChar9; break;
				default: mapping = null; break;
				}
			}

		// mapping is never null for digit codes. optNum wraps past the end of the table, so with
		// one-entry tables a second press gives 1 - 1 = 0. A space is never placed at index 0.
		if (mapping != null) {

			// cycle through array defined above
			if (optNum >= mapping.length)
				optNum -= mapping.length;

			// no leading space
			if (caretOffset > 0 || mapping[optNum] != ' ') {

				// insert a new character or replace the one being cycled
				if (endCycle) {
					// A new character goes in at the caret and the caret moves past it. The
					// replace branch below changes the character just before the caret. So
					// pressing 4 twice within 500 ms leaves a single '4'.
					textBuf.insert(caretOffset, mapping[optNum]);
					caretOffset++;
				} else {
					textBuf.setCharAt(caretOffset - 1, mapping[optNum]);
				}
				inputText = textBuf.toString();
				updateCaretPosition();
				lastEvent = System.currentTimeMillis();
				// Opens a cycle, which the next press of the same key continues until run() closes
				// it after timeOut.
				endCycle = false;
			}
		}

		// Every digit key, even one that changed nothing, rebuilds the menu as the text plus
		// Pelengator.op2. Through setup(), that also returns the view to the top with option 0
		// selected.
		clearList();
		addItem(inputText);
		addItem(Pelengator.op2);	
		return;

		} else {
			// Moving the caret left commits any cycling character.
			if (gameAction == Canvas.LEFT) {
				if (caretOffset > 0) {
					caretOffset--;
					updateCaretPosition();
					endCycle = true;
				}
			} else if (gameAction == Canvas.RIGHT && caretOffset < textBuf.length()) {
				// While a character is cycling, the caret is already after it, so right only
				// commits it without moving.
				if (endCycle) caretOffset++;
				updateCaretPosition();
				endCycle = true;
			}
			return;
		}
	} // if inputMode
 
		 // Reached when input mode is off, or after a soft key has just turned it off.
		 dispatchTextEditEvent(code);		 
} // keyPressed

/**
 * Removes the character before the caret from textBuf and updates inputText.
 */
private void deleteLastChar() {
	
	// Does nothing at the start of the text or on empty text. inputText is refreshed so the caret
	// width is measured on the edited text.
	if (textBuf.length() > 0 && caretOffset > 0) {
		caretOffset--;
		textBuf.deleteCharAt(caretOffset);
		inputText = textBuf.toString();
	}

} // deleteLastChar()

/**
 * Recomputes the caret position and keeps it inside the visible width.
 */
private void updateCaretPosition() {
	
	// caretOffset must not exceed inputText's length; each edit updates textBuf and inputText
	// together.
	this.caretPosition = this.inputFont.substringWidth(this.inputText, 0,
			this.caretOffset);
	
	// currentIndent shifts so the caret stays between 0 and canvasFullWidth. Example:
	// caretPosition 260 on a 240 px canvas with currentIndent 0 becomes currentIndent -20.
	if (this.caretPosition + this.currentIndent < 0) {
		this.currentIndent = -this.caretPosition;
		return;
	}
	if (this.caretPosition + this.currentIndent > canvasFullWidth) {
		this.currentIndent = canvasFullWidth - this.caretPosition;
	}
} // updateCaretPosition()

	/**
	 * Handles navigation keys and forwards commands to the listener.
	 */
private void dispatchTextEditEvent(int code) {

	// Down and up are matched by game action or by the raw codes -2 and -1. Fire, '*' and codes
	// -5, -6, -21, 21 are the right soft action, and -7, -22, 22 and '#' the left one.
	final int gameAction = getGameAction(code);
	
	if (gameAction == Canvas.DOWN || code == -2) {

			// Below the last option, down only scrolls.
			if (selected < vMenuItems.size() - 1) {
				// When the content is taller than the view and not already at its end, down
				// scrolls 30 px. The selection then moves only when the next option's bottom is in
				// the upper half of the view, or the current one's bottom has scrolled above the
				// top. Example: with canvasBottom 302 and the next option ending at 135, scrolling
				// to -30 gives 105 < 151, so it moves.
				if (canvasHeight > canvasBottom
						&& Math.abs(scrollPosition) != Math
								.abs(canvasHeight - canvasBottom)) {
					
					scrollPosition -= 30;
					
					scrollValueCheck();

					if (((Integer) vMenuOffset.elementAt(selected + 1)).intValue()
							- Math.abs(scrollPosition) < canvasBottom >> 1
							|| ((Integer) vMenuOffset.elementAt(selected)).intValue()
									- Math.abs(scrollPosition) < 0) {
						selected++; 
						markSelected();	
					}
				
				} else {
					// When everything fits, or the view is at its end, the selection moves without
					// scrolling.
					selected++;
					markSelected();
				}

				markSelected();
				
			} else {

				scrollPosition -= 30;
				
				scrollValueCheck();
					
			}

			repaint();

	} else if (gameAction == Canvas.UP || code == -1) {

			// Above the first option, up only scrolls back toward 0.
			if (selected > 0) {
				// Scrolls up 30 px, then moves the selection up only if the previous option's
				// bottom is at least 10 px below the top of the view.
				if (canvasHeight > canvasBottom
						&& Math.abs(scrollPosition) != Math
								.abs(canvasHeight - canvasBottom)) {
					
					scrollPosition += 30;

					scrollValueCheck();
					
					if (((Integer) vMenuOffset.elementAt(selected - 1)).intValue()
							- Math.abs(scrollPosition) >= 10) {
						selected--;
						markSelected();
					}
					
				} else {

					// When no scrolling is needed first, the selection moves up, and the view
					// scrolls 30 px if that option's bottom is within 10 px of the top.
					selected--;
					markSelected();
					
					if (((Integer) vMenuOffset.elementAt(selected)).intValue()
							- Math.abs(scrollPosition) < 10) {

						scrollPosition += 30;
						scrollValueCheck();
					}
				}

				markSelected();
			} else {
				scrollPosition += 30;
				scrollValueCheck(); 
			}
			repaint();

	} else if (gameAction == Canvas.FIRE || code == -5 || code == -21 || code == -6
			|| code == 21 || code == Canvas.KEY_STAR) {
		// With no options, fire does nothing. Otherwise famString is set from textBuf before the
		// listener runs.
		if (vMenuItems.size() > 0) {
			markSelected();
			if (listener != null) {
				Pelengator.famString = textBuf.toString();
				listener.optionCanvasAction(this, ACTION_RIGHT_SOFT);
			}
		}
	} else if (code == -7 || code == -22 || code == 22 || code == Canvas.KEY_POUND) {
		// Sent whether or not any option exists.
		if (listener != null) {
			listener.optionCanvasAction(this, ACTION_LEFT_SOFT);
		}
	} else if (gameAction == Canvas.LEFT) {
		if (listener != null) {
			listener.optionCanvasAction(this, ACTION_LEFT);
		}
	} else if (gameAction == Canvas.RIGHT) {
		if (listener != null) {
			listener.optionCanvasAction(this, ACTION_RIGHT);
		}
	} else if (listener != null) {
		// Other keys reach the listener with the raw key code as the action, and famString set
		// to the typed text.
		Pelengator.famString = inputText;
		// Other keys reach the listener with the raw key code as the action and famString set to
		// the typed text.
		listener.optionCanvasAction(this, code);
	}
	}

	/**
	 * Marks the selected item in the menu and clears the previous mark.
	 */
	private void markSelected() {

		int index;

		if ((index = indexOfSelected()) >= 0) {
			// At most one flag in marked is true; the old mark is cleared before the new one is
			// set. selected must be below marked.size(), otherwise setElementAt throws.
			marked.setElementAt(new Boolean(false), index);
		}

		// selected must be below marked.size(), otherwise setElementAt throws. The repaint shows
		// the new mark.
		marked.setElementAt(new Boolean(true), selected);

		repaint();
	}

	/**
	 * Keeps the scroll position between the top and the end of the content.
	 */
	private void scrollValueCheck() {

		// Content that fits in the view always stays at the top.
		if (canvasHeight <= canvasBottom) {
			scrollPosition = 0;
			return;
		}

		if (scrollPosition > 0) {
			scrollPosition = 0;
		}
		
		// The lowest allowed value shows the content's last pixels just above the command bar.
		// Example: canvasHeight 600 and canvasBottom 302 allow 0 down to -298.
		if (Math.abs(scrollPosition) > Math
				.abs(canvasHeight - canvasBottom)) {
			scrollPosition = -(canvasHeight - canvasBottom);
		}
	}
	
	protected final void keyRepeated(int key) {
		
		// Held keys repeat scrolling and actions only outside input mode, so a held digit enters
		// one character.
		if (!enableInputMode) dispatchTextEditEvent(key);
		
	} // keyRepeated()

		protected final void showNotify() {
			
				// Full-screen mode is set again each time the canvas is shown, before a repaint is
				// forced.
				this.setFullScreenMode(true);
				this.serviceRepaints();
			
			this.repaint();

		} // showNotify()
		
}
