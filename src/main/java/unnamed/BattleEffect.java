/*
 * Short-lived battle effects, with five behaviours chosen by the constructor's type: sprite
 * animation, rising damage number, fire or ice ball, arcing projectile, and rising hint text or
 * image. The constructor reads its int arguments differently for each kind. For every kind, x
 * and y hold the effect's world position, and draw() offsets them by the BattleScreen
 * camera. update() is called once per tick to move the state and set finished. Kind 2 is the
 * exception: its ballStep is advanced inside draw(), and update() only notices when drawing has
 * cleared ballActive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleEffect extends BaseObject {
    public int kind; // 0 = sprite animation, 1 = damage number, 2 = ball skill, 3 = ranged attack, 4 = hint text/image
    private String label;
    public Animation animation; // 基础Sprite对象
    // 动画逻辑专用变量
    private int frameIndex = 0;
    // 状态变量
    public boolean finished = false;
    // 类型1/4的变体，类型3的起点
    private int variant;
    private int startX;
    private int startY;
    // 远程攻击轨迹变量
    private int yOffset;
    /**
     * Per-tick movement is one tenth of the total distance, truncated by integer division; for
     * example, start 0 and end 95 give a step of 9, so after ten steps the projectile sits at 90.
     */
    private int stepX;
    private int stepY;
    private int stepCount;
    /**
     * Indexed by variant for kind 4, so variant must be 0 to 10 or the constructor throws;
     * variants 8 to 10 draw an image instead of this label.
     */
    private String[] hintTexts = {
            "要你命", "大板砖", "大铁锅", "小飞刀", "走你", 
            "走你", "大飞锤", "亲亲", "我打", "我闪", 
            "中毒"
    };
    
    /**
     * Loaded once when the class is initialised and shared by every instance.
     */
    private static Image hitImage = UiRenderer.loadImage("/woda.png");
    private static Image dodgeImage = UiRenderer.loadImage("/woshan.png");
    private static Image poisonImage = UiRenderer.loadImage("/zhongdu.png");
    private int riseOffset = 0;

    /**
     * Index 0 is never reached, because every layer row holds values from 1 to 8.
     */
    private int[] fireColors = {0, 0xF9FCF8, 0xFCF3C8, 0xF89530, 0xFF7018, 0xF82600, 0xC80002, 0x710001, 0x30000C};
    private int[] iceColors = {0, 0xF9FBBE, 0xA5FAFD, 0x25F0B4, 0x04D8BD, 0x09BDFF, 0x058EDD, 0x044CAE, 0x30000C};
    private int ballMode = 0; // 1=fire 2=ice
    private int ballSize = 20;
    private int ballSpacing = 10;
    private boolean ballActive;
    /**
     * Starts at 1 and is reset to 1, so row 0 of each layer table is never drawn.
     */
    private int ballStep = 1;
    /**
     * Each row lists colour indices from the innermost ring outward, and later rows are shorter,
     * so the ball loses its inner colours frame by frame; ring i has diameter ballSize + i *
     * ballSpacing, so row 5 {6,7,8} gives rings of 20, 30 and 40.
     */
    private byte[][] fireLayers = {{1, 2, 3, 4, 5, 6, 7, 8}, {2, 3, 4, 5, 6, 7, 8}, {3, 4, 5, 6, 7, 8}, 
                                        {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
    private byte[][] iceLayers = {{1, 2, 3, 4, 5}, {2, 3, 4, 5, 6}, {3, 4, 5, 6, 7}, 
                                        {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
    private byte[][] activeLayers;
    
    // 数字伤害特效变量
    private int damage;
    private int jitter = 0; // 随机抖动

    /**
     * @param type 特效类型 (0=动画, 1=数字, 2=大招, 3=远程, 4=文字提示)
     * @param value 伤害值 / 球模式 / 远程起点X
     * @param xPos 位置X / 远程终点X
     * @param yPos 位置Y / 远程终点Y
     * @param variant 变体 / 远程起点Y
     * @param msg 动画资源名
     */
    public BattleEffect(int type, int value, int xPos, int yPos, int variant, String msg) {
        this.kind = type;

        if (kind == 0) { // 动画
            this.label = msg;
            this.animation = new Animation("/" + label);
            setPosition(xPos, yPos); 
        } 
        else if (kind == 1) { // 数字
            this.damage = value;
            setPosition(xPos, yPos);
            this.variant = variant; 
            
            // 随机抖动偏移，让数字看起来是乱飞的
            this.jitter = (GameUtils.random.nextInt() % 18); 
        } 
        else if (kind == 2) { // 大招
            ballActive = true;
            setPosition(xPos, yPos);
            ballMode = value;
        } 
        else if (kind == 3) { // 远程攻击
            startX = value;
            startY = variant;
            endX = xPos;   
            endY = yPos;   
            setPosition(startX, startY);
            yOffset = 0;
            // The target coordinates are kept only to derive these steps; the flight always lasts
            // exactly ten update() calls.
            stepX = (endX - startX) / 10;
            stepY = (endY - startY) / 10;
            stepCount = 0;
            layer = 1;
        } 
        else if (kind == 4) { // 文字提示
            setPosition(xPos, yPos); 
            
            // Selects both the label and, for 8 to 10, the image to draw.
            this.variant = variant;
            
            // 随机抖动偏移，让文字看起来是乱飞的
            this.jitter = (GameUtils.random.nextInt() % 18); 

            // --- 名字赋值逻辑 ---
            this.label = hintTexts[this.variant];
            this.layer = 1;
        }
    }
    // 变量声明
    private int endX;
    private int endY;

    /**
     * Only the first argument is used; update() passes the stored frame index to animation.update on
     * each tick.
     */
    public final void play(int frame, int ignoredParam) {
        this.frameIndex = frame;
    }

    // ==========================================================
    // 绘制
    // ==========================================================
    public final void draw(Graphics g) {
        if (this.kind == 0) { 
        	animation.render(g, this.x + BattleScreen.cameraX, this.y + BattleScreen.cameraY);
        } 
        else if (this.kind == 1) { // 普通数字伤害
        	// Variant 1 draws nothing, but the number still rises and finishes on the normal
        	// schedule.
        	if (variant == 1) {
        		
        	} else {
        		// 1. 准备数据
                int baseX = this.x + BattleScreen.cameraX;
                // The number starts 50 px above the position and moves up as riseOffset falls from
                // 0 to -16.
                int baseY = this.y - 50 + this.riseOffset + this.jitter + BattleScreen.cameraY;
                
                // 获取数字字符数组
                int absVal = Math.abs(this.damage);
                String numStr = String.valueOf(absVal);
                char[] numChars = numStr.toCharArray();
                
                // Positive values use 14x16 glyphs from digitImages[1], and negative values use
                // 17x20 glyphs from digitImages[0]; zero draws nothing.
                if (this.damage > 0) {
                    // --- 绘制正数 ---

                    for (int i = 0; i < numChars.length; i++) {
                        int digit = numChars[i] - '0'; // 字符转数字
                        // 源文件偏移 X: 数字 * 14
                        int srcX = digit * 14;
                        // 最终绘制坐标: 起始X - (数字总宽度/2) + (当前序号 * 14)
                        int totalWidth = 14;
                        totalWidth = numChars.length * totalWidth;
                        // The row is centred on baseX; for 123, totalWidth is 42, so the digits
                        // land at baseX-21, baseX-7 and baseX+7, and the '2' is cut from srcX 28.
                        int drawX = baseX - (totalWidth / 2) + (i * 14); 
                        
                        // 绘制
                        UiRenderer.drawImageClip(g, BattleScreen.digitImages[1], srcX, 0, 14, 16, drawX, baseY, 0);
                    }
                } else if (this.damage != 0) {
                    // 绘制负数:
                    for (int i = 0; i < numChars.length; i++) {
                        int digit = numChars[i] - '0'; // 字符转数字
                        // 源文件偏移 X: 数字 * 17
                        int srcX = digit * 17;
                        // 最终绘制坐标: 起始X - (数字总宽度/2) + (当前序号 * 17)
                        int totalWidth = 17;
                        totalWidth = numChars.length * totalWidth;
                        int drawX = baseX - (totalWidth / 2) + (i * 17); 
                        
                        // 绘制
                        UiRenderer.drawImageClip(g, BattleScreen.digitImages[0], srcX, 0, 17, 20, drawX, baseY, 0);
                    }
                }
        	}
        } 
        else if (this.kind == 2) { // 火/冰球
        	int x = this.x + BattleScreen.cameraX;
            int y = this.y + BattleScreen.cameraY;
            int mode = 0;
        	if (ballActive) {
                // ballMode must be 1 or 2, otherwise activeLayers is never assigned before the
                // loop reads it.
                mode = ballMode; // 1=Fire, 2=Ice
                
                // 选择数据源
                if (mode == 1) activeLayers = fireLayers;
                else if (mode == 2) activeLayers = iceLayers;

                // 倒序遍历 (如果是正序 0->N，大的会盖住小的)
                for (int i = activeLayers[ballStep].length - 1; i >= 0; i--) {
                    int idx = activeLayers[ballStep][i];
                    int dia = ballSize + (i * ballSpacing);
                    g.setColor(mode == 2 ? iceColors[idx] : fireColors[idx]);
                    g.fillArc(x - dia / 2, y - dia / 2, dia, dia, 0, 360);
                }

                // The frame counter moves once per draw call, so the animation runs at the draw
                // rate: rows 1 to 7 give seven frames.
                ballStep++;
                
                // 动画结束检测
                if (ballStep >= activeLayers.length) {
                    // Clearing this lets update() mark the effect finished on its next call.
                    ballActive = false;
                    ballStep = 1; 
                }
            }
        } 
        else if (this.kind == 3) { // 远程攻击弹道
        	g.setColor(0x000000);
        	// A 20 px black disc with its top-left corner at the moving position, lifted by
        	// yOffset to form the arc.
        	g.fillArc(this.x + BattleScreen.cameraX, this.y + BattleScreen.cameraY + this.yOffset, 20, 20, 0, 360);
        } else if (this.kind == 4) { // 图片或文字提示
        	// Variants 8, 9 and 10 draw images centred horizontally, with their bottom edge at the
        	// rising text line.
        	if (variant == 8) {
        		g.drawImage(hitImage, this.x + BattleScreen.cameraX - hitImage.getWidth() / 2, this.y - 50 + this.riseOffset + this.jitter + BattleScreen.cameraY - hitImage.getHeight(), 0);
        	} else if (variant == 9) {
        		g.drawImage(dodgeImage, this.x + BattleScreen.cameraX - dodgeImage.getWidth() / 2, this.y - 50 + this.riseOffset + this.jitter + BattleScreen.cameraY - dodgeImage.getHeight(), 0);
        	} else if (variant == 10) {
        		g.drawImage(poisonImage, this.x + BattleScreen.cameraX - poisonImage.getWidth() / 2, this.y - 50 + this.riseOffset + this.jitter + BattleScreen.cameraY - poisonImage.getHeight(), 0);
        	} else TextRenderer.drawRedzi(g, this.label, this.x + BattleScreen.cameraX, this.y - 50 + this.riseOffset + this.jitter + BattleScreen.cameraY - 22, 1, 0);
        }
    }

    // ==========================================================
    // Logic
    // ==========================================================
    public final void update() {
        if (kind == 0) {
            animation.update(this.frameIndex, 1);
            
        } else if (kind == 1) { // 数字飞起动画
            // Two pixels per tick; finished is set on the eighth tick, when riseOffset reaches
            // -16.
            this.riseOffset -= 2;
            
            // 上升超过 14 像素后移除
            if (this.riseOffset < -14) {
            	this.finished = true;
            }
        } else if (kind == 2 && !this.ballActive) { // 特效结束
        	// Because kind 2 ends this way, an effect that is never drawn never finishes.
        	this.finished = true;
        } else if (kind == 3) {
        	// Ten moving ticks, then finished is set on the eleventh call.
        	if (stepCount >= 10) {
            	this.finished = true;
        	} else {
        		// 累加移动偏移量
                this.x += stepX;
                this.y += stepY;
        		stepCount++;

                // Steps 1 to 6 raise the disc by 24 px and steps 7 to 10 lower it by 16, so it
                // lands 8 px above the straight line to the target.
                if (stepCount <= 6) {
                    this.yOffset -= 4; 
                } else {
                    this.yOffset += 4; 
                }
        	}
        } else if (kind == 4) {
        	// Same rise and lifetime as the damage number, so hints and numbers stay in step.
        	this.riseOffset -= 2;
            
            // 上升超过 14 像素后移除
            if (this.riseOffset < -14) {
            	this.finished = true;
            }
        }
    }
}
