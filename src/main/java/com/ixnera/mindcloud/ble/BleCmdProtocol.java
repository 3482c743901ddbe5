/*
 * Builds command frames for a BLE exchange and splits them into numbered 20-byte transport frames
 * for sending. The request builders produce checksum, command code, length and payload, padded to
 * 15 bytes or a multiple of 15. ble_send_command cuts any byte array into 15-byte chunks and wraps
 * each in a 20-byte frame, numbering frames with two static counters shared by every call. Every
 * checksum comes from calc_checksum, and the open-door payload is XOR-masked by xorEncode. A
 * separate path derives a six-digit PIN from a device name by hashing it twice with MD5.
 */
package com.ixnera.mindcloud.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so no instance is needed.
 */
public class BleCmdProtocol {

    private static final String TAG = "BleCmdProtocol";

    /**
     * Written into byte 1 of each transport frame. Only single and end frames advance it, so every
     * frame of one multi-frame message carries the same number. It counts 0..255; when the stored
     * value reaches 256, that frame sends 0 and the counter is reset to 1.
     */
    private static int data_frame_num = 0; // data包 传输帧号 （每发送帧号 + 1）
    /**
     * Written into byte 2 of each transport frame. It advances on every frame of any type, with
     * the same wrap as data_frame_num, so it counts frames rather than messages.
     */
    private static int transfer_date_num = 0;  //  传输数据包号 （每传输一包 + 1）

    /**
     * Frame-type markers for byte 0 of a transport frame: 0x88 for a lone frame, and 0x80, 0x81
     * and 0x82 for the first, middle and last frames of a longer message.
     */
    private static final int SINGLE_PACKAGE = 136;
    private static final int START_PACKAGE = 128;
    private static final int MIDDLE_PACKAGE = 129;
    private static final int END_PACKAGE = 130;

    /**
     * Command codes written into byte 1 of a command built by the request methods.
     */
    public static final int REQUEST_PUBLIC_KEY = 0x01;
    public static final int REQUEST_DOOR_INFO = 0x02;
    public static final int REQUEST_OPEN_DOOR = 0x03;

