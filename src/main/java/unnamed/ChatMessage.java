/*
 * A kind 2 GameObject carrying a key and text; the side argument is not stored. toString gives the
 * key followed by a full-width comma unless the key is empty, and describe joins the key and the
 * text.
 */
package unnamed;

public final class ChatMessage
        extends GameObject {
    public int amount;

    public ChatMessage(int order, String key, String text, int amount, int side, int limit) {
        this.kind = 2;
        this.id = order;
        this.name = key;
        this.description = text;
        this.amount = amount;
        this.price = limit;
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
