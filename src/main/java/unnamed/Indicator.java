package unnamed;

/** A cut-scene sprite that moves from path.origin to path.extent during its steps, playing action. */
public final class Indicator extends SpriteEffect {
    public StepRange steps;
    public DimensionConfig path;
    public Animation animation;
    public int action;

    public Indicator(int index, Scene scene) {
        this.id = index;
    }

    public final void setAnimation(Animation animation, int action) {
        this.setSprite(animation, action);
    }
}
