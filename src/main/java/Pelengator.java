/*
 * Starts the app on one screen. startApp measures a blank full-screen canvas, fills in the shared
 * settings and labels, and builds an OptionCanvas with an input line and one option. It then shows
 * that canvas and starts its animation. The canvas calls optionCanvasAction, where
 * ACTION_LEFT_SOFT ends the MIDlet and ACTION_RIGHT_SOFT shows famString in an Alert that returns
 * to the canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: asks for a number on an OptionCanvas and shows the number
 * that is confirmed.
 */
public class Pelengator extends MIDlet implements OptionCanvasListener {

	/**
	 * Label of the option below the input line.
	 */
	public static String op2 = "OK";

	/**
	 * The typed number, written by OptionCanvas before it tells the listener.
	 */
	public static String famString = "";

	protected void startApp() {

		final Display display = Display.getDisplay(this);

		// A plain full-screen canvas gives the screen size, and is current before the
		// OptionCanvas, whose showNotify() needs a displayable on the screen.
		final Canvas blank = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		blank.setFullScreenMode(true);
		GlobConnector.screenWidth = blank.getWidth();
		GlobConnector.screenHeight = blank.getHeight();
		display.setCurrent(blank);

		// With the plain background set, backgroundImage is not needed and stays unset.
		GlobConnector.plainBackground = true;
		// The header and transition images are blank placeholders.
		GlobConnector.transitionImage = Image.createImage(100, 100);
		CommandLabels.left = "OK";
		CommandLabels.right = "Exit";

		final OptionCanvas canvas = new OptionCanvas();
		canvas.setListener(this);
		canvas.setHeaderImage(Image.createImage(GlobConnector.screenWidth, 20));
		canvas.setHeaderLines("Enter the number:", null, null, null, null, null, null, null,
				null, null);
		canvas.setCaptionLines(null, null, null, null, null, null, null, null, null, null, null);
		// Item 0, empty, is the input line; op2 below it becomes item 1, the one DOWN selects.
		canvas.addItem("");
		canvas.addItem(op2);
		canvas.enableInputMode(true);
		display.setCurrent(canvas);
		// The animation starts only after the canvas is current, sliding transitionImage over it.
		canvas.startAnimation();

	} // startApp()

	protected void pauseApp() {
	} // pauseApp()

	protected void destroyApp(boolean unconditional) {
	} // destroyApp()

	public void optionCanvasAction(OptionCanvas canvas, int action) {

		if (action == OptionCanvas.ACTION_LEFT_SOFT) {
			notifyDestroyed();
		} else if (action == OptionCanvas.ACTION_RIGHT_SOFT) {
			// keyPressed() left input mode before it told the listener.
			canvas.enableInputMode(true);
			// The Alert names canvas as the next screen, so dismissing it returns to the input
			// line.
			Display.getDisplay(this).setCurrent(
					new Alert("Number", famString, null, AlertType.INFO), canvas);
		}

	} // optionCanvasAction()

} // Pelengator
