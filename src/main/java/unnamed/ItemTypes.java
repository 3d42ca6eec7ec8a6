/*
 * Static tables of item type names, item type paid flags and player names, which GameConfig.load
 * replaces as a whole.
 */
package unnamed;

public final class ItemTypes
{

    public ItemTypes()
    {
    }

    public static String itemTypeNames[] = {
        "\u666E\u901A\u9053\u5177", "\u5347\u7EA7\u9053\u5177", "\u6536\u8D39\u9053\u5177"
    };
    /**
     * By default all three types are unpaid; this array is index-aligned with itemTypeNames.
     */
    public static boolean itemTypePaid[] = {
        false, false, false
    };
    public static String playerNames[] = {
        "player0"
    };
}
