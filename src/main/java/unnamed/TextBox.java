package unnamed;

public final class TextBox extends SoundEvent {
	public TextBox(String text, boolean wrap) {
		visible = wrap;

		setText(text, (GameData.screenWidth >> 2) * 3);
	}
	public TextBox(String text, int duration, boolean wrap) {
		this(text, wrap);
		setDisplayTime(duration);
	}
}
