/*
 * Supplies the shared keys array of four field identifiers, built once by initKeys when the
 * class is initialized.
 */
package unnamed;

public abstract class PlayerStatKeys
{

	static String[] initKeys()
    {
        String[] labels = {"\u5f53\u524d\u5730\u56fe\u7f16\u53f7", "\u91d1\u94b1", "\u7b49\u7ea7", "\u7ecf\u9a8c"};
		String[] result = {"curMapNo", "money", "lv", "exp"};
		return result;
    }

    public static String keys[] = initKeys();
}
