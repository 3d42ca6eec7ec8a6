package unnamed;

/** A cut-scene sprite that moves from sprite2.origin to sprite2.extent during its step range. */
public final class Indicator extends SpriteEffect {
    public StepRange bounds;
    public DimensionConfig sprite2;
    public Animation animation;
    public int speed;

    public Indicator(int index, Scene scene) {
        this.id = index;
    }

    public final void setAnimation(Animation animation, int action) {
        this.setSprite(animation, action);
    }
}
