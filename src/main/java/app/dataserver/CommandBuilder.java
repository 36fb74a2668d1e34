/*
 * Singleton that builds outgoing command packets. Each builder resets a 1024-byte work buffer,
 * writes the reversed "TCMD" tag and a command byte plus any fields, and then copies out exactly
 * the number of bytes it wrote. All builders share one buffer, so calls must not overlap.
 */
package app.dataserver;

public class CommandBuilder {
    private static CommandBuilder instance;
    private byte[] buffer;
    private int length = 0;

    /**
     * Creates the single instance on first use, under a class-level lock.
     */
    public static CommandBuilder getInstance() {
        if (instance == null) {
            synchronized (CommandBuilder.class) {
                if (instance == null) {
                    instance = new CommandBuilder();
                }
            }
        }
        return instance;
    }

    private void reset() {
        buffer = null;
        // A fresh buffer is allocated on every reset, so the previous contents are never reused.
        buffer = new byte[1024];
        length = 0;
    }

    /**
     * Writes beyond 1024 bytes are silently ignored, and the method always returns false; callers
     * ignore the result.
     */
    private boolean appendByte(byte value) {
        if (length < 1024) {
            buffer[length] = value;
            length++;
        }
        return false;
    }

    /**
     * Builds the reverse string one character at a time, so "TCMD" becomes "DMCT".
     */
    private static String reverseString(String input) {
        String result = "";
        for (int i = input.length() - 1; i >= 0; i--) {
            result = result + input.charAt(i);
        }
        return result;
    }

    private boolean appendBytes(byte[] bytes, int count) {
        // A chunk that would not fit is rejected whole, and nothing is copied.
        if (1024 < length + count) {
            return false;
        }
        System.arraycopy(bytes, 0, buffer, length, count);
        length += count;
        return true;
    }

    public final byte[] buildTalkRequestCommand() {
        reset();
        byte[] tcmdBytes = reverseString("TCMD").getBytes();
        int totalLen = tcmdBytes.length + 1;
        appendBytes(tcmdBytes, tcmdBytes.length);
        // Result is 5 bytes: the 4-byte tag and then command 25.
        appendByte((byte)25);
        byte[] result = new byte[totalLen];
        System.arraycopy(buffer, 0, result, 0, totalLen);
        return result;
    }

    public final byte[] buildHeartbeatCommand() {
        reset();
        byte[] tcmdBytes = reverseString("TCMD").getBytes();
        int totalLen = tcmdBytes.length + 1;
        appendBytes(tcmdBytes, tcmdBytes.length);
        // Same 5-byte layout as the talk request, with command 26.
        appendByte((byte)26);
        byte[] result = new byte[totalLen];
        System.arraycopy(buffer, 0, result, 0, totalLen);
        return result;
    }

    /**
     * Produces 8 bytes: tag, command 5, then the three arguments, each cut to its low 8 bits (for
     * example, 300 becomes 44).
     */
    public final byte[] buildControlCommand(int command, int action, int value) {
        reset();
        byte[] tcmdBytes = reverseString("TCMD").getBytes();
        int totalLen = tcmdBytes.length + 1 + 3;
        appendBytes(tcmdBytes, tcmdBytes.length);
        appendByte((byte)5);
        appendByte((byte)command);
        appendByte((byte)action);
        appendByte((byte)value);
        byte[] result = new byte[totalLen];
        System.arraycopy(buffer, 0, result, 0, totalLen);
        return result;
    }

    /**
     * Builds command 1. With a non-empty password it is 4+1+20+30+30 = 85 bytes: a "1" field, the
     * product code and the password, each zero-padded, with the last two cut to 30 bytes. Without
     * one it is 55 bytes, with a "88888" field and the product code. productCode must not be null.
     */
    public final byte[] buildAuthCommand(String productCode, String password) {
        int totalLen;
        if (password != null && !"".equals(password)) {
            reset();
            byte[] fieldA = "1".getBytes();
            byte[] fieldB = productCode.getBytes();
            byte[] fieldC = password.getBytes();
            byte[] paddedA = new byte[20];
            byte[] paddedB = new byte[30];
            byte[] paddedC = new byte[30];
            System.arraycopy(fieldA, 0, paddedA, 0, fieldA.length);
            System.arraycopy(fieldB, 0, paddedB, 0, Math.min(fieldB.length, 30));
            System.arraycopy(fieldC, 0, paddedC, 0, Math.min(fieldC.length, 30));

            byte[] tcmdBytes = reverseString("TCMD").getBytes();
            totalLen = tcmdBytes.length + 20 + 30 + 30 + 1;
            appendBytes(tcmdBytes, tcmdBytes.length);
            appendByte((byte)1);
            appendBytes(paddedA, 20);
            appendBytes(paddedB, 30);
            appendBytes(paddedC, 30);
        } else {
            reset();
            byte[] fieldA = "88888".getBytes();
            byte[] fieldB = productCode.getBytes();
            byte[] paddedA = new byte[20];
            byte[] paddedB = new byte[30];
            System.arraycopy(fieldA, 0, paddedA, 0, fieldA.length);
            System.arraycopy(fieldB, 0, paddedB, 0, Math.min(fieldB.length, 30));

            byte[] tcmdBytes = reverseString("TCMD").getBytes();
            totalLen = tcmdBytes.length + 20 + 30 + 1;
            appendBytes(tcmdBytes, tcmdBytes.length);
            appendByte((byte)1);
            appendBytes(paddedA, 20);
            appendBytes(paddedB, 30);
        }
        byte[] result = new byte[totalLen];
        System.arraycopy(buffer, 0, result, 0, totalLen);
        return result;
    }
}