    /**
     * Returns a 15-byte command: checksum, REQUEST_PUBLIC_KEY, a length byte fixed at 12 (0x0C)
     * whatever the digest length, the digest bytes from index 3, then zeros. Returns null when the
     * digest is empty. A digest longer than 12 bytes runs past index 14 and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] ble_send_request_public_key(String dev_digest) {

        byte[] send_date = null;

        // 1. 发送请求 公钥指令
        // 校验字节（1）+ 命令类型 (1) + 数据长度(1) + 数据(dev_digest/N) +   不足分包自动补0
        // 固定15个字节

        int dev_digest_len = dev_digest.length();
        if (dev_digest != null && dev_digest_len > 0) {
            byte src_data[] = new byte[15];
            byte[] dev_digest_data = dev_digest.getBytes();
            src_data[1] = REQUEST_PUBLIC_KEY; // 公钥指令
            src_data[2] = (byte) (0x0C);
            for (int i = 0; i < dev_digest_len; i++) {
                src_data[i + 3] = dev_digest_data[i];
            }

            // 计算校验和
            byte check_data[] = new byte[15];
            check_data[0] = src_data[1];
            check_data[1] = src_data[2];
            for (int i = 0; i < dev_digest_len; i++) {
                check_data[i + 2] = dev_digest_data[i];
            }
            int cheak_sum = calc_checksum(check_data);

            src_data[0] = (byte) (cheak_sum);

            Log.e(TAG, "#############frame " + bytesToHexString(src_data));
            send_date = src_data;
        }

        return send_date;
    }

    /**
     * Returns a command whose total size is the smallest multiple of 15 holding checksum, command,
     * length, a fixed 0x01 0x00 prefix and the digest. The payload is XOR-masked, and the method
     * returns null for a null or empty digest.
     */
    public static byte[] ble_send_request_open_door(String app_digest, String dev_number, int public_key) {

        byte[] send_date = null;

        if (app_digest != null && app_digest.length() > 0) {

            Log.e(TAG, "dev_number = " + dev_number);
            Log.e(TAG, "public_key = " + public_key);

            int app_digest_len = app_digest.length();

            // 1. 发送请求开门指令
            // 校验字节（1）+ 命令类型 (1) + 数据长度(1) + 数据(异或加密) +  不足分包自动补0
            // 长度为15字节的整数倍

            int dev_data_len = 5 + app_digest_len;
            int offen_data_num = dev_data_len / 15; // 传输包个数
            int remain_data_num = dev_data_len % 15; // 剩余数据字节数
            int packet_num = remain_data_num > 0 ? (offen_data_num + 1) : offen_data_num;
            int send_dev_data_len = packet_num * 15;

            // The payload is the block size minus the three header bytes (12 or 27 in the examples
            // above). Bytes after the digest stay zero as padding.
            byte src_data[] = new byte[send_dev_data_len - 1 /*校验码*/ - 1 /*Cmd*/ - 1/*dataLength*/];
            src_data[0] = 0x01;
            src_data[1] = 0x00;
            byte[] app_digest_data = app_digest.getBytes();
            for (int i = 0; i < app_digest.length(); i++) {
                src_data[i + 2] = app_digest_data[i];
            }

            byte send_frame_data[] = new byte[send_dev_data_len];
            send_frame_data[1] = REQUEST_OPEN_DOOR; // 开门指令
            // The length byte is the payload size, padding included, not the digest length.
            send_frame_data[2] = (byte) (src_data.length);

            // 计算校验和
            int cmd_len = 1 /*ID*/ +  1 /*数据长度*/ + src_data.length;
            byte check_data[] = new byte[cmd_len];
            check_data[0] = send_frame_data[1];
            check_data[1] = send_frame_data[2];
            for (int i = 0; i < src_data.length; i++) {
                check_data[i + 2] = src_data[i];
            }
            int cheak_sum = calc_checksum(check_data);

            send_frame_data[0] = (byte) (cheak_sum);

            // xorEncode changes src_data in place and its returned String is not used here. The
            // zero padding is masked too, so it arrives as the mask byte rather than zero.
            xorEncode(src_data, dev_number, public_key); // 就地异或 src_data
            for (int i = 0; i < src_data.length; i++) {
                send_frame_data[i + 3] = src_data[i];
            }

            Log.e(TAG, "#############frame " + bytesToHexString(send_frame_data));

            send_date = send_frame_data;

        }


        return send_date;
    }

