package unnamed;

/** Computes CRC-32 checksums. */
final class Crc32
{
  /** The lookup table of the CRC-32 polynomial, built on first use. */
  private static int[ ] crcTable = null;

  /**
   * Computes the CRC-32 of the first len bytes of buf; the off argument is not
   * applied, checksumming always starts at index 0.
   */
  static int crc32( byte[ ] buf, int off, int len )
  {
    int c;
    int start = 0;
    int crc = -1;

    if ( crcTable == null )
    {
      crcTable = new int[256];
      for ( int n = 0; n < 256; n++ )
      {
        c = n;
        for ( int k = 0; k < 8; k++ )
        {
          c = ( ( c & 1 ) != 0 ) ? 0xedb88320 ^ ( c >>> 1 ) : ( c >>> 1 );
        }
        crcTable[n] = c;
      }
    }
    for ( int n = start; n < len + start; n++ )
    {
      crc = crcTable[( crc ^ buf[n] ) & 0xff] ^ ( crc >>> 8 );
    }
    return ~crc;
  }
}
