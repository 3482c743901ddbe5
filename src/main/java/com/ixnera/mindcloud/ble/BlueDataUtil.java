/*
 * Frames command bytes for a Bluetooth LE link, computes the 7-bit checksum those frames carry,
 * and offers an XOR transform keyed by that checksum. Each frame holds a type marker, a frame
 * counter, a transfer counter, a length byte, the payload and a trailing checksum over everything
 * after the type byte. Both counters are static and shared by both framing methods, so each call
 * advances them for all later frames, and the byte casts make them wrap every 256.
 */
package com.ixnera.mindcloud.ble;

public class BlueDataUtil {

    private final static int SINGLE_PACKAGE = 0x88; // 单数据包标识
    private final static int START_PACKAGE = 0x80; // 多数据包起始包标识
    private final static int MIDDLE_PACKAGE = 0x81; // 多数据包中间包标识
    private final static int END_PACKAGE = 0x82; // 多数据包结束包标识
    /**
     * A single-frame or unpacked command advances this once. A multi-frame command keeps one value
     * across all its frames and advances it only at the end frame.
     */
    private static int data_frame_num;
    /**
     * Every frame written by either framing method takes the next value.
     */
    private static int transfer_date_num;

    public static byte[] ble_send_command(byte[] send_comme) {

        int length = send_comme.length;

        if (send_comme == null || length <= 0) {
            return null;
        }
        byte[] sendData;

        // The payload is cut into 15-byte chunks, each carried in a 20-byte frame (4 header bytes,
        // 15 payload bytes, 1 checksum). For 40 bytes, num is 2 and last_byte_num is 10, which
        // gives 3 frames in a 60-byte array.
        int num = length / 15;
        int last_byte_num = length % 15;
        int new_package_num = num + (last_byte_num > 0 ? 1 : 0);
        sendData = new byte[new_package_num * 20];
        // A payload of 1 to 15 bytes fits in one frame. The unused payload bytes stay zero, yet
        // the length byte still reads 15.
        if (new_package_num == 1) {

            sendData[0] = (byte) SINGLE_PACKAGE;
            sendData[1] = (byte) data_frame_num++;
            sendData[2] = (byte) transfer_date_num++;
            sendData[3] = (byte) 15;

            for (int i = 0; i < length; i++) {
                sendData[4 + i] = send_comme[i];
            }
            // The checksum covers the counters, the length byte and only the real payload bytes;
            // the zero padding would not change the sum anyway.
            byte[] send_comme_send = new byte[length + 3];
            send_comme_send[0] = sendData[1];
            send_comme_send[1] = sendData[2];
            send_comme_send[2] = sendData[3];
            for (int i = 0; i < length; i++) {
                send_comme_send[3 + i] = send_comme[i];
            }

            int send_check = calc_checksum(send_comme_send);
            sendData[19] = (byte) send_check;
        } else {
            // Frame i starts at offset 20 * i. The first frame is the start frame and the last is
            // the end frame, so with exactly two frames there is no middle frame.
            for (int i = 0; i < new_package_num; i++) {
                int packname;
                if (i == 0) {

                    sendData[0] = (byte) START_PACKAGE;
                    // This is not advanced here, so the start and middle frames share the value
                    // that the end frame then advances.
                    sendData[1] = (byte) data_frame_num;

                    sendData[2] = (byte) transfer_date_num++;
                    sendData[3] = 15;
                    for (int j = 0; j < 15; j++) {
                        sendData[4 + j] = send_comme[j];
                    }
                    byte[] send_comme_send = new byte[18];
                    send_comme_send[0] = sendData[1];
                    send_comme_send[1] = sendData[2];
                    send_comme_send[2] = sendData[3];
                    for (int j = 0; j < 15; j++) {
                        send_comme_send[3 + j] = send_comme[j];
                    }
                    int send_check = calc_checksum(send_comme_send);

                    sendData[19] = (byte) send_check;

                } else if (i == new_package_num - 1) {
                    packname = 20 * i;
                    sendData[packname] = (byte) END_PACKAGE;

                    sendData[packname + 1] = (byte) data_frame_num++;

                    sendData[packname + 2] = (byte) transfer_date_num++;

                    // For 40 bytes and i = 2 this is 40 - 30 = 10 bytes; for 30 bytes it is a full
                    // 15.
                    int last_data_length = length - 15 * i;
                    sendData[packname + 3] = 15;
                    for (int j = 0; j < last_data_length; j++) {
                        sendData[packname + 4 + j] = send_comme[(15 * i) + j];
                    }
                    byte[] send_comme_send = new byte[last_data_length + 3];
                    send_comme_send[0] = sendData[packname + 1];
                    send_comme_send[1] = sendData[packname + 2];
                    send_comme_send[2] = sendData[packname + 3];
                    for (int j = 0; j < last_data_length; j++) {
                        send_comme_send[3 + j] = send_comme[(15 * i) + j];
                    }
                    int send_check = calc_checksum(send_comme_send);

                    sendData[packname + 19] = (byte) send_check;

                } else {

                    packname = 20 * i;
                    sendData[packname] = (byte) MIDDLE_PACKAGE;

                    sendData[packname + 1] = (byte) data_frame_num;

                    sendData[packname + 2] = (byte) transfer_date_num++;

                    sendData[packname + 3] = 15;

                    for (int j = 0; j < 15; j++) {
                        sendData[packname + 4 + j] = send_comme[(15 * i) + j];
                    }
                    byte[] send_comme_send = new byte[18];
                    send_comme_send[0] = sendData[packname + 1];
                    send_comme_send[1] = sendData[packname + 2];
                    send_comme_send[2] = sendData[packname + 3];

                    for (int j = 0; j < 15; j++) {
                        send_comme_send[3 + j] = send_comme[(15 * i) + j];
                    }
                    int send_check = calc_checksum(send_comme_send);

                    sendData[packname + 19] = (byte) send_check;
                }
            }
        }
        return sendData;
    }

