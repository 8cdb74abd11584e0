/*
 * Drives Pelengator end to end in a windowless MicroEmulator. Each test starts the MIDlet, waits
 * for its OptionCanvas and sends key codes through DisplayAccess. It then reads the string of the
 * Alert a confirm shows, or counts pixels in a frame the canvas paints into an image. press and
 * frame both end by waiting for a call run on the event thread, so keys or paint are handled
 * before anything is read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts Pelengator in MicroEmulator without a window and sends keys to the
 * OptionCanvas it shows, as the emulator's keypad does.
 */
public class PelengatorTest {

	/**
	 * Negative codes are the arrow, fire, soft and clear keys; digits are sent as their own
	 * characters.
	 */
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6,
			SOFT2 = -7, CLEAR = -8;

	private OptionCanvas canvas;
	private Font fontMain;

	@Before
	public void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclassloader", "system", "Pelengator"});
		canvas = (OptionCanvas) waitFor(OptionCanvas.class);
		fontMain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// the start animation slides the transition image over the screen for about a second
		Thread.sleep(2000);
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static Displayable waitFor(Class type) throws InterruptedException {
		// Polls every 50 ms, for about 5 seconds at most, before the assertion decides.
		for (int i = 0; i < 100 && !type.isInstance(access().getCurrent()); i++) {
			Thread.sleep(50);
		}
		assertTrue(type + " is shown", type.isInstance(access().getCurrent()));
		return access().getCurrent();
	}

	/**
	 * Runs r on the event thread and waits for it; fails when the event thread no longer answers.
	 */
	private static void onEventThread(final Runnable r) throws InterruptedException {
		final Object done = new Object();
		final boolean[] ran = {false};
		// The lock is taken before callSerially, so the runnable cannot notify until wait has
		// released it, and the notify is never missed; wait gives up after 3 seconds.
		synchronized (done) {
			access().getDisplay().callSerially(new Runnable() {
				public void run() {
					r.run();
					synchronized (done) {
						ran[0] = true;
						done.notify();
					}
				}
			});
			done.wait(3000);
		}
		assertTrue("the event thread answers", ran[0]);
	}

	private static void press(int[] keys) throws InterruptedException {
		for (int i = 0; i < keys.length; i++) {
			access().keyPressed(keys[i]);
		}
		// The empty call is queued behind the key events, so returning from it means the keys have
		// been handled.
		onEventThread(new Runnable() {
			public void run() {
			}
		});
	}

	private BufferedImage frame() throws InterruptedException {
		final Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
		onEventThread(new Runnable() {
			public void run() {
				// paint runs on the event thread, after queued keys, and draws into an off-screen
				// image instead of the display.
				canvas.paint(img.getGraphics());
			}
		});
		return (BufferedImage) ((J2SEMutableImage) img).getImage();
	}