    /**
     * 蓝牙发送formatData接口
     *
     * @param data
     * @return
     */
    public static byte[] ble_send_command(byte[] data) {

        // Each 15-byte chunk of data goes into a 20-byte frame: type, frame number, transfer
        // number, a length byte always set to 15, up to 15 data bytes, and the checksum at byte
        // 19. Example: 30 bytes give two frames (40 bytes); 20 bytes give two frames, the last
        // holding 5 data bytes and 10 zeros.
        byte[] send_data = null;

        int length = data.length;

        if (data != null && length > 0) {

            // Ceiling division by 15, e.g. 16 bytes gives 2 chunks.
            int offen_data_num = length / 15; // 传输包个数
            int remain_data_num = length % 15; // 剩余数据字节数
            int package_num = remain_data_num > 0 ? (offen_data_num + 1) : offen_data_num;
            Log.e(TAG, "#############package_num = " + package_num);

            int package_size = 20; // 每帧数据包大小
            byte src_date[] = new byte[package_num * package_size];

            // With one chunk, the data is at most 15 bytes. Shorter data leaves zero bytes before
            // the checksum, yet the length byte still reads 15.
            if (package_num == 1) {

                int temp_index = 0;

                // 帧类型 1
                src_date[temp_index] = (byte) SINGLE_PACKAGE;
                temp_index += 1;

                // 数据帧号 1
                int frame_num = data_frame_num;
                // Wrap example: a stored value of 255 is sent and becomes 256; the next call sends
                // 0 and stores 1.
                if (frame_num > 0xff) {
                    frame_num = 0;
                    data_frame_num = 1;
                } else {
                    data_frame_num = frame_num + 1;
                }
                src_date[temp_index] = (byte) frame_num;
                temp_index += 1;

                // 传输数据包号 1
                int transfer_num = transfer_date_num;
                if (transfer_num > 0xff) {
                    transfer_num = 0;
                    transfer_date_num = 1;
                } else {
                    transfer_date_num = transfer_num + 1;
                }
                src_date[temp_index] = (byte) transfer_num;
                temp_index += 1;


                // 赋送数据内容
                // 数据包长度 1
                src_date[temp_index] = (byte) 15;
                temp_index += 1;

                for (int i = 0; i < length; i++) {
                    src_date[temp_index] = data[i];
                    temp_index += 1;
                }


                // 校验和计算
                int check_cmd_len = 1 + 1 + 1;
                int send_cmd_len = check_cmd_len + length;
                byte check_data[] = new byte[send_cmd_len];
                check_data[0] = src_date[1];
                check_data[1] = src_date[2];
                check_data[2] = src_date[3];
                for (int i = 0; i < length; i++) {
                    check_data[i + check_cmd_len] = data[i];
                }
                int cheak_sum = calc_checksum(check_data);
                // The checksum goes in the frame's last byte, index 19.
                src_date[package_size - 1] = (byte) (cheak_sum);

            } else {

                for (int j = 0; j < package_num; j++) {

                    if (j == 0) {

                        // The start frame reads data_frame_num without advancing it, so start,
                        // middle and end frames share one number. If the counter sits at 256, the
                        // start and middle frames send 0 and the end frame also sends 0 before
                        // resetting the counter to 1.
                        Log.e(TAG, "START_PACKAGE");

                        int temp_index = 0;

                        // 帧类型 1
                        src_date[temp_index] = (byte) START_PACKAGE;
                        temp_index += 1;

                        // 数据帧号 1 (起始包不递增)
                        int frame_num = data_frame_num;
                        if (frame_num > 0xff) {
                            frame_num = 0;
                        }
                        src_date[temp_index] = (byte) frame_num;
                        temp_index += 1;

                        // 传输数据包号 1
                        int transfer_num = transfer_date_num;
                        if (transfer_num > 0xff) {
                            transfer_num = 0;
                            transfer_date_num = 1;
                        } else {
                            transfer_date_num = transfer_num + 1;
                        }
                        src_date[temp_index] = (byte) transfer_num;
                        temp_index += 1;


                        // 赋送数据内容

                        // 数据包长度 1
                        src_date[temp_index] = (byte) 15;
                        temp_index += 1;

                        for (int i = 0; i < 15; i++) {
                            src_date[temp_index] = data[i];
                            temp_index += 1;
                        }

                        // 校验和计算
                        int check_cmd_len = 1 + 1 + 1;
                        int send_cmd_len = check_cmd_len + 15;
                        byte check_data[] = new byte[send_cmd_len];
                        check_data[0] = src_date[1];
                        check_data[1] = src_date[2];
                        check_data[2] = src_date[3];
                        for (int i = 0; i < 15; i++) {
                            check_data[i + check_cmd_len] = data[i];
                        }
                        int cheak_sum = calc_checksum(check_data);
                        src_date[package_size - 1] = (byte) (cheak_sum);


                    } else if (j == package_num - 1) {
                        Log.e(TAG, "END_PACKAGE");

                        // Frame j starts at byte j * 20 of the output.
                        int temp_index = j * package_size;

                        // 帧类型 1
                        src_date[temp_index] = (byte) END_PACKAGE;
                        temp_index += 1;

                        // 数据帧号 1
                        int frame_num = data_frame_num;
                        if (frame_num > 0xff) {
                            frame_num = 0;
                            data_frame_num = 1;
                        } else {
                            data_frame_num = frame_num + 1;
                        }
                        src_date[temp_index] = (byte) frame_num;

                        temp_index += 1;

                        // 传输数据包号 1
                        int transfer_num = transfer_date_num;
                        if (transfer_num > 0xff) {
                            transfer_num = 0;
                            transfer_date_num = 1;
                        } else {
                            transfer_date_num = transfer_num + 1;
                        }
                        src_date[temp_index] = (byte) transfer_num;

                        temp_index += 1;

                        // 赋送数据内容


                        int sub_length = length - (j * 15);
                        // 数据包长度 1
                        src_date[temp_index] = (byte) 15;
                        temp_index += 1;

                        for (int i = 0; i < sub_length; i++) {
                            src_date[temp_index] = data[i + j * 15];
                            temp_index += 1;
                        }

                        // 校验和计算
                        int check_cmd_len = 1 + 1 + 1;
                        int send_cmd_len = check_cmd_len + sub_length;
                        byte check_data[] = new byte[send_cmd_len];
                        // Header bytes are read back from this frame's own offset, not from frame
                        // 0.
                        check_data[0] = src_date[j * package_size + 1];
                        check_data[1] = src_date[j * package_size + 2];
                        check_data[2] = src_date[j * package_size + 3];


                        for (int i = 0; i < sub_length; i++) {
                            check_data[i + check_cmd_len] = data[i + j * 15];
                        }

                        int cheak_sum = calc_checksum(check_data);
                        // Index 19 of frame j.
                        src_date[j * package_size + package_size - 1] = (byte) (cheak_sum);
                    } else {

                        Log.e(TAG, "MIDDLE_PACKAGE");

                        int temp_index = j * package_size;

                        // 帧类型 1
                        src_date[temp_index] = (byte) MIDDLE_PACKAGE;
                        temp_index += 1;

                        // 数据帧号 1 (中间包不递增)
                        int frame_num = data_frame_num;
                        if (frame_num > 0xff) {
                            frame_num = 0;
                        }
                        src_date[temp_index] = (byte) frame_num;

                        temp_index += 1;

                        // 传输数据包号 1
                        int transfer_num = transfer_date_num;
                        if (transfer_num > 0xff) {
                            transfer_num = 0;
                            transfer_date_num = 1;
                        } else {
                            transfer_date_num = transfer_num + 1;
                        }
                        src_date[temp_index] = (byte) transfer_num;

                        temp_index += 1;

                        // 赋送数据内容


                        // 数据包长度 1
                        src_date[temp_index] = (byte) 15;
                        temp_index += 1;

                        for (int i = 0; i < 15; i++) {
                            src_date[temp_index] = data[(j * 15) + i];
                            temp_index += 1;
                        }

                        // 校验和计算
                        int check_cmd_len = 1 + 1 + 1; //数据帧号 1 + 传输数据包号 1 + 数据包长度 1
                        int send_cmd_len = check_cmd_len + 15;
                        byte check_data[] = new byte[send_cmd_len];
                        check_data[0] = src_date[j * package_size + 1];
                        check_data[1] = src_date[j * package_size + 2];
                        check_data[2] = src_date[j * package_size + 3];
                        for (int i = 0; i < 15; i++) {
                            check_data[i + check_cmd_len] = data[(j * 15) + i];
                        }
                        int cheak_sum = calc_checksum(check_data);
                        src_date[j * package_size + package_size - 1] = (byte) (cheak_sum);


                    }
                }
            }

            Log.e(TAG, "#############package " + bytesToHexString(src_date));

            send_data = src_date;

        }

        return send_data;
    }

