/*
 * Holds static screen, font and background settings that Pelengator fills in before it builds the
 * OptionCanvas, so every screen reads the same values.
 */
import javax.microedition.lcdui.Image;

/**
 * Settings shared by the screens of the application.
 */
public final class GlobConnector {

	public static int screenWidth;
	public static int screenHeight;

	/**
	 * 0 selects the small font.
	 */
	public static int fontMode;

	/**
	 * true clears each frame with a plain colour, otherwise backgroundImage is drawn.
	 */
	public static boolean plainBackground;
	public static Image backgroundImage;

	/**
	 * Image that slides over the screen while the canvas animation runs.
	 */
	public static Image transitionImage;

} // GlobConnector
