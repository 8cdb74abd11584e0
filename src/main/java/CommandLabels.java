/**
 * Labels drawn at the left and right of the command bar.
 */
public final class CommandLabels {

	/**
	 * Pelengator sets both before it builds its OptionCanvas.
	 */
	public static String left;
	public static String right;

} // CommandLabels
