package com.example.administrator.bluetest.fvblue.buleSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** How the SPP link reads a door's answers (the frames DoorStation and the doors send). */
@RunWith(RobolectricTestRunner.class)
public class BlueSocketMangerTest {

    /** A single-frame answer: 0x88, frame and transfer number, 15, checksum, command, 12, data. */
    private static byte[] answer(int number, int cmd, int... data) {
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
        assertEquals(Arrays.asList("true 3 0", "false 3 0", "false 1 1"), outcomes);
    }
}
