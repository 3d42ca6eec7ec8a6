package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Equipment are some objects that are wore on the actor.*/

public final class Equipment extends ItemRecord implements StatNames
{
  /** The slot names: weapon, clothes, head, shoes; 4 to 7 are placeholders. */
  static
  {
    String[] slotNames={ "武器", "衣服", "头部", "鞋","4","5","6","7"   };
  }
  
  /** Which bonus the equipment gives. */
  private int bonusKind;

  /** The grade where it is useful. */
  public int quality;

  /**
   * The stats should be added for the host: 0 reqLevel ; others StatNames.
   * statNames.
   */
  public int[] stats= new int[StatNames.statNames.length]; 

  /**
   * The constructor passes its argument to the base item.
   * @param id
   *            its index in the equipment table of /Item.bin.
   */
  public Equipment( int id )
  {
    super( id );
  }

  /** Load the equipment. */
  public final void load( DataInputStream stream ) throws IOException
  {
    super.load( stream );

    this.bonusKind = stream.readByte( );
    this.quality = stream.readByte( );
    this.price = stream.readInt( );

    for ( int i = 0; i < this.stats.length; i++ )
    {
      this.stats[i] = stream.readInt( );
    }
  }

  /**
   * If an equipment is clicked on the screen on your inventory, a small window
   * can be seen and it comprises all descriptions of the equipment.
   * @return The description of the equipment.
   */
  public final String toString( )
  {
    StringBuffer buffer = new StringBuffer( );

    if ( this.name.length( ) != 0 )
      buffer.append( this.name + "，" );

    if ( this.stats[0] != 0 )
    {
      buffer.append( "需要等级：" );
      buffer.append( this.stats[0] );
      buffer.append( "，" );
    }
    switch ( this.bonusKind )
    {
      case 0:
        if ( this.stats[4] != 0 )
        {
          buffer.append( "攻击力：" );
          buffer.append( this.stats[4] );
          buffer.append( "，" );
        }
        break;
      case 1:
        if ( this.stats[11] != 0 )
        {
          buffer.append( "防御力：" );
          buffer.append( this.stats[11] );
          buffer.append( "，" );
        }
        break;
      case 2:
        if ( this.stats[1] != 0 )
        {
          buffer.append( "HP上限：" );
          buffer.append( this.stats[1] );
          buffer.append( "，" );
        }
        break;
      case 3:
        if ( this.stats[9] != 0 )
        {
          buffer.append( "暴击率：" );
          buffer.append( this.stats[9] );
          buffer.append( "‰，" );
        }
        break;
    }
    if ( this.price != 0 )
    {
      buffer.append( "购买价格：" );
      buffer.append( this.price );
      buffer.append( "。" );
    }
    if ( this.description != null )
    {
      buffer.append( this.description );
      buffer.append( "。" );
    }
    return buffer.toString( );
  }
}
