/*
 * Draws short strings from bitmap font sheets, one sheet per style. Each public method builds its
 * glyph list and loads its image on first use, then hands both to drawGlyphs. drawGlyphs places
 * every character in a fixed-size cell and clips to that cell so only the matching part of the
 * sheet shows. Characters missing from the list are drawn with the system font. The glyph arrays
 * and images are static, shared by all callers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 富文本渲染器，支持自定义字体、颜色和特殊字符
 */
// 富文本渲染代码
public final class TextRenderer {
    /**
     * 汉字数组1
     */
    private static char[] huangziGlyphs;
    /**
     * 汉字数组2
     */
    private static char[] xiaohuangziGlyphs;
    /**
     * 汉字数组3
     */
    private static char[] dalvziGlyphs;
    /**
     * 汉字数组4
     */
    private static char[] redziGlyphs;

    /**
     * 图片1
     */
    private static Image huangziImage;
    /**
     * 图片2
     */
    private static Image xiaohuangziImage;
    /**
     * 图片3
     */
    private static Image dalvziImage;
    /**
     * 图片4
     */
    private static Image redziImage;
    /**
     * 小字的宽高
     */
    private static final int GLYPH_SIZE = 13;

    /**
     * 加载并渲染绘制图片1
     * @param g 画笔
     * @param text 字符列表
     * @param x 初始横坐标
     * @param y 初始纵坐标
     * @param type 未使用，固定水平居中
     * @param anchor 未使用
     */
    public static void drawHuangzi(Graphics g, String text, final int x, final int y, int type, final int anchor) {
        if (huangziImage == null) {
            // The list repeats 器, 任 and 务. Lookup stops at the first match, so the later copies
            // are never drawn.
            huangziGlyphs = new char[]{
                '连', '升', '十', '级', '万', '能', '钥', '匙', '多', '倍',
                '金', '钱', '经', '验', '全', '套', '神', '器', '保', '存',
                '游', '戏', '读', '取', '设', '置', '退', '出', '状', '态',
                '装', '备', '包', '任', '务', '高', '低', '防', '御', '暴',
                '击', '闪', '避', '幸', '运', '取', '消', '药', '品', '暗',
                '器', '任', '务', '野', '外', '皇', '宫', '升', '级', '了',
                '有', '人', '大', '款', '富', '翁', '活', '银', '行', '小',
                '豆', '丁', '高', '手', '精', '英', '战', '神', '草', '民',
                '侠', '客', '英', '雄', '圣', '的', '使', '者', '确', '定',
                '返', '回', '高', '低', '帮', '助', '栈', '声', '望', '武',
                '功', '其', '它', '商', '店', '购', '买', '出', '售', '离',
                '开', '主', '菜', '单', '商', '城', '战', '斗', '免', '疫' };
            huangziImage = GameUtils.loadImage("/huangzi.png");
        }
        // The caller's type is ignored: alignment is always 1 (centered), and the anchor is 0, so
        // y is the top edge.
        drawGlyphs(g, huangziImage, huangziGlyphs, GLYPH_SIZE, GLYPH_SIZE, text, x, y, 1, 0);
    }

    /**
     * 加载并渲染绘制图片2
     * @param g 画笔
     * @param text 字符列表
     * @param x 初始横坐标
     * @param y 初始纵坐标
     * @param type 水平对齐方式
     * @param anchor 未使用
     */
    public static void drawXiaohuangzi(Graphics g, String text, final int x, final int y, int type, final int anchor) {
        if (xiaohuangziImage == null) {
            xiaohuangziGlyphs = new char[]{
                '经', '验', '暴', '击', '生', '命', '内', '力', '闪', '避',
                '等', '级', '攻', '防', '御', '高', '低', '装', '备', '替',
                '换', '卸', '下', '取', '消', '使', '用', '任', '务', '列',
                '表'};
            xiaohuangziImage = GameUtils.loadImage("/xiaohuangzi.png");
        }
        // The caller's type chooses the alignment, but the anchor is still 0.
        drawGlyphs(g, xiaohuangziImage, xiaohuangziGlyphs, GLYPH_SIZE, GLYPH_SIZE, text, x, y, type,0);
    }

