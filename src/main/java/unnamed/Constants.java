/*
 * Shared constants: kindNames holds three kind labels for implementing classes.
 */
package unnamed;

/** 共用常量。 */
public interface Constants {
    String[] kindNames = new String[]{"input", "dead", "choice"};

}
