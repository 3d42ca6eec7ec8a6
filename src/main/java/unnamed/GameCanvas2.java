/*
 * A full-screen canvas that runs the game loop and forwards key and pointer events to the current
 * Screen. run repeats a frame until exit sets the exitRequested flag, then quits the application.
 * Pointer callbacks store the latest coordinates, which each frame passes to new Point2 objects
 * and then resets. setGame must be called before the canvas is shown, since every callback uses
 * game.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主画布，驱动主循环并把输入转发给当前场景
 */
public final class GameCanvas2 extends Canvas implements Canvas2, Runnable {
    /**
     * 坐标
     */
    private int pressX, pressY, dragX, dragY, releaseX, releaseY;
    /**
     * 游戏场景
     */
    private Screen game;
    
    /**
     * 上次按键事件时间戳
     */
    private static long lastPressTime = 0L;

    /**
     * 两次按键事件间隔
     */
    private static long pressInterval = 0L;
    
    /**
     * 备用坐标
     */
    private int spareX = 0, spareY = 0;
    
    public final void paint(Graphics g) {
        game.paint(g);

        // setColor keeps only the low 24 bits, so -1 draws the fps text in white over the scene.
        g.setColor(-1);

        g.drawString(new StringBuffer().append("fps ").append(fps).toString(), GameData.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
    }
    
    /**
     * 设定游戏场景
     * @param screen 游戏场景
     */
    public final void setGame(Screen screen) {
        game = screen;
    }

    protected final void hideNotify() {
        // The screen pauses when the canvas is hidden, before the superclass handler runs.
        game.pause();
        super.hideNotify();
    }

    protected final void showNotify() {
        super.showNotify();
    }

    /**
     * 处理键盘按键按下事件
     * @param keyCode 键码
     */
    protected final void keyPressed(final int keyCode) {
        game.onKey(keyCode);
    }
    
    /**
     * 处理键盘按键抬起事件
     * @param keyCode 键码
     */
    protected final void keyReleased(final int keyCode) {
        game.onKeyReleased(keyCode);
    }
    
    /**
     * 处理指针抬起事件
     * @param x 横坐标
     * @param y 纵坐标
     */
    // 处理指针抬起事件
    protected final void pointerReleased(final int x, final int y) {
        releaseX = x;
        releaseY = y;
        game.onPointerReleased(x, y);
    }
    
    /**
     * 处理指针拖动事件
     * @param x 横坐标
     * @param y 纵坐标
     */
    // 处理指针拖动事件
    protected final void pointerDragged(final int x, final int y) {
        dragX = x;
        dragY = y;
        game.onPointerDragged(x, y);
    }
    
    /**
     * 处理指针按压事件，间隔不足 30 毫秒的按压被忽略
     * @param x 横坐标
     * @param y 纵坐标
     */
    // 处理指针按压事件
    protected final void pointerPressed(final int x, final int y) {
        pressX = x;
        pressY = y;
        // The interval is measured from the last accepted press only. With presses at 1000, 1020
        // and 1035 ms, the second is dropped and the third is accepted, 35 ms after the first.
        if((pressInterval = System.currentTimeMillis() - lastPressTime) < 30L) {
            return;
        }

        lastPressTime = System.currentTimeMillis();
        game.onPointerPressed(x, y);
    }

    /**
     * 游戏主循环：每帧更新游戏状态，然后重绘画面，每帧至少 60 毫秒，直到 {@link #exit()} 被调用
     */
    // 游戏主循环
    public final void run() {
        // Starting 1 ms in the past keeps the fps divisor at least 1, so it can never be zero.
        long then = System.currentTimeMillis() - 1L;
        
        while (!exitRequested) {
            elapsedMillis += 1000L;

            long now = System.currentTimeMillis() - 1L;

            new Point2(pressX, pressY);
            new Point2(dragX, dragY);
            new Point2(releaseX, releaseY);
            // -1 means no pointer event of that kind since the last frame.
            pressX = -1;
            pressY = -1;
            dragX = -1;
            dragY = -1;
            releaseX = -1;
            releaseY = -1;

            game.tick();

            repaint();

            // serviceRepaints blocks until paint has run, so the frame time measured below
            // includes drawing.
            serviceRepaints();

            long dt;
            if ((dt = System.currentTimeMillis() - now) >= 60L) {
                Thread.yield();
            } else {
                try {
                    Thread.sleep(60L - dt);
                } catch (InterruptedException e) {}
                
            }

            // elapsedMillis grows by 1000 per frame, so this is the average rate since the loop
            // began. For example, 100 frames in 6000 ms give 100000 / 6000 = 16.
            fps = elapsedMillis / (System.currentTimeMillis() - then);

            System.currentTimeMillis();
            
        }

        MainLet.quitApp();
    }
    
    /**
     * 当前帧每秒帧数
     */
    // 当前FPS
    private static long fps;
    
    /**
     * 每帧累加 1000，用于计算帧率
     */
    private static long elapsedMillis = 0L;

    /**
     * 置为 true 时主循环结束
     */
    private static boolean exitRequested;
    
    /**
     * 结束主循环
     */
    // 停止
    public final void exit() { exitRequested = true; }

    public final void flush() {
        repaint();
        serviceRepaints();
    }

    public GameCanvas2() {
        setFullScreenMode(true);
    }

}