    /**
     * Adds the bytes as signed Java values and keeps the low 7 bits, so the result is 0..127. For
     * example, 0xFF counts as -1, so bytes 0x01 and 0xFF sum to 0. A negative sum such as -1 masks
     * to 127.
     */
    private static int calc_checksum(byte[] p_data) {
        int check_sum = 0;
        for (int i = 0; i < p_data.length; i++) {
            check_sum += p_data[i];
        }
        return ((check_sum) & 0x7F);
    }

    /**
     * Returns null for a null or empty array. Otherwise each byte becomes two lowercase hex digits
     * followed by a space, e.g. {0x0A, 0xFF} gives "0a ff ".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new
                StringBuilder("");

        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv =
                    Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();

    }

    /***
     * 目标字节数组进行截取
     *
     * @param src
     * @param begin
     * @param count
     * @return
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Copies count bytes starting at begin. System.arraycopy throws IndexOutOfBoundsException
        // if the range runs past src, and a negative count fails earlier with
        // NegativeArraySizeException.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * 异或加密
     *
     * @param src_data
     * @param dev_number
     * @param pub_key
     * @return
     */
    public static String xorEncode(byte[] src_data, String dev_number, int pub_key) {

        Log.e(TAG, "src_data " + bytesToHexString(src_data));
        Log.e(TAG, "dev_number " + bytesToHexString(dev_number.getBytes()));

        // The mask is the 7-bit checksum of dev_number's bytes in the platform default charset. In
        // the XOR with pub_key only its low 8 bits matter, because the compound assignment narrows
        // the result to a byte.
        int cheaksum = calc_checksum(dev_number.getBytes());
        Log.e(TAG, "dev_number cheaksum " + (Integer.toHexString(cheaksum)));

        for (int i = 0; i < src_data.length; i++) {
            byte data = src_data[i];
            data ^= cheaksum;
            data ^= pub_key;
            src_data[i] = data;

        }

        // The returned String is decoded from the masked bytes with the default charset; callers
        // that need exact bytes must use the array, which was changed in place.
        return new String(src_data);

    }

