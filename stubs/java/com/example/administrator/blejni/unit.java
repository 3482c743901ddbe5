/*
 * Stand-in for com.example.administrator.blejni.unit, the door SDK's native (JNI) frame builder,
 * which is not served. It builds the same frames as the app's own ble/BleCmdProtocol by calling
 * it: a request packed into 20-byte frames by BleCmdProtocol.ble_send_command.
 */
package com.example.administrator.blejni;

import com.ixnera.mindcloud.ble.BleCmdProtocol;

public class unit {

    /**
     * The public-key request for a door: dev_digest is its DevDigest's first 10 characters.
     * 20 bytes.
     */
    public static byte[] ble_send_request_public_key(byte[] dev_digest) {
        return BleCmdProtocol.ble_send_command(
                BleCmdProtocol.ble_send_request_public_key(new String(dev_digest)));
    }

    /**
     * The open-door request: app_digest (at most 19 characters) XOR-encoded with dev_number's
     * checksum and the door's public key. 40 bytes for a 19-character digest.
     */
    public static byte[] ble_send_request_open_door(byte[] app_digest, byte[] dev_number, byte public_key) {
        return BleCmdProtocol.ble_send_command(BleCmdProtocol.ble_send_request_open_door(
                new String(app_digest), new String(dev_number), public_key));
    }

    /**
     * Reads a reply reassembled from several frames: 0x84, then its data bytes. With a device
     * number the data is XOR-decoded as BleCmdProtocol.xorDecode does; into out when one is given.
     *
     * @return the number of data bytes, or -1 when frame is not such a reply
     */
    public static int parseCharacteristicChanged(byte[] frame, String dev_number, byte[] out, byte public_key) {
        if (frame == null || frame.length < 1 || frame[0] != (byte) 0x84) {
            return -1;
        }
        byte[] data = BleCmdProtocol.subBytes(frame, 1, frame.length - 1);
        if (dev_number != null) {
            data = BleCmdProtocol.xorDecode(data, dev_number, public_key).getBytes();
        }
        if (out != null) {
            System.arraycopy(data, 0, out, 0, Math.min(out.length, data.length));
        }
        return data.length;
    }
}
