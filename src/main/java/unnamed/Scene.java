/*
 * Plays a scripted scene from a ".scene" resource over a tile map. load reads the step count, the
 * map, sprites that move between two positions, events tied to steps, and a layer of elements that
 * position the camera. start3 resets the step counter and switches the game state. Each update
 * fires the events for the current step, advances one step and moves the sprites; the update after
 * the last step tears everything down and returns to the previous state. render draws the map
 * through a centred window placed by whichever layer element covers the current step. Call load,
 * then start3, then update and render repeatedly.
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
            SpriteSetLoader layer1 = layer;
            int i = step;
            CameraShot element;
            int k = 0;
            // find the element whose step range covers the current step
            for(;; k++)
            {
                if(k >= layer1.elements.length)
                {
                    element = null;
                    break;
                }
                CameraShot candidate = layer1.elements[k];
                boolean flag;
                // The range is inclusive at both ends: a candidate matches when position.start <=
                // step <= position.end. The first match in array order wins, so with start 10
                // and end 20, step 20 matches and step 21 does not.
                if(candidate.position.start > i || candidate.position.end < i)
                {
                    flag = false;
                } else
                {
                    flag = true;
                }
                if(flag)
                {
                    element = candidate;
                    break;
                }
            }

            CameraShot s;
            // If no element covers the current step, only the black fill is drawn.
            if((s = element) == null)
            {
                return;
            }
            Graphics gref = g;
            // maxHp and maxMp act as percentages of the screen width and height for the window
            // size; for example, maxHp 50 on a 240-pixel-wide screen gives 120.
            int actor2_maxHp = s.maxHp * GameData.screenWidth / 100;
            int actor2_maxMp = s.maxMp * GameData.screenHeight / 100;
            Point2 di1;
            // The Point2 returned by getFrame is changed in place below; a null frame means nothing
            // is drawn for this step.
            if((di1 = s.getFrame(step)) == null)
            {
                return;
            }
            // Unary minus binds tighter than >>, so this is (-h) >> 1, which rounds toward
            // negative infinity; a height of 121 gives -61. The point moves from the window centre
            // to its top-left corner.
            int dy = -actor2_maxMp >> 1;
            int dx = -actor2_maxHp >> 1;
            // di2 refers to the same object as di1, so both adjustments land on the one frame
            // Point2.
            Point2 di2 = di1;
            di1.x += dx;
            di2.y += dy;
            // Subtraction binds tighter than >>, so x = (screenWidth - width) >> 1, which centres
            // the window; 240 - 120 gives 60.
            int x = GameData.screenWidth - actor2_maxHp >> 1;
            int y = GameData.screenHeight - actor2_maxMp >> 1;
            int width = actor2_maxHp;
            int height = actor2_maxMp;
            // Only the centred window of the map drawn below reaches the screen.
            gref.setClip(x, y, width, height);
            if(layer1.owner == null)
            {
                return;
            }
            // The owner map is scrolled to the adjusted frame point and then drawn at the origin,
            // so the clip selects the part that shows.
            layer1.owner.scrollTo(di1.x, di1.y);
            layer1.owner.render(gref, 0, 0, false);
            return;
        } else
        {
            return;
        }
    }

    public final void load(String s)
    {
        // ".scene" is added only when missing, so "intro" and "intro.scene" both open
        // "/intro.scene".
        if(!s.endsWith(".scene"))
        {
            s = (new StringBuffer()).append(s).append(".scene").toString();
        }
        try
        {
            DataInputStream datainputstream = GameUtils.openResource((new StringBuffer()).append("/").append(s).toString());
            int num1;
            // The stream is read in a fixed order: a short step count, a UTF map name, a byte
            // sprite count with one record per sprite, a byte event count with tagged event
            // records, and then the layer elements.
            totalSteps = datainputstream.readShort();
            String str1;
            if(!(str1 = datainputstream.readUTF()).endsWith(".map"))
            {
                str1 = (new StringBuffer()).append(str1).append(".map").toString();
            }
            // When the map name matches the current play map, that map is reused and newMap stays
            // false, so teardown leaves it alone. Otherwise a separate TileMap is loaded and later
            // reset.
            if(game.playState.world.mapName.equals(str1))
            {
                map = game.playState.world;
                newMap = false;
            } else
            {
                map = new TileMap(game.playState);
                map.loadMap(str1, 0, 0, true, false);
                newMap = true;
            }

            // readByte is signed, so a stored count of 128 to 255 comes out negative; the array
            // allocation then throws, and the catch ends loading.
            int i = num1 = datainputstream.readByte();
            sprites = new Indicator[num1];
            for(int j = 0; j < i; j++)
            {
                Indicator indicator = new Indicator(j, this);
                Indicator dg = indicator;
                DataInputStream datainputstream1 = datainputstream;
                // Each sprite record holds a start step, an end step, a DimensionConfig with its
                // from and to points, an animation resource name (prefixed with "/") and a speed.
                indicator.bounds = new StepRange(datainputstream1.readShort(), datainputstream1.readShort());
                dg.sprite2 = new DimensionConfig();
                dg.sprite2.readFrom(datainputstream1);
                String s1 = datainputstream1.readUTF();
                dg.animation = new Animation((new StringBuffer()).append("/").append(s1).toString());
                dg.speed = datainputstream1.readShort();
                dg.setAnimation(dg.animation, dg.speed);
                sprites[j] = indicator;
            }

            // The sprites join the map with the argument 1; teardown in update removes them with
            // the same argument.
            map.addObjects(sprites, 1);
            i = num1 = datainputstream.readByte();
            events = new Loadable[i];
            for(int j = 0; j < i; j++)
            {
                Loadable m = null;
                // A type byte chooses the event class; any other tag stores null in that slot.
                switch(datainputstream.readByte())
                {
                case 0: // '\0'
                    (m = new NamedCommand()).load(datainputstream);
                    break;
                case 1: // '\001'
                    (m = new BoostPickup()).load(datainputstream);
                    break;
                default:
                    break;
                }
                events[j] = m;
            }

            layer = new SpriteSetLoader();
            layer.readElements(datainputstream, this);
            datainputstream.close();
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final void start3()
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
        Scene scene;
        // Nothing advances while the scene is not running or while GameData.musicEnabled is true.
        if(!running || GameData.musicEnabled)
        {
            return;
        }
        if(events != null)
        {
            // Events fire when their step equals the scene's step before it is incremented, so code 0
            // fires on the first update after start3. Several events may share a step.
            for(int i = 0; i < events.length; i++)
            {
                if(events[i].step == step)
                {
                    events[i].apply();
                }
            }

        }
        Scene scene1 = scene = this;
        // With totalSteps 3, the updates at steps 0, 1 and 2 advance the scene, and the fourth
        // update takes the teardown path below.
        if(scene1.step < scene1.totalSteps)
        {
            scene1.step++;
            SpriteSetLoader layer1 = scene.layer;
            boolean flag = false;
            // once a sprite changes its y position, the remaining sprites wait and the map is re-sorted by depth
            for(int j = 0; j < layer1.context.sprites.length; j++)
            {
                Indicator indicator = layer1.context.sprites[j];
                Indicator dg = indicator;
                if(!flag)
                {
                    int dgcontext_step = layer1.context.step;
                    Indicator dg1 = dg;
                    boolean flag2 = false;
                    // This is linear interpolation using the step of layer1.context: pos = origin
                    // + (extent - origin) * (step - start) / (end - start), with integer division.
                    // For example, origin.x 0, extent.x 100, start 10, end 20 and step 15 give 50.
                    // bounds.end must differ from bounds.start.
                    int dy = dg1.sprite2.extent.x - dg1.sprite2.origin.x;
                    int dx = dg1.sprite2.extent.y - dg1.sprite2.origin.y;
                    int length = dg1.bounds.end - dg1.bounds.start;
                    int n = dgcontext_step - dg1.bounds.start;
                    int k = dg1.sprite2.origin.x + dy * n / length;
                    int l = dg1.sprite2.origin.y + dx * n / length;
                    // Whether y changes is recorded before setPosition overwrites posY.
                    if(dg1.posY != l)
                    {
                        flag2 = true;
                    }
                    boolean setPosition_flag = flag2;
                    dg1.setPosition(k, l);
                    // flag becomes true only when y changed; a move in x alone lets the loop
                    // continue to the next sprite.
                    if(!setPosition_flag)
                    {
                        flag = false;
                    } else
                    {
                        flag = true;
                    }
                }
            }

            // Re-sorting, and setting needsSort, happen only on steps where some sprite's y
            // changed.
            if(flag)
            {
                TileMap.sortByDepth(layer1.owner.mainObjects);
                layer1.owner.needsSort = true;
                return;
            } else
            {
                return;
            }
        }
        // Teardown clears running, removes the sprites with the same layer argument used in load,
        // and drops the events and layer elements.
        scene1.running = false;
        Scene scene2 = scene1;
        if(scene2.sprites != null)
        {
            scene2.map.removeObjects(scene2.sprites, 1);
            scene2.sprites = null;
        }
        if(scene2.events != null)
        {
            for(int j = 0; j < scene2.events.length; j++)
            {
                scene2.events[j] = null;
            }

            scene2.events = null;
        }
        SpriteSetLoader layer3 = scene2.layer;
        for(int k = 0; k < layer3.elements.length; k++)
        {
            layer3.elements[k] = null;
        }

        layer3.elements = null;
        scene2.layer = null;
        // A map that the scene loaded itself is reset, and the play map's tile images are reloaded
        // before switching back with 0; a reused map is only dereferenced, and the switch uses -1.
        if(scene2.newMap)
        {
            scene2.map.reset();
            scene2.map = null;
            scene2.game.playState.world.loadTileImages();
            scene2.game.switchToPrevious(0);
            return;
        } else
        {
            scene2.map = null;
            scene2.game.switchToPrevious(-1);
            return;
        }
    }

    public final void stop()
    {
    }

    public final void readState(DataInputStream datainputstream)
    {
    }

    public final void handleEvent(RecordWriter recordwriter)
    {
    }

    public final void handlePointer(int i, int j)
    {
    }

    /**
     * Only the canvas is kept here; everything else is set by load and start3.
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
     * step counts updates since start3, and render uses it to choose the layer element and frame.
     */
    public int step;
    public boolean newMap;
    public boolean running;
}