    /**
     * 异或解密
     *
     * @param src_data
     * @param dev_number
     * @param pub_key
     * @return
     */
    public static String xorDecode(byte[] src_data, String dev_number, int pub_key) {

        Log.e(TAG, "src_data " + bytesToHexString(src_data));
        Log.e(TAG, "dev_number " + bytesToHexString(dev_number.getBytes()));

        // Applies the same two XORs in the other order. XOR is commutative, so this is the same
        // transform as xorEncode: running it on encoded bytes with the same number and key
        // restores them.
        int cheaksum = calc_checksum(dev_number.getBytes());
        Log.e(TAG, "dev_number cheaksum " + (Integer.toHexString(cheaksum)));


        for (int i = 0; i < src_data.length; i++) {
            byte data = src_data[i];
            data ^= pub_key;
            data ^= cheaksum;

            src_data[i] = data;
        }

        return new String(src_data);
    }

    public static String calculatePin(String dev_num, String ran) {

        // The PIN is MD5 hex of dev_num + "@" + ran + "@", upper-cased, then hashed again. Letters
        // are stripped from the second hash and the first six remaining digits are kept.
        String str = getMD5(dev_num);

        str += "@";
        str += ran;
        str += "@";

        // Upper-casing changes only the hex letters of the first hash, and it has to happen before
        // the second hash because it changes that input.
        str = str.toUpperCase();
        str = getMD5(str);
        str = StringFilter(str);
        // Throws StringIndexOutOfBoundsException if fewer than six digits survive the filter.
        str = str.substring(0, 6);
        return str;
    }


    /***
     * 字符串过滤方法
     *
     * @param str
     * @return
     */
    public static String StringFilter(String str) {

        // Removes ASCII letters only, so MD5 hex output keeps just its digits.
        String regEx = "[a-zA-Z]";

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, zero-padded per byte, or
     * null if MD5 or UTF-8 is unavailable.
     */
    public static String getMD5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(digest != null){
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }

                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        }
        return null;
    }

    public static String getBLEPin(BluetoothDevice device) {

        // Returns "" unless the name splits into exactly two parts around a dot. Example:
        // "X1234.56" gives dev_number "1234" and random "56".
        String deviceName = device.getName();

        String dev_number = "";
        String ran = "";
        String pin = "";

        // 设备名格式: 前缀字母 + 设备号 + "." + 随机数
        String[] str = deviceName.split("\\.");
        if (str.length == 2) {
            dev_number = str[0];
            // Drops the first character, the letter prefix, keeping the rest as the device number.
            dev_number = dev_number.substring(1, dev_number.length());
            Log.e(TAG, "dev_number = " + dev_number);
            ran = str[1];
            if (TextUtils.isEmpty(ran)) {
                ran = "99";
            }
            Log.e(TAG, "random = " + ran);

            pin = calculatePin(dev_number, ran);
            Log.e(TAG, "pin = " + pin);
        }
        return pin;
    }
}
