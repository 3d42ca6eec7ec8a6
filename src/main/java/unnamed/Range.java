package unnamed;

/** Range is used to describe a range. */
public final class Range
{
  /** The low and high value of the range. */
  public int high,low;
}
