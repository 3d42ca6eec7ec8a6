/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
 * which no registry serves. Only the parts the game calls are here.
 */
package javax.wireless.messaging;

public interface Message {
}
