package unnamed;

/**
 * A map enemy (id -1): touching it starts a battle. type is its kind, an index into Npc.bin that
 * gives its sprite; baseX and baseY follow its position for the encounter test.
 */
public final class Enemy extends Unit {
    public int baseX;
    public int baseY;
    public int type;

    public Enemy(int type) {
        this.type = type;
        this.loadKind(-1);
    }

    public final void loadKind(int definitionId) {
        this.id = -1;
        if (this.sprite != null) {
            this.sprite.release();
        }
        this.sprite = new Animation("/" + GameData.npcDefs[this.type].spritePath);
        this.sprite.setFrame(0, -1);
        this.loadFrame();
    }

    public final void update(TileMap map) {
        super.update(map);
        this.baseX = this.posX;
        this.baseY = this.posY;
    }
}