    /**
     * 加载并渲染绘制图片3
     * @param g 画笔
     * @param text 字符列表
     * @param x 初始横坐标
     * @param y 初始纵坐标
     * @param type 水平对齐方式
     * @param anchor 未使用
     */
    public static void drawDalvzi(Graphics g, String text, final int x, final int y, int type, final int anchor) {
        if (dalvziImage == null) {
            dalvziGlyphs = new char[]{
                '商', '飞', '龙', '招', '天', '狼', '蓝', '狐', '店',
                '系', '统', '装', '备', '状', '态', '包', '成', '就',
                '任', '务'};
            dalvziImage = GameUtils.loadImage("/dalvzi.png");
        }
        // This sheet uses 22 pixel cells instead of GLYPH_SIZE.
        drawGlyphs(g, dalvziImage, dalvziGlyphs, 22, 22, text, x, y, type,0);
    }

    /**
     * 加载并渲染绘制串字符列表到屏幕上
     * @param g 画笔
     * @param text 字符列表
     * @param x 初始横坐标
     * @param y 初始纵坐标
     * @param type 未使用，固定水平居中
     * @param anchor 未使用
     */
    public static void drawRedzi(Graphics g, String text, final int x, final int y, int type, final int anchor) {
        if (redziImage == null) {
            redziGlyphs = new char[]{
                '大', '板', '砖', '铁', '锅', '飞', '锤', '小', '刀','要',
                '你', '命', '亲', '走'};
            redziImage = GameUtils.loadImage("/redzi.png");
        }
        drawGlyphs(g, redziImage, redziGlyphs, 22, 22, text, x, y, 1,0);
    }

    /**
     * 加载并渲染绘制汉字，图片中没有的字用黄色系统字体绘制
     * @param g 画笔
     * @param im 汉字图片
     * @param glyphSrc 汉字列表
     * @param glyphW 汉字宽
     * @param glyphH 汉字高
     * @param text 字符列表
     * @param startX 初始横坐标
     * @param startY 初始纵坐标
     * @param type 水平对齐：1 居中，8 右对齐
     * @param anchor 垂直对齐：2 居中，32 底部
     */
    private static void drawGlyphs(Graphics g, Image im, final char[] glyphSrc, final int glyphW, final int glyphH, String text, int startX, final int startY, final int type, final int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Glyph index i lives in sheet column i % glyphsPerRow and row i / glyphsPerRow.
        int glyphsPerRow = im.getWidth() / glyphW;
        char[] chars = text.toCharArray();
        int cellTop = startY;
        int deltaY = 0;
        switch (type) {
            case 1:
                // Alignment assumes a fixed cell width per character. Four 13 pixel characters
                // centered at x = 100 start at 100 - 26 = 74.
                startX -= chars.length * glyphW / 2;
                break;
            case 8:
                startX -= chars.length * glyphW;
                break;
            default:
                break;
        }

        switch (anchor) {
            case 2:
                // deltaY raises the cells by half or a whole cell height, and cellTop becomes the
                // cell's top edge.
                deltaY = glyphH >> 1;
                cellTop -= deltaY;
                break;
            case 32:
                deltaY = glyphH;
                cellTop -= deltaY;
                break;
            default:
                break;
        }

        for (int n = 0; n < chars.length; n++) {
            final char ch = chars[n];
            boolean isGlyphMapped = false;
            for (int glyphIx = 0; glyphIx < glyphSrc.length; glyphIx++) {
                if (glyphSrc[glyphIx] == ch) {
                    g.setClip(startX + n * glyphW, cellTop, glyphW, glyphH);

                    // With a 130 pixel wide sheet and 13 pixel cells there are 10 cells per row.
                    // Index 23 sits at column 3, row 2, so the sheet is drawn 39 pixels left and
                    // 26 pixels above the cell corner. startY - deltaY equals cellTop.
                    g.drawImage(im, startX + n * glyphW - glyphIx % glyphsPerRow * glyphW, startY - glyphIx / glyphsPerRow * glyphH - deltaY, 20);
                    isGlyphMapped = true;
                    break;
                }
            }

            if (!isGlyphMapped) {
                g.setClip(startX + n * glyphW, cellTop, glyphW, glyphH);

                // This yellow stays set on the Graphics after the call, and a character wider than
                // the cell is cut off.
                g.setColor(16776960);

                g.drawChar(ch, startX + n * glyphW, cellTop, 20);
            }
        }
        // Restores the caller's clip, which every cell overwrote.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
