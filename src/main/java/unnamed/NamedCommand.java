/*
 * A loaded command that stores a speaker (an entry of GameData.npcDefs, whose portrait is shown),
 * the portrait's expression and a line of text. When applied, it starts a dialog with that text,
 * the colour code "D" put before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 读取说话人、表情和台词，执行时以 "D" 前缀的台词启动对话
 */
public final class NamedCommand extends Loadable {
    /**
     * 说话人、表情
     */
    private int speaker, expression;
    
    /**
     * 台词
     */
    private String text;
    
    /**
     * 加载
     */
    public final void load(DataInputStream dis) throws IOException {
        super.load(dis);

        // Fields must be read in stream order: base data first, then two signed bytes (-128 to
        // 127), then a UTF string.
        speaker = dis.readByte();

        expression = dis.readByte();

        this.text = dis.readUTF();
    }
    
    /**
     * 执行
     */
    // 命令
    public final void apply() {
        GameHelper.startDialog(null, speaker, expression, new StringBuffer().append("D").append(text).toString());
    }
}
