/*
 * A SoundEvent whose text is wrapped to three quarters of the screen width, truncated by the
 * shift; 240 gives 180 and 250 gives 62 * 3 = 186.
 */
package unnamed;

public final class MessageBox extends SoundEvent
{

    public MessageBox(String s)
    {
        int width = (GameData.screenWidth >> 2) * 3;
        setText(s, width);
    }
}
