package unnamed;

/** RewardBundle defines the events happened when you open a rewarding box. */

public final class RewardBundle
{
	/** You can get some rewards from the box. */
	public TripleInt[] rewards;

	/** Your attribute values may be modified when you open the box. */
	public SkipBlock[] attrChanges;

	/** Pending entries; not handled yet. */
	public PendingEntry[] pending;

	/** Process the events happened when you open a rewarding box. */
	public final void applyRewards( )
	{
		// process the reward events;
		TripleInt tmp;
		for ( int i = 0; i < this.rewards.length; i++ )
		{
			tmp = this.rewards[i];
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