	private static int count(BufferedImage f, int color, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if ((f.getRGB(x, y) & 0xFFFFFF) == color) n++;
			}
		}
		return n;
	}

	/**
	 * @return the top of the input line's box, the first black pixel of its left edge
	 */
	private static int inputTop(BufferedImage f) {
		int y = 0;
		while ((f.getRGB(6, y) & 0xFFFFFF) != 0) y++;
		return y;
	}

	/**
	 * Confirms with key, and returns the number that the Alert shows.
	 */
	private String confirm(int key) throws InterruptedException {
		press(new int[] {key});
		return ((Alert) waitFor(Alert.class)).getString();
	}

	@Test
	public void startShowsInputLineOptionAndCommandBar() throws Exception {
		final BufferedImage f = frame();
		final int w = f.getWidth(), h = f.getHeight(), top = inputTop(f);
		// Pitch from one item row to the next is font height plus 1 plus 5 pixels; the white box
		// interior is checked from x 7 to w - 11, and op2 in the following pitch.
		final int step = fontMain.getHeight() + 1 + 5;
		assertTrue("white input line", count(f, 0xFFFFFF, 7, top + 1, w - 11, top + step - 5) > 1000);
		assertTrue("grey op2 option", count(f, 0xCBD2D4, 0, top + step, w, top + 2 * step) > 100);
		// The command bar starts one small plain font height plus 3 pixels above the bottom.
		final int bar = h - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() - 3;
		assertTrue("command bar", count(f, 0xCDDBE8, 0, bar + 1, w, h) > 1000);
		assertTrue("left label", count(f, 0x152247, 0, bar, w / 2, h) > 10);
		assertTrue("right label", count(f, 0x152247, w / 2, bar, w, h) > 10);
	}

	@Test
	public void typingInsertsAtCaretDeletesAndCutsTooLongNumber() throws Exception {
		// By the expected result, # and CLEAR each remove the digit before the caret. Starting
		// from 1234|, LEFT gives 123|4, 5 gives 1235|4, # gives 123|4, LEFT gives 12|34 and CLEAR
		// gives 1|34.
		press(new int[] {'1', '2', '3', '4', LEFT, '5', Canvas.KEY_POUND, LEFT, CLEAR});
		assertEquals("134", confirm(SOFT1));
		// Dismissing the Alert brings back the canvas with its text and caret kept.
		access().commandAction(Alert.DISMISS_COMMAND, access().getCurrent());
		waitFor(OptionCanvas.class);
		for (int i = 0; i < 20; i++) {
			press(new int[] {'2', '1'});
		}
		// the caret stayed after the 1: the digits go in before 34
		final String number = confirm(FIRE);
		assertTrue(number, number.startsWith("1212") && number.endsWith("2134"));
		// This is the text width allowed on the input line; the number must fill it so that one
		// more 2 would not fit.
		final int line = canvas.getWidth() - 14;
		assertTrue(number, fontMain.stringWidth(number) <= line
				&& fontMain.stringWidth(number + "2") > line);
	}

	@Test
	public void caretMovesAndDigitGoesInAtIt() throws Exception {
		press(new int[] {'1', '2', '3', '4', LEFT, LEFT, RIGHT});
		// the caret is a blinking black line after "123"
		final int x = 10 + fontMain.stringWidth("123"), h = fontMain.getHeight();
		boolean drawn = false;
		// The caret blinks, so up to 40 frames 50 ms apart are tried for one where its column is
		// black for h - 1 pixels.
		for (int i = 0; i < 40 && !drawn; i++) {
			final BufferedImage f = frame();
			drawn = count(f, 0, x, inputTop(f) + 2, x + 1, inputTop(f) + h + 1) == h - 1;
			Thread.sleep(50);
		}
		assertTrue("caret after 123", drawn);
		press(new int[] {'5'});
		assertEquals("12354", confirm(SOFT1));
	}

	@Test
	public void downSelectsOptionAndUpComesBack() throws Exception {
		press(new int[] {DOWN});
		assertEquals(1, OptionCanvas.selected);
		// 0xB8D9F9 is the colour the selected option is drawn with.
		assertTrue("op2 drawn selected", count(frame(), 0xB8D9F9, 0, 0, canvas.getWidth(), canvas.getHeight()) > 100);
		press(new int[] {UP});
		assertEquals(0, OptionCanvas.selected);
	}

	@Test
	public void downSelectsOptionWhileOnTheScreenWhenTextsOverflowIt() throws Exception {
		final String text = "Words that fill several lines of the screen, above and below the menu, so that the view scrolls.";
		onEventThread(new Runnable() {
			public void run() {
				canvas.setHeaderLines(text, text, text, null, null, null, null, null, null, null);
				canvas.setCaptionLines(null, text, text, null, null, null, null, null, null, null, text);
			}
		});
		// With texts taller than the screen, DOWN may first scroll the view, so it is pressed up
		// to 30 times until op2 becomes selected.
		for (int i = 0; i < 30 && OptionCanvas.selected == 0; i++) {
			press(new int[] {DOWN});
		}
		assertEquals(1, OptionCanvas.selected);
		assertTrue("op2 drawn selected", count(frame(), 0xB8D9F9, 0, 0, canvas.getWidth(), canvas.getHeight()) > 100);
	}

	@Test
	public void confirmShowsNumberAndEmptyLineIsIgnored() throws Exception {
		// On an empty line neither confirm key shows an Alert, so the canvas stays current.
		press(new int[] {SOFT1, FIRE});
		assertTrue(access().getCurrent() == canvas);
		press(new int[] {'4', '2'});
		assertEquals("42", confirm(SOFT1));
		assertEquals("42", Pelengator.famString);
		access().commandAction(Alert.DISMISS_COMMAND, access().getCurrent());
		waitFor(OptionCanvas.class);
		// 7 is appended to the kept 42, and this time FIRE confirms it.
		press(new int[] {'7'});
		assertEquals("427", confirm(FIRE));
	}

	@Test
	public void rightSoftKeyEndsTheMidlet() throws Exception {
		access().keyPressed(SOFT2);
		// Ending is not immediate, so this waits up to 3 seconds for the emulator to drop the
		// MIDlet.
		for (int i = 0; i < 60 && MIDletBridge.getCurrentMIDlet() instanceof Pelengator; i++) {
			Thread.sleep(50);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Pelengator);
	}

	@Test
	public void headerTextsWrapToTheWidth() throws Exception {
		// 12 34 fits the width exactly, so 12 34 56 breaks before 56.
		int width = fontMain.stringWidth("12 34");
		assertEquals("12 34\n56", TextUtil.wrap("12 34 56", width, fontMain));
		assertEquals("12\n1234\n5", TextUtil.wrap("12 12345", fontMain.stringWidth("1234"), fontMain));
		assertEquals(0, TextUtil.toLines(TextUtil.wrap("", width, fontMain)).size());

		// two words that do not fit in one line of the header push the input line down a line
		final int top = inputTop(frame());
		String word = "1";
		while (fontMain.stringWidth(word + " " + word) <= canvas.getWidth() - 9) word += "1";
		final String header = word + " " + word;
		onEventThread(new Runnable() {
			public void run() {
				canvas.setHeaderLines(header, null, null, null, null, null, null, null, null, null);
			}
		});
		// The second header line moves the input box down by one line pitch, font height plus 1.
		assertEquals(top + fontMain.getHeight() + 1, inputTop(frame()));
	}
}
