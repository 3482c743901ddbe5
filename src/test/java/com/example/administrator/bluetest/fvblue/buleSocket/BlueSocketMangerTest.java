/*
 * Tests, under Robolectric, how the door answers fed to BlueSocketManger reach its listener, and
 * how a ByteMessage written to a stream is read back through TypeUtils.readHeader and
 * parseContent. The first test checks which frames give an outcome and in what order. The second
 * checks that a whole message round-trips, that one byte short throws IOException, and that a
 * stream giving only end-of-stream throws instead of being read forever.
 */
package com.example.administrator.bluetest.fvblue.buleSocket;

import com.zalteto.library.bluesocket.message.ByteMessage;
import com.zalteto.library.bluesocket.message.IMessage;
import com.zalteto.library.bluesocket.utils.TypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** How the SPP link reads a door's answers (the frames DoorStation and the doors send). */
@RunWith(RobolectricTestRunner.class)
public class BlueSocketMangerTest {

    /** A single-frame answer: 0x88, frame and transfer number, 15, checksum, command, 12, data. */
    private static byte[] answer(int number, int cmd, int... data) {
        // Twenty bytes with byte 4 left at zero and data from index 7; answer(1, 3, 1, 1) gives 88
        // 01 01 0F 00 03 0C 01 01 followed by zeros.
        byte[] frame = new byte[20];
        frame[0] = (byte) 0x88;
        frame[1] = (byte) number;
        frame[2] = (byte) number;
        frame[3] = 15;
        frame[5] = (byte) cmd;
        frame[6] = 12;
        for (int i = 0; i < data.length; i++) {
            frame[7 + i] = (byte) data[i];
        }
        return frame;
    }

    @Test
    public void theDoorsAnswersDecideTheOutcome() {
        List<String> outcomes = new ArrayList<>();
        BlueSocketManger link = new BlueSocketManger();
        link.setBuleListener((success, key, cmd, code) -> outcomes.add(success + " " + cmd + " " + code));
        link.onCharacteristicChanged(answer(1, 3, 1, 1));          // opened
        link.onCharacteristicChanged(answer(1, 3, 1, 1));          // the same frame again
        link.onCharacteristicChanged(answer(2, 3, 1, 0));          // not opened
        link.onCharacteristicChanged(answer(3, 1, 0, 0));          // no public key: the key is refused
        link.onCharacteristicChanged(new byte[] {(byte) 0x88, 4, 4});
        // Five frames give three outcomes, so neither the repeated frame numbered 1 nor the
        // three-byte frame reaches the listener.
        assertEquals(Arrays.asList("true 3 0", "false 3 0", "false 1 1"), outcomes);
    }

    @Test
    public void aMessageIsReadWholeOrTheLinkEnds() throws IOException {
        ByteMessage sent = new ByteMessage();
        sent.setContent(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, "1");  // its length byte is '\n'
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sent.writeContent(out);
        byte[] wire = out.toByteArray();
        InputStream in = new ByteArrayInputStream(wire);
        IMessage read = TypeUtils.readHeader(in);
        // The header alone yields the content length, 10 here, before any content is read.
        assertEquals(10, read.getLength());
        read.parseContent(in);
        assertArrayEquals(sent.getContent(), (byte[]) read.getContent());

        // Dropping the final byte leaves parseContent one byte short, and that must surface as
        // IOException rather than short content.
        InputStream cut = new ByteArrayInputStream(wire, 0, wire.length - 1);
        try {
            TypeUtils.readHeader(cut).parseContent(cut);
            fail("a message cut short");
        } catch (IOException expected) {
        }
        InputStream closed = new InputStream() {
            int reads;

            @Override
            public int read() {
                // Capping calls at 100 makes a reader that loops on -1 fail the test instead of
                // hanging it.
                assertTrue("reads on at the end of the stream", ++reads < 100);
                return -1;
            }
        };
        try {
            TypeUtils.readHeader(closed);
            fail("no message in a closed stream");
        } catch (IOException expected) {
        }
    }
}
