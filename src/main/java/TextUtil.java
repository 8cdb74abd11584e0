/*
 * Lays text out in lines: wrap fills each line greedily with words measured in pixels by the font
 * and joins the lines with newlines, and toLines splits such a string back into a Vector.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text layout for the screens.
 */
public final class TextUtil {

	/**
	 * Breaks text into lines no wider than width pixels as font measures
	 * them. Lines break at spaces; a word is split only where it alone is
	 * wider than a line.
	 * 
	 * @return the lines joined with '\n'
	 */
	public static String wrap(String text, int width, Font font) {

		final StringBuffer lines = new StringBuffer();
		String line = "";
		int start = 0;

		while (start < text.length()) {

			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			// Skips the space; two spaces in a row give an empty word, which still joins the line
			// with a space.
			start = end + 1;

			if (line.length() > 0) {
				if (font.stringWidth(line + " " + word) <= width) {
					line += " " + word;
					continue;
				}
				lines.append(line).append('\n');
			}

			// A word wider than a line is cut where the line is full; a line holds at least one
			// character.
			while (word.length() > 1 && font.stringWidth(word) > width) {
				int n = word.length() - 1;
				// Finds the longest prefix that fits, but never shorter than one character. With
				// the width of 1234, the word 12345 gives 1234 and leaves 5, so 12 12345 wraps to
				// 12, 1234, 5.
				while (n > 1 && font.stringWidth(word.substring(0, n)) > width) {
					n--;
				}
				lines.append(word.substring(0, n)).append('\n');
				word = word.substring(n);
			}
			line = word;
		}

		// Empty text never enters the loop and gives an empty result.
		return lines.append(line).toString();

	} // wrap()

	/**
	 * @return the lines between '\n's as Strings; "" gives an empty Vector
	 */
	public static Vector toLines(String text) {

		final Vector lines = new Vector();
		int start = 0;
		int end;

		while ((end = text.indexOf('\n', start)) >= 0) {
			lines.addElement(text.substring(start, end));
			start = end + 1;
		}
		// A trailing piece is added only when it is not empty, so a final newline adds no line.
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}

		return lines;

	} // toLines()

} // TextUtil
