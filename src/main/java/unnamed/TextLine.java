/*
 * Formats an entry as its name and description joined with full-width punctuation.
 */
package unnamed;

/**
 * 以“名称，描述。”格式输出的条目
 */
public final class TextLine extends ItemRecord {
    public TextLine(final int id, final String name, final String description, final int kind) {
    	super(id, name, description, kind);
    }
    
    public final String toString() {
        // For example, name 刀 and description 锋利 give 刀，锋利。, with each part followed by its own
        // mark.
        final StringBuffer stringbuffer = new StringBuffer();
        if (name.length() != 0) {
            stringbuffer.append(new StringBuffer().append(name).append("，").toString());
        }
        if (description.length() != 0) {
            stringbuffer.append(new StringBuffer().append(description).append("。").toString());
        }
        return stringbuffer.toString();
    }
}
