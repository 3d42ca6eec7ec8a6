package unnamed;

/** The colour codes of message texts: a code character sets the colour of the text after it. */
public final class ColorCodes {
    public static char[] colorCodes = {'D'};
    public static int[] colorValues = {0xFFFFFF};
    public static int[] colors = colorValues;

    public static int indexOfCode(char c) {
        for (int i = 0; i < colorCodes.length; i++) {
            if (colorCodes[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(char c) {
        return indexOfCode(c);
    }
}
