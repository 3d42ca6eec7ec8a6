/*
 * A loaded command that stores a tile position and a name. When applied, it starts a dialog at
 * that position with "D" put before the name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 读取坐标和名称，执行时以 "D" 前缀的名称启动对话
 */
public final class NamedCommand extends Loadable {
    /**
     * 坐标
     */
    private int tileX, tileY;
    
    /**
     * 文件名
     */
    private String name;
    
    /**
     * 加载
     */
    public final void load(DataInputStream dis) throws IOException {
        super.load(dis);

        // Fields must be read in stream order: base data first, then two signed bytes (-128 to
        // 127), then a UTF string.
        tileX = dis.readByte();

        tileY = dis.readByte();

        this.name = dis.readUTF();
    }
    
    /**
     * 执行
     */
    // 命令
    public final void apply() {
        GameHelper.startDialog(null, tileX, tileY, new StringBuffer().append("D").append(name).toString());
    }
}
