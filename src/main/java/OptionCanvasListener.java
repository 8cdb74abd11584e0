/**
 * Receives the actions of an OptionCanvas.
 */
public interface OptionCanvasListener {

	/**
	 * @param action OptionCanvas.ACTION_LEFT_SOFT, OptionCanvas.ACTION_RIGHT_SOFT,
	 * or the raw key code of any other key
	 */
	public void optionCanvasAction(OptionCanvas canvas, int action);

} // OptionCanvasListener
