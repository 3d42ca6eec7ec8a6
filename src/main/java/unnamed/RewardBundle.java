/*
 * Grants a completed mission's item rewards: each triple picks an item table, adds to that item's
 * count and queues a message box naming the item and amount. Attribute changes and pending entries
 * only print one console line per entry.
 */
package unnamed;

/** RewardBundle holds what a mission grants when it is completed. */

public final class RewardBundle
{
	/** The items granted. */
	public TripleInt[] rewards;

	/** Attribute changes; not handled yet. */
	public SkipBlock[] attrChanges;

	/** Pending entries; not handled yet. */
	public PendingEntry[] pending;

	/** Grants the rewards. */
	public final void applyRewards( )
	{
		// process the reward events;
		TripleInt tmp;
		// All three arrays must be set before this call, since each loop reads its length.
		for ( int i = 0; i < this.rewards.length; i++ )
		{
			tmp = this.rewards[i];
			// second picks the table, first the index within it and third the amount; for example
			// (5, 1, 2) adds 2 to equipment 5.
			switch ( tmp.second )
			{
				case 0:
					GameData.potions[tmp.first].addCount( tmp.third );
					GameData.messageQueue.addElement( new MessageBox(
							"得到物品"
							+ GameData.potions[tmp.first].name
							+ " x " + tmp.third ) );
					break;
				case 1:
					GameData.equipments[tmp.first].addCount( tmp.third );
					GameData.messageQueue.addElement( new MessageBox(
							"得到物品"
							+ GameData.equipments[tmp.first].name
							+ " x " + tmp.third ) );
					break;
				case 2:
					GameData.specials[tmp.first].addCount( tmp.third );
					GameData.messageQueue.addElement( new MessageBox(
							"得到物品"
							+ GameData.specials[tmp.first].name
							+ " x " + tmp.third ) );
					break;
				case 3:
					GameData.throwables[tmp.first].addCount( tmp.third );
					GameData.messageQueue.addElement( new MessageBox(
							"得到物品"
							+ GameData.throwables[tmp.first].name
							+ " x " + tmp.third ) );
					break;

				// Kinds other than 0 to 3 grant nothing and queue no message.
				default:
					break;
			}
		}
		for ( int i = 0; i < this.attrChanges.length; i++ )
		{
			System.out.println( "暂不支持属性更改。" );
		}
		for ( int i = 0; i < this.pending.length; i++ )
		{
			System.out.println( "TODO 尚未编写" );
		}
	}
}
