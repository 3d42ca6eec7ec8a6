/*
 * Lists the dialog script commands as parallel tables indexed by command number. stringCounts and
 * intCounts each hold 76 entries, as many as the names in initNames, so entry i of each array
 * goes with the i-th name.
 */
package unnamed;

/**
 * 命令表：定义对话系统支持的所有命令类别（剧情/移动/战斗/特效等）
 */
public abstract class CommandTable {
    /**
     * 每条命令携带的字符串参数个数（-1 表示变长）
     */
    static int[] stringCounts = new int[]{
            1, 1, 1, 1, -1, 0, 0, 0, 0, 1,
            0, 2, 0, 0, 0, -1, 0, 3, 0, 0,
            0, 0, 0, 0, 1, 0, 0, 1, 0, 0,
            1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 1, 0, 0, 0, 0, 0, 1, 0, 2,
            1, 1, 1, 0, 1, 1, 0, 1, 0, 2,
            0, -1, 0, 1, 1, 0};
    /**
     * 每条命令携带的整数参数个数（-1 表示变长）
     */
    static int[] intCounts = new int[]{
            1, 2, 2, 2, 0, 3, 3, 2, 3, 2,
            0, 0, 0, 1, 1, 0, 0, 0, 0, -1,
            1, 1, 1, 3, 8, 0, 2, 2, 2, 3,
            2, 1, 1, 1, 1, 1, 0, -1, 6, 3,
            1, 0, 2, 1, 2, 1, 3, 1, 1, 1,
            3, 0, 0, 2, 0, -1, 0, 11, 1, 5,
            1, 0, 0, 0, 1, 1, 0, 0, 2, 1,
            1, -1, 4, 2, 0, 2};
    /**
     * 类加载时调用 initNames 的结果
     */
    static boolean ready = initNames();

    /**
     * 构建命令名称表（局部数组，不保存），总是返回 true
     */
    static boolean initNames() {
        // For example, index 11, ShowStoryScreen, takes 2 strings; index 15, ShowList, takes a
        // variable number; and index 17, ShowChoice, takes 3. The array is local, so the names are
        // dropped when the method returns.
        String[] names = new String[]{
                "DefConst", "JME", "JMB", "JMS", "Const", "SetPos", "MoveChar", "SetCharDir", "SetCharLoc", "ShowTextBox",
                "HideTextBox", "ShowStoryScreen", "HideStoryScreen", "Pause", "Goto", "ShowList", "HideList", "ShowChoice", "HideChoice", "ScanInput",
                "PutMission", "FinishMission", "SetGameState", "LoadEnemy", "LoadEvent", "Empty", "MoveFocus", "LoadMap", "SetNpcStatus", "ChangeAttribute",
                "Random", "AddTeamate", "RemoveTeamate", "SaveGame", "LoadGame", "ShowInfo", "HideInfo", "Shop", "PLayAnimation", "SetBlockVisible",
                "PlaySound", "StopSound", "SetNpcVisible", "SetFocusNpc", "SetNpcEmo", "PressKey", "WalkNpc", "DropMission", "SwitchHero", "SetMultiCmd",
                "SetWeather", "Trailer", "Break", "SetNpcAI", "GameFinish", "Revive", "GameOver", "AddBullet", "BlackScreen", "PlayUIAnim",
                "DefInt", "Push", "Pop", "Return", "GetOwnerAttr", "GetHeroAttr", "IntoMethod", "ReleaseConst", "Shock", "Splush",
                "ShutDownMap", "ExtendCmd", "SetSceneRect", "JMNE", "StopUIAnim", "SetCameraLoc"};

        // ready is therefore always true.
        return true;
    }
}