    /**
     * Builds one frame sized to the payload, without the 15-byte split: 4 header bytes, the whole
     * payload and a checksum, so 7 bytes give a 12-byte array. The length byte is the real length
     * cast to a byte.
     */
    public static byte[] ble_send_command_no_pack(byte[] send_comme) {

        byte[] sendData;
        int length = send_comme.length;

        if (send_comme == null || length <= 0) {
            return null;
        }
        sendData = new byte[length + 5];

        sendData[0] = (byte) SINGLE_PACKAGE;

        sendData[1] = (byte) data_frame_num++;
        sendData[2] = (byte) transfer_date_num++;
        sendData[3] = (byte) length;

        System.arraycopy(send_comme, 0, sendData, 4, length);
        byte[] send_comme_send = new byte[length + 3];
        send_comme_send[0] = sendData[1];
        send_comme_send[1] = sendData[2];
        send_comme_send[2] = sendData[3];

        for (int i = 0; i < length; i++) {
            send_comme_send[3 + i] = send_comme[i];
        }

        int send_check = calc_checksum(send_comme_send);
        sendData[sendData.length - 1] = (byte) send_check;
        return sendData;
    }

    // Sums the bytes and keeps the low 7 bits
    public static int calc_checksum(byte[] bufCode) {
        // Any wraparound of the byte sum only loses high bits that the mask drops anyway. For
        // example, 0x70 + 0x20 wraps to 0x90, and 0x90 & 0x7F gives 16. The result is always 0 to
        // 127, and an empty array gives 0.
        byte byCheck = 0;
        for (int i = 0; i < bufCode.length; i++) {
            byCheck += bufCode[i];
        }
        byCheck = (byte) (byCheck & 0x7F);
        return byCheck;
    }

    /**
     * 异或运算
     */
    public static String xorEncode(byte[] Source, String key, int bitCode) {
        // The key is reduced to its 7-bit checksum, so keys with equal checksums act the same.
        // Source is changed in place, and a second pass with the same key and bitCode restores its
        // bytes.
        int byCheck = calc_checksum(key.getBytes());
        for (int i = 0; i < Source.length; i++) {
            Source[i] = (byte) (Source[i] ^ byCheck ^ bitCode);
        }
        return new String(Source);
    }
}
