/*
 * Singleton that holds static send counters together with the target gateway and phone number.
 * prepareSend starts a new batch: it zeroes the sent and fail counts, records how many messages
 * are pending, and copies the service code and number from AdData.
 */
package unnamed;

import java.util.Random;

public final class SmsSender {

    private static SmsSender instance = null;

    public static int sentCount = 0;
    public static int failCount = 0;
    public static int pendingCount = 0;
    public static int sendStatus = 0;
    public static String gateway = null;
    public static String phoneNumber = "00000000000";
    public static String lastMessage = "";
    public static int lastError = -1;

    static {
        new Random();
    }

    /**
     * The constructor records itself, so only the first getInstance call creates an object and
     * later calls return that one.
     */
    private SmsSender() {
        instance = this;
    }

    public static SmsSender getInstance() {
        if (instance == null) {
            return new SmsSender();
        }
        return instance;
    }

    public final boolean prepareSend(int count) {
        // A count below 1 throws. Any other count resets the counters and returns true.
        if (count <= 0) {
            throw new NumberFormatException("发送的短信数量必须大于或等于 1");
        }
        pendingCount = count;
        failCount = 0;
        sentCount = 0;
        gateway = AdData.serviceCode;
        phoneNumber = AdData.servicePhone;
        return true;
    }
}
