/*
 * A throwable as a bag item (kind 2); skillId is the Magic.bin skill it casts, and the fifth
 * argument is not stored. toString gives the name followed by a full-width comma unless the name is
 * empty, and describe joins the name and the description.
 */
package unnamed;

public final class ChatMessage
        extends GameObject {
    public int skillId;

    public ChatMessage(int id, String name, String description, int skillId, int unused, int price) {
        this.kind = 2;
        this.id = id;
        this.name = name;
        this.description = description;
        this.skillId = skillId;
        this.price = price;
    }

    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        if (!"".equals(this.name)) {
            stringBuffer.append(this.name + "，");
        }
        return stringBuffer.toString();
    }

    public final String describe() {
        return this.name + ":|  " + this.description;
    }
}
