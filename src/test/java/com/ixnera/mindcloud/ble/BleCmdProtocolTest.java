/*
 * Checks the door protocol's byte layout by building requests with BleCmdProtocol and BlueDataUtil
 * and taking them apart with local helpers. sum7 recomputes the 7-bit checksum, and unframe checks
 * each 20-byte frame and joins the data it carries. Each test builds a request, frames it with
 * ble_send_command and compares the result with the original. The frame and transfer counters
 * persist in the protocol classes across calls, so the tests check them relative to each other,
 * never against fixed values.
 */
package com.ixnera.mindcloud.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door protocol's frame rules (BleCmdProtocol for BLE and SPP, BlueDataUtil for FastBle). */
@RunWith(RobolectricTestRunner.class)
public class BleCmdProtocolTest {

    private static final String APP_DIGEST = "A7C41E9D03B5F2687DE";

    /**
     * Adds the signed bytes in [from, to) and keeps the low 7 bits. The mask also works on a
     * negative sum: the single byte -1 gives -1 & 0x7F = 127.
     */
    private static int sum7(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i];
        }
        return sum & 0x7F;
    }

    /**
     * Checks each 20-byte frame (type, frame number, transfer number, 15, 15 data bytes, checksum
     * of bytes 1..18) and gives the data they carry.
     */
    private static byte[] unframe(byte[] frames, int... types) {
        // The type list fixes the frame count; for example, two types need exactly 40 bytes.
        assertEquals(types.length * 20, frames.length);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < types.length; i++) {
            byte[] frame = Arrays.copyOfRange(frames, i * 20, i * 20 + 20);
            assertEquals(types[i], frame[0] & 0xFF);
            assertEquals(15, frame[3]);
            assertEquals("checksum of frame " + i, sum7(frame, 1, 19), frame[19]);
            // Frame i carries the first frame's transfer number plus i, wrapping at 256, so 255 is
            // followed by 0.
            assertEquals("transfer numbers count up", (frames[2] + i) & 0xFF, frame[2] & 0xFF);
            data.write(frame, 4, 15);
        }
        return data.toByteArray();
    }

    @Test
    public void requestsAreFramedIn20ByteFramesWithChecksums() {
        byte[] keyRequest = BleCmdProtocol.ble_send_request_public_key("3F9A2C7D51");
        assertEquals(15, keyRequest.length);
        assertEquals(BleCmdProtocol.REQUEST_PUBLIC_KEY, keyRequest[1]);
        // Byte 2 counts the bytes after it: 15 − 3 = 12. The 10-character id fills bytes 3 to 12
        // of these.
        assertEquals(12, keyRequest[2]);
        assertEquals("3F9A2C7D51", new String(keyRequest, 3, 10));
        // Byte 0 is the checksum of bytes 1 to 14.
        assertEquals(sum7(keyRequest, 1, 15), keyRequest[0]);
        byte[] single = BleCmdProtocol.ble_send_command(keyRequest);
        // 15 data bytes fill one frame exactly, so a single 0x88 frame carries the whole request.
        assertArrayEquals(keyRequest, unframe(single, 0x88));

        // open: checksum over the plain request, then its data XOR-ed; 30 bytes in two frames
        byte[] open = BleCmdProtocol.ble_send_request_open_door(APP_DIGEST, "1001", 0x42);
        assertEquals(30, open.length);
        assertEquals(BleCmdProtocol.REQUEST_OPEN_DOOR, open[1]);
        assertEquals(27, open[2]);
        // Decoding bytes 3 to 29 gives the 27 plain bytes: a 1 at index 0 and the 19-character
        // digest at indexes 2 to 20.
        byte[] plain = BleCmdProtocol.xorDecode(Arrays.copyOfRange(open, 3, 30), "1001", 0x42).getBytes();
        assertEquals(1, plain[0]);
        assertEquals(APP_DIGEST, new String(plain, 2, 19));
        // Type, length and the 27 plain bytes (29 bytes in all) reproduce byte 0, which shows the
        // checksum is taken before the XOR, not over the encoded bytes.
        byte[] signed = new byte[29];
        signed[0] = open[1];
        signed[1] = open[2];
        System.arraycopy(plain, 0, signed, 2, 27);
        assertEquals(sum7(signed, 0, 29), open[0]);
        byte[] frames = BleCmdProtocol.ble_send_command(open);
        // 30 bytes need two 15-byte frames, typed 0x80 and then 0x82.
        assertArrayEquals(open, unframe(frames, 0x80, 0x82));
        assertEquals("one frame number for the request", frames[1], frames[21]);
        // written 20 bytes at a time, as BleOpenDoor and BlueSocketManger split it
        assertArrayEquals(Arrays.copyOfRange(frames, 20, 40), BleCmdProtocol.subBytes(frames, 20, 20));
    }

    @Test
    public void aPublicKeyAbove0x7fStillGivesTheXoredBytes() {
        byte[] open = BleCmdProtocol.ble_send_request_open_door(APP_DIGEST, "1001", (byte) 0xC2);
        // '1'+'0'+'0'+'1' = 194; 194 & 0x7F = 66 = 0x42; 0x42 ^ 0xC2 = 0x80. The method receives
        // (byte) 0xC2, which is -62, and must still produce the same low byte.
        int key = ('1' + '0' + '0' + '1') & 0x7F ^ 0xC2;
        // open[3] is plain byte 0 (the 1), and open[5] is plain byte 2, the digest's first
        // character 'A'.
        assertEquals((byte) (1 ^ key), open[3]);
        assertEquals((byte) ('A' ^ key), open[5]);
    }

    @Test
    public void frameAndTransferNumbersWrapAfter255() {
        byte[] keyRequest = BleCmdProtocol.ble_send_request_public_key("3F9A2C7D51");
        byte[] last = BleCmdProtocol.ble_send_command(keyRequest);
        // 300 calls carry both counters past 255. The & 0xFF masks compare them as unsigned, so
        // 255 → 0 counts as +1.
        for (int i = 0; i < 300; i++) {
            byte[] next = BleCmdProtocol.ble_send_command(keyRequest);
            assertEquals((last[1] + 1) & 0xFF, next[1] & 0xFF);
            assertEquals((last[2] + 1) & 0xFF, next[2] & 0xFF);
            last = next;
        }
    }

    @Test
    public void xorUsesTheDoorNumbersChecksumAndThePublicKey() {
        // With public key 0x42 the key is 66 ^ 0x42 = 0, so in this test encoding leaves the bytes
        // as they are.
        int key = ('1' + '0' + '0' + '1') & 0x7F ^ 0x42;
        String encoded = BleCmdProtocol.xorEncode("A7".getBytes(), "1001", 0x42);
        assertEquals('A' ^ key, encoded.charAt(0));
        assertEquals('7' ^ key, encoded.charAt(1));
        // BlueDataUtil must produce the same string as BleCmdProtocol.
        assertEquals(encoded, BlueDataUtil.xorEncode("A7".getBytes(), "1001", 0x42));
        assertEquals("A7", BleCmdProtocol.xorDecode(encoded.getBytes(), "1001", 0x42));
        // the open result as a door sends it: result byte 1 is 1 when the door opened
        byte[] answer = BleCmdProtocol.xorEncode(new byte[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "1001", 0x42).getBytes();
        assertEquals(1, BleCmdProtocol.xorDecode(answer.clone(), "1001", 0x42).getBytes()[1]);
        // Door 1003 gives 196 & 0x7F = 68 and 68 ^ 0x42 = 6, so byte 1 decodes to 1 ^ 6 = 7
        // instead of 1.
        assertNotEquals("another door's number misreads it", 1,
                BleCmdProtocol.xorDecode(answer.clone(), "1003", 0x42).getBytes()[1]);
    }

    @Test
    public void fastBlePacksLongRequestsInStartMiddleAndEndFrames() {
        // 51 bytes need four frames (60 data bytes), which leaves 9 bytes of zero padding.
        byte[] unlock = new byte[51];
        for (int i = 0; i < unlock.length; i++) {
            unlock[i] = (byte) (i + 1);
        }
        byte[] frames = BlueDataUtil.ble_send_command(unlock);
        byte[] data = unframe(frames, 0x80, 0x81, 0x81, 0x82);
        assertArrayEquals(unlock, Arrays.copyOf(data, 51));
        assertTrue("zero padded", Arrays.equals(new byte[9], Arrays.copyOfRange(data, 51, 60)));
        for (int i = 1; i < 4; i++) {
            assertEquals("one frame number for the request", frames[1], frames[i * 20 + 1]);
        }

        // Without packing, 3 data bytes give 8 bytes: type, the two counters, length 3, the data,
        // and then the checksum of bytes 1 to 6.
        byte[] raw = BlueDataUtil.ble_send_command_no_pack(new byte[] {5, 6, 7});
        assertEquals(8, raw.length);
        assertEquals(0x88, raw[0] & 0xFF);
        assertEquals(3, raw[3]);
        assertEquals(sum7(raw, 1, 7), raw[7]);
    }

    @Test
    public void thePairingPinComesFromTheDoorsNameNumberAndRandomPart() {
        BluetoothDevice door = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("98:D3:31:0A:1B:01");
        // The name supplies door number 1001 before the dot and the random part 108 after it.
        shadowOf(door).setName("B1001.108");
        String pin = BleCmdProtocol.getBLEPin(door);
        assertEquals(BleCmdProtocol.calculatePin("1001", "108"), pin);
        assertTrue(pin, pin.matches("[0-9]{6}"));
        shadowOf(door).setName("B1001");
        assertEquals("no random part, no PIN", "", BleCmdProtocol.getBLEPin(door));
    }
}
