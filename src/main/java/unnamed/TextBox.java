/*
 * Text box that passes three quarters of the screen width to setText (240 gives 180).
 */
package unnamed;

public final class TextBox extends SoundEvent {
	public TextBox(String text, boolean visible) {
		this.visible = visible;

		setText(text, (GameData.screenWidth >> 2) * 3);
	}
	public TextBox(String text, int duration, boolean visible) {
		this(text, visible);
		setDisplayTime(duration);
	}
}
