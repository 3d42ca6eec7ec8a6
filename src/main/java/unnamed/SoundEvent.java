/*
 * Shows a boxed, multi-colored text message centered on screen. setText strips the color code
 * characters out of a string, wraps the plain text, and records each color with the character
 * index where it starts. drawText paints a panel and then draws one character at a time, switching
 * color whenever the running character index reaches a recorded position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 带颜色文字的提示框基类
 */
// 文字提示框
public abstract class SoundEvent {
    /**
     * 显示时间
     */
    public int displayTime = 3000;
    /**
     * 是否可见
     */
    public boolean visible = true;
    /**
     * 文本
     */
    private String[] lines;
    /**
     * 字体颜色
     */
    private int[] colors;
    /**
     * 各颜色开始生效的字符位置
     */
    private int[] colorPositions;

    /**
     * 显示时间
     * @param val 毫秒数，-1 表示一直显示
     */
    public final void setDisplayTime(int val) {
        // Any other value, including 0, is stored as given.
        if (val == -1) {
            displayTime = Integer.MAX_VALUE;
        } else {
            displayTime = val;
        }
    }
    
    /**
     * 绘制文字
     */
    public void drawText(Graphics g) {
        int drawWidth = 0;
        for (int j = 0; j < lines.length; j++) {
            drawWidth = Math.max(drawWidth, GameData.smallFont.stringWidth(lines[j]));
        }
        // Shift binds looser than minus, so a single line starts at (screenWidth - width) >> 1.
        // For example, a 240 pixel screen and a 100 pixel line give 70. Several lines start at one
        // eighth of the screen width.
        int initX, startX = initX = lines.length == 1 ? GameData.screenWidth - GameData.smallFont.stringWidth(lines[0]) >> 1 : GameData.screenWidth >> 3;
        int drawY = GameData.screenHeight - lines.length * GameData.smallFontHeight >> 1;
        int textIndex = 0;

        // The panel is 5 pixels larger on each side, and as wide as the widest line.
        UiRenderer.drawSmallGridPanelClipped(g, startX - 5, drawY - 5, drawWidth + 10, GameData.smallFontHeight * lines.length + 10);

        g.setColor(colors[0]);

        for (int j = 0; j < lines.length; j++) {
            for (int k = 0; k < lines[j].length(); k++) {
                for (int l = 0; l < colorPositions.length; l++) {
                    // textIndex counts characters across all lines of the stripped text, the same
                    // index base setText used for colorPositions.
                    if (textIndex == colorPositions[l]) {
                        g.setColor(colors[l]);
                        break;
                    }
                }

                char c = lines[j].charAt(k);

                g.drawChar(c, initX, drawY, 20);

                initX += g.getFont().charWidth(c);

                textIndex++;
            }
            initX = startX;

            drawY += GameData.smallFontHeight;
        }
    }
    
    /**
     * 设置文本
     * @param text 文本
     * @param width 文本区域宽度
     */
    // 设置文本和颜色
    protected final void setText(String text, int width) {
        String s = GameHelper.expandBrackets(null, text);

        int colorCount = 0;
        int strLen = s.length();
        for (int j = 0; j < strLen; j++) {
            char c = s.charAt(j);

            if (ColorCodes.indexOfCode(c) != -1) {
                colorCount++;
            }
        }
        colors = new int[colorCount];
        colorPositions = new int[colorCount];
        int k = 0;
        StringBuffer stringbuffer = new StringBuffer();
        for (int l = 0; l < strLen; l++) {
            char c1 = s.charAt(l);

            int colorIndex = ColorCodes.indexOfCode(c1);
            if (colorIndex != -1) {
                colors[k] = ColorCodes.colorValues[colorIndex];
                // Subtracting k, the number of codes seen so far, gives an index into the stripped
                // text. In "AxBy" with A and B as codes, A gets 0 and B gets 2 - 1 = 1, the index
                // of y.
                colorPositions[k] = l - k;
                k++;
            } else {
                stringbuffer.append(c1);
            }
        }
        // Only this first pass produces the wrapped lines. Its color arrays are replaced by the
        // second pass below.
        lines = GameUtils.wrapText(GameData.smallFont, stringbuffer.toString(), width);
        boolean needsPrefix = true;
        for (int k1 = 0; k1 < ColorCodes.colorCodes.length; k1++) {
            if (s.charAt(0) == ColorCodes.colorCodes[k1]) {
                needsPrefix = false;

                break;
            }
        }

        // When the text does not begin with a color code, a 'D' is put in front before colors are
        // collected again. The second pass counts it if it is one of the codes, and the positions
        // then come from this prefixed string.
        if (needsPrefix) {
            s = new StringBuffer().append('D').append(s).toString();
        }
        StringBuffer plainBuffer = new StringBuffer();
        for (int l1 = 0; l1 < s.length(); l1++) {
            boolean isPlain = true;
            for (int i2 = 0; i2 < ColorCodes.colorCodes.length; i2++) {
                if (s.charAt(l1) != ColorCodes.colorCodes[i2]) {
                    continue;
                }
                isPlain = false;
                break;
            }
            if (isPlain) {
                plainBuffer.append(s.charAt(l1));
            }
        }

        int j1 = 0;
        for (int i1 = 0; i1 < s.length(); i1++) {
            char c = s.charAt(i1);

            if (ColorCodes.indexOfCode(c) != -1) {
                j1++;
            }

        }

        colors = new int[j1];
        colorPositions = new int[j1];
        int k2 = 0;
        StringBuffer stringbuffer1 = new StringBuffer();
        for (int l2 = 0; l2 < s.length(); l2++) {
            char c2 = s.charAt(l2);

            int colorIndex = ColorCodes.indexOfCode(c2);
            if (colorIndex != -1) {
                colors[k2] = ColorCodes.colorValues[colorIndex];
                colorPositions[k2] = l2 - k2;
                k2++;
            } else {
                stringbuffer1.append(c2);
            }
        }
    }
}
