/*
 * Shared constants: varNames holds names of script variables. The engine sets "input" (the index
 * of the listed key pressed) and "choice" (the pick of a choice list).
 */
package unnamed;

/** 共用常量。 */
public interface Constants {
    String[] varNames = new String[]{"input", "dead", "choice"};

}
