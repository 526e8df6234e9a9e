package velnerel.lib;

/** Drawing constants shared by the game: the default font size. */
public class defkey {
	public static final int FONT_SIZE = 26;
}
