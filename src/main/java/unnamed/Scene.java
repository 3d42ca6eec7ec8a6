/*
 * Plays a scripted scene from a ".scene" resource over a tile map. load reads the step count, the
 * map, sprites that move between two positions, events tied to steps, and a layer of elements that
 * position the camera. play resets the step counter and switches the game state. Each update
 * fires the events for the current step, advances one step and moves the sprites; the update after
 * the last step tears everything down and returns to the previous state. render draws the map
 * through a centred window placed by whichever layer element covers the current step. Call load,
 * then play, then update and render repeatedly.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Scene implements Screen2
{

    public final void start()
    {
    }

    public final void render(Graphics g)
    {
        // Graphics.setColor ignores the high byte, so this is black; it fills the whole screen
        // before the clip narrows drawing to the window.
        g.setColor(0xff000000);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if(layer != null)
        {
            CameraShot shot;
            int k = 0;
            // find the element whose step range covers the current step
            for(;; k++)
            {
                if(k >= layer.elements.length)
                {
                    shot = null;
                    break;
                }
                CameraShot candidate = layer.elements[k];
                boolean flag;
                // The range is inclusive at both ends: a candidate matches when steps.start <=
                // step <= steps.end. The first match in array order wins, so with start 10
                // and end 20, step 20 matches and step 21 does not.
                if(candidate.steps.start > step || candidate.steps.end < step)
                {
                    flag = false;
                } else
                {
                    flag = true;
                }
                if(flag)
                {
                    shot = candidate;
                    break;
                }
            }

            // If no element covers the current step, only the black fill is drawn.
            if(shot == null)
            {
                return;
            }
            // The window size in pixels; for example, widthPercent 50 on a 240-pixel-wide screen
            // gives 120.
            int windowWidth = shot.widthPercent * GameData.screenWidth / 100;
            int windowHeight = shot.heightPercent * GameData.screenHeight / 100;
            Point2 point;
            // The Point2 returned by getCenter is changed in place below; a null point means
            // nothing is drawn for this step.
            if((point = shot.getCenter(step)) == null)
            {
                return;
            }
            // Unary minus binds tighter than >>, so this is (-h) >> 1, which rounds toward
            // negative infinity; a height of 121 gives -61. The point moves from the window centre
            // to its top-left corner.
            int dy = -windowHeight >> 1;
            int dx = -windowWidth >> 1;
            point.x += dx;
            point.y += dy;
            // Subtraction binds tighter than >>, so x = (screenWidth - width) >> 1, which centres
            // the window; 240 - 120 gives 60.
            int x = GameData.screenWidth - windowWidth >> 1;
            int y = GameData.screenHeight - windowHeight >> 1;
            // Only the centred window of the map drawn below reaches the screen.
            g.setClip(x, y, windowWidth, windowHeight);
            if(layer.owner == null)
            {
                return;
            }
            // The owner map is scrolled to the adjusted point and then drawn at the origin,
            // so the clip selects the part that shows.
            layer.owner.scrollTo(point.x, point.y);
            layer.owner.render(g, 0, 0, false);
            return;
        } else
        {
            return;
        }
    }

    public final void load(String name)
    {
        // ".scene" is added only when missing, so "intro" and "intro.scene" both open
        // "/intro.scene".
        if(!name.endsWith(".scene"))
        {
            name = (new StringBuffer()).append(name).append(".scene").toString();
        }
        try
        {
            DataInputStream in = GameUtils.openResource((new StringBuffer()).append("/").append(name).toString());
            int count;
            // The stream is read in a fixed order: a short step count, a UTF map name, a byte
            // sprite count with one record per sprite, a byte event count with tagged event
            // records, and then the layer elements.
            totalSteps = in.readShort();
            String mapName;
            if(!(mapName = in.readUTF()).endsWith(".map"))
            {
                mapName = (new StringBuffer()).append(mapName).append(".map").toString();
            }
            // When the map name matches the current play map, that map is reused and newMap stays
            // false, so teardown leaves it alone. Otherwise a separate TileMap is loaded and later
            // reset.
            if(game.playState.world.mapName.equals(mapName))
            {
                map = game.playState.world;
                newMap = false;
            } else
            {
                map = new TileMap(game.playState);
                map.loadMap(mapName, 0, 0, true, false);
                newMap = true;
            }

            // readByte is signed, so a stored count of 128 to 255 comes out negative; the array
            // allocation then throws, and the catch ends loading.
            count = in.readByte();
            sprites = new Indicator[count];
            for(int j = 0; j < count; j++)
            {
                Indicator indicator = new Indicator(j, this);
                // Each sprite record holds a start step, an end step, a DimensionConfig with its
                // from and to points, an animation resource name (prefixed with "/") and the
                // action it plays.
                indicator.steps = new StepRange(in.readShort(), in.readShort());
                indicator.path = new DimensionConfig();
                indicator.path.readFrom(in);
                String animName = in.readUTF();
                indicator.animation = new Animation((new StringBuffer()).append("/").append(animName).toString());
                indicator.action = in.readShort();
                indicator.setAnimation(indicator.animation, indicator.action);
                sprites[j] = indicator;
            }

            // The sprites join the map's main objects (layer 1); teardown in update removes them
            // from the same layer.
            map.addObjects(sprites, 1);
            count = in.readByte();
            events = new Loadable[count];
            for(int j = 0; j < count; j++)
            {
                Loadable event = null;
                // A type byte chooses the event class; any other tag stores null in that slot.
                switch(in.readByte())
                {
                case 0: // '\0'
                    (event = new NamedCommand()).load(in);
                    break;
                case 1: // '\001'
                    (event = new BoostPickup()).load(in);
                    break;
                default:
                    break;
                }
                events[j] = event;
            }

            layer = new SpriteSetLoader();
            layer.readElements(in, this);
            in.close();
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final void play()
    {
        // running must be true and step zero before update will advance the scene.
        running = true;
        step = 0;
        // The second argument is 0 when the scene loaded its own map and -1 when it reuses the
        // play map; update passes the same value to switchToPrevious.
        if(newMap)
        {
            game.switchState(7, 0);
            return;
        } else
        {
            game.switchState(7, -1);
            return;
        }
    }

    public final void update()
    {
        // Nothing advances while the scene is not running or while GameData.dialogShowing is true.
        if(!running || GameData.dialogShowing)
        {
            return;
        }
        if(events != null)
        {
            // Events fire when their step equals the scene's step before it is incremented, so
            // step 0 fires on the first update after play. Several events may share a step.
            for(int i = 0; i < events.length; i++)
            {
                if(events[i].step == step)
                {
                    events[i].apply();
                }
            }

        }
        // With totalSteps 3, the updates at steps 0, 1 and 2 advance the scene, and the fourth
        // update takes the teardown path below.
        if(step < totalSteps)
        {
            step++;
            boolean resort = false;
            // once a sprite changes its y position, the remaining sprites wait and the map is re-sorted by depth
            for(int j = 0; j < layer.context.sprites.length; j++)
            {
                Indicator indicator = layer.context.sprites[j];
                if(!resort)
                {
                    boolean yChanged = false;
                    // This is linear interpolation using the step of layer.context: pos = origin
                    // + (extent - origin) * (step - start) / (end - start), with integer division.
                    // For example, origin.x 0, extent.x 100, start 10, end 20 and step 15 give 50.
                    // steps.end must differ from steps.start.
                    int dx = indicator.path.extent.x - indicator.path.origin.x;
                    int dy = indicator.path.extent.y - indicator.path.origin.y;
                    int length = indicator.steps.end - indicator.steps.start;
                    int n = layer.context.step - indicator.steps.start;
                    int x = indicator.path.origin.x + dx * n / length;
                    int y = indicator.path.origin.y + dy * n / length;
                    // Whether y changes is recorded before setPosition overwrites posY.
                    if(indicator.posY != y)
                    {
                        yChanged = true;
                    }
                    indicator.setPosition(x, y);
                    // resort becomes true only when y changed; a move in x alone lets the loop
                    // continue to the next sprite.
                    if(!yChanged)
                    {
                        resort = false;
                    } else
                    {
                        resort = true;
                    }
                }
            }

            // Re-sorting, and setting needsSort, happen only on steps where some sprite's y
            // changed.
            if(resort)
            {
                TileMap.sortByDepth(layer.owner.mainObjects);
                layer.owner.needsSort = true;
                return;
            } else
            {
                return;
            }
        }
        // Teardown clears running, removes the sprites from the layer they joined in load,
        // and drops the events and layer elements.
        running = false;
        if(sprites != null)
        {
            map.removeObjects(sprites, 1);
            sprites = null;
        }
        if(events != null)
        {
            for(int j = 0; j < events.length; j++)
            {
                events[j] = null;
            }

            events = null;
        }
        for(int k = 0; k < layer.elements.length; k++)
        {
            layer.elements[k] = null;
        }

        layer.elements = null;
        layer = null;
        // A map that the scene loaded itself is reset, and the play map's tile images are reloaded
        // before switching back with 0; a reused map is only dereferenced, and the switch uses -1.
        if(newMap)
        {
            map.reset();
            map = null;
            game.playState.world.loadTileImages();
            game.switchToPrevious(0);
            return;
        } else
        {
            map = null;
            game.switchToPrevious(-1);
            return;
        }
    }

    public final void stop()
    {
    }

    public final void readState(DataInputStream datainputstream)
    {
    }

    public final void writeState(RecordWriter recordwriter)
    {
    }

    public final void handlePointer(int i, int j)
    {
    }

    /**
     * Only the canvas is kept here; everything else is set by load and play.
     */
    public Scene(GameCanvas gamecanvas)
    {
        game = gamecanvas;
    }

    private GameCanvas game;
    public Indicator sprites[];
    private Loadable events[];
    /**
     * layer is null until load finishes, and render checks for that.
     */
    private SpriteSetLoader layer;
    public TileMap map;
    /**
     * totalSteps is the last step value reached before teardown.
     */
    private int totalSteps;
    /**
     * step counts updates since play, and render uses it to choose the layer element and frame.
     */
    public int step;
    public boolean newMap;
    public boolean running;
}
