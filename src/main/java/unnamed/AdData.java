package unnamed;

/**
 * 广告数据
 */
public final class AdData {

    /**
     * 各提示对应的数值
     */
    public static int[] counts = {
        4, // 0=正版
        2, // 1=灭人
        2, // 2=服装
        2, // 3=战斗免疫
        2, // 4=钱
        2  // 5=经验
    };

    /**
     * 广告词
     */
    public static String[] prompts = {
        "是否进行正版验证",//0
        "想把他们全部秒杀吗",//1
        "想获得神一样的套装吗",//2
        "立刻开启战斗免疫功能，无需再为地图上的小喽啰烦心",//3
        "立刻获得20000金钱",//4
        "立刻获得10000经验，无需再为地图上的小喽啰烦心"//5
    };
    
    /**
     * 服务号码
     */
    public static String servicePhone = "10600000000";
    /**
     * 服务代码
     */
    public static String serviceCode = "YOUR_SERVICE_CODE";
}
