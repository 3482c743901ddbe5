/*
 * Stand-in door station. The app's door stations are devices that can't be had here; this plays a
 * door's side of Bluetooth on Robolectric's Bluetooth shadows, for runs and tests of the app:
 * - LE: each LE scan started on the adapter gets the door's scan result once;
 * - discovery: a discovery gets ACTION_FOUND for the door; once the app calls createBond on it,
 *   the door is bonding and sends the pairing request once (as the system does), and is bonded
 *   once the PIN set on it is the one BleCmdProtocol.getBLEPin gives;
 * - GATT: a connection to the door connects, offers BluetoothLeManager's service, characteristic
 *   and descriptor, reads the frames written to it and notifies its answers;
 * - RFCOMM (SPP): the doors in range wait on the socket Robolectric hands out, read the app's
 *   messages (the zalteto bluesocket format) and answer the door whose DevDigest was asked for.
 * Both links speak the app's protocol (ble/BleCmdProtocol, ble/BlueDataUtil, fvblue): 20-byte
 * frames; a public-key request holding the first 10 characters of DevDigest is answered with a
 * key of 1..0x7F (refused, 0, for another digest); an open request holding AppDigest (at most its
 * first 19 characters), XOR-encoded with the checksum of LocalDirectory and the key, is answered
 * with its result, XOR-encoded on GATT (as BleOpenDoor decodes it) and plain on SPP (as
 * BlueSocketManger reads it).
 * Put a door in range with inRange(...). The doors answer through the main looper about every
 * 20 ms of real time, so any wait that runs the main looper and lets real time pass works; idleFor
 * is one (and lets them answer between its steps).
 */
package stubs.door;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixnera.mindcloud.ble.BleCmdProtocol;
import com.ixnera.mindcloud.ble.BluetoothLeManager;
import com.zalteto.library.bluesocket.message.ByteMessage;
import com.zalteto.library.bluesocket.message.IMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DoorStation {
    private static final String TAG = "DoorStation";
    private static final int RSSI = -50;
    private static final long STEP_MS = 50;

    private static final List<DoorStation> doors = new CopyOnWriteArrayList<>();
    private static Application doorsApp;
    private static BluetoothSocket servedSocket;
    private static Thread answering;
    private static final AtomicBoolean answerPending = new AtomicBoolean();
    private static boolean broadcasting;
    private static final AtomicInteger frameCounter = new AtomicInteger();
    private static final Random random = new Random();

    private final String address;
    private final String localDirectory;
    private final String devDigest;
    private final String appDigest;
    private final BluetoothDevice device;
    private final ShadowBluetoothDevice shadowDevice;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<BluetoothAdapter.LeScanCallback> scannedBy = new HashSet<>();
    /** ACTION_FOUND sent for the discovery going on. */
    private boolean found;
    /** The right PIN was set: bonded for real (Robolectric's createBond bonds at once). */
    private boolean paired;
    private final AtomicInteger openCount = new AtomicInteger();

    /**
     * Puts a door in range: its Bluetooth name and address ("AA:BB:CC:DD:EE:FF"), and the
     * LocalDirectory, DevDigest and AppDigest of its key (as the server's seed data holds them).
     * A door a key opens by name is named "B" + LocalDirectory + "." + a random part; a door with a
     * serial number "FV" + its characters 0..11 and 14..17.
     */
    public static DoorStation inRange(String name, String address, String localDirectory,
                                      String devDigest, String appDigest) {
        Application app = RuntimeEnvironment.getApplication();
        if (doorsApp != app) {
            doors.clear();
            doorsApp = app;
            answerPending.set(false);
            broadcasting = false;
        }
        if (ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket") != servedSocket
                || servedSocket == null) {
            serveFreshSocket();
        }
        DoorStation door = new DoorStation(name, address, localDirectory, devDigest, appDigest);
        doors.add(door);
        startAnswering();
        return door;
    }

    /**
     * While doors are in range, asks the main looper about every 20 ms (real time) to let them
     * answer, so any wait that runs the main looper and lets real time pass gets their answers.
     */
    private static synchronized void startAnswering() {
        if (answering != null && answering.isAlive()) {
            return;
        }
        answering = new Thread(() -> {
            while (!doors.isEmpty()) {
                if (answerPending.compareAndSet(false, true)) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        answerPending.set(false);
                        answer();
                    });
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "DoorStation-air");
        answering.setDaemon(true);
        answering.start();
    }

    private DoorStation(String name, String address, String localDirectory, String devDigest, String appDigest) {
        this.address = address;
        this.localDirectory = localDirectory;
        this.devDigest = devDigest;
        this.appDigest = appDigest;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowDevice.setCreatedBond(true);
        shadowDevice.setGattConnectionInterceptor(this::onGattConnection);
    }

    /** Takes the door out of range: it answers nothing more. */
    public void outOfRange() {
        doors.remove(this);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** How many open requests the door has accepted. */
    public int getOpenCount() {
        return openCount.get();
    }

    /** Bonded through the pairing request and its PIN. */
    public boolean isBonded() {
        return paired && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Lets duration pass on the main looper in steps of 50 ms, the doors answering between steps
     * (with a little real time for the app's and the doors' Bluetooth threads). Call on the main
     * thread.
     */
    public static void idleFor(Duration duration) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (long t = 0; t < duration.toMillis(); t += STEP_MS) {
            answer();
            looper.idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        answer();
        looper.idle();
    }

    /** The doors answer LE scans and discovery, and pairing requests. Main thread. */
    private static void answer() {
        if (doorsApp != RuntimeEnvironment.getApplication()) {
            doors.clear();
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        List<BluetoothAdapter.LeScanCallback> scanning = new ArrayList<>(shadowAdapter.getLeScanCallbacks());
        for (DoorStation door : doors) {
            door.advertise(adapter, scanning);
        }
    }

    private void advertise(BluetoothAdapter adapter, List<BluetoothAdapter.LeScanCallback> scanning) {
        scannedBy.retainAll(scanning);
        for (BluetoothAdapter.LeScanCallback callback : scanning) {
            if (scannedBy.add(callback)) {
                callback.onLeScan(device, RSSI, scanRecord());
            }
        }
        if (broadcasting) {
            return;
        }
        if (adapter.isDiscovering() && !found) {
            found = true;
            Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
            intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) RSSI);
            broadcast(intent, false);
            return;
        }
        if (!adapter.isDiscovering()) {
            found = false;
        }
        if (device.getBondState() == BluetoothDevice.BOND_BONDED && !paired) {
            // The app called createBond (the shadow bonds at once): bonding, the PIN is asked for.
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDING);
            Intent intent = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN);
            broadcast(intent, true);
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDING && shadowDevice.getPin() != null
                && Arrays.equals(shadowDevice.getPin(), BleCmdProtocol.getBLEPin(device).getBytes())) {
            paired = true;
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        }
    }

    /**
     * Sends a broadcast as the system would, one at a time: Robolectric gives an ordered
     * broadcast's receiver its result when sending, so nothing else may reach it in between.
     */
    private static void broadcast(Intent intent, boolean ordered) {
        broadcasting = true;
        if (ordered) {
            doorsApp.sendOrderedBroadcast(intent, null);
        } else {
            doorsApp.sendBroadcast(intent);
        }
        new Handler(Looper.getMainLooper()).post(() -> broadcasting = false);
    }

    private byte[] scanRecord() {
        byte[] name = device.getName().getBytes();
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        return record;
    }

    /** A GATT connection to this door: offer the service and answer the frames written to it. */
    private void onGattConnection(BluetoothGatt gatt) {
        if (!doors.contains(this)) {
            return;
        }
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(BluetoothLeManager.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                BluetoothLeManager.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeManager.DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        final Link link = new Link(this, true) {
            @Override
            void send(final byte[] frame) {
                mainHandler.post(() -> {
                    characteristic.setValue(frame);
                    app.onCharacteristicChanged(gatt, characteristic);
                });
            }
        };
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                link.receive(frame);
            }
        });
        mainHandler.post(() -> shadowGatt.notifyConnection(address));
    }

    /**
     * Hands out a fresh RFCOMM socket (Robolectric gives every device the same one) and waits on
     * it for an app's messages on a thread of its own.
     */
    private static synchronized void serveFreshSocket() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
        servedSocket = socket;
        final ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
        Thread thread = new Thread(() -> serve(shadowSocket), "DoorStation-RFCOMM");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(ShadowBluetoothSocket socket) {
        InputStream in = socket.getOutputStreamSink();
        final OutputStream out = socket.getInputStreamFeeder();
        Link link = new Link(null, false) {
            @Override
            void send(byte[] frame) throws IOException {
                ByteMessage message = new ByteMessage();
                message.setContent(frame, "1");
                message.writeContent(out);
                out.flush();
            }
        };
        try {
            byte[] content = readMessage(in);
            if (content != null) {
                // This socket is taken: the next connection gets another.
                serveFreshSocket();
            }
            while (content != null) {
                link.receive(content);
                content = readMessage(in);
            }
        } catch (IOException e) {
            Log.i(TAG, "RFCOMM link ended: " + e);
        }
    }

    /** One message as ByteMessage.writeContent writes it; null at the end of the stream. */
    private static byte[] readMessage(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) return null;
        } while (b != IMessage.HEADER);
        if (in.read() < 0) return null; // type
        long length = 0;
        for (int i = 0; i < 8; i++) {
            b = in.read();
            if (b < 0) return null;
            length = (length << 8) | b;
        }
        do { // the extend, then "\n\r"
            b = in.read();
            if (b < 0) return null;
        } while (b != '\r');
        byte[] content = new byte[(int) length];
        for (int n = 0; n < length; ) {
            int r = in.read(content, n, (int) length - n);
            if (r < 0) return null;
            n += r;
        }
        return content;
    }

    private static DoorStation byDevDigest(String digest) {
        for (DoorStation door : doors) {
            if (door.devDigest.startsWith(digest)) {
                return door;
            }
        }
        return null;
    }

    private static int checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i];
        }
        return sum & 0x7F;
    }

    /** The door's side of one link: gathers frames into requests and answers them. */
    private abstract static class Link {
        private DoorStation door;
        private final boolean xorResult;
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        private int publicKey;

        Link(DoorStation door, boolean xorResult) {
            this.door = door;
            this.xorResult = xorResult;
        }

        abstract void send(byte[] frame) throws IOException;

        /** A 20-byte frame: 0x88 single, 0x80 first, 0x81 middle, 0x82 last; bad checksums are dropped. */
        synchronized void receive(byte[] frame) {
            if (frame == null || frame.length != 20 || checksum(frame, 1, 19) != (frame[19] & 0x7F)) {
                Log.i(TAG, "frame dropped: " + BleCmdProtocol.bytesToHexString(frame));
                return;
            }
            int type = frame[0] & 0xFF;
            if (type == 0x88 || type == 0x80) {
                request.reset();
            }
            request.write(frame, 4, 15);
            if (type == 0x88 || type == 0x82) {
                try {
                    handle(request.toByteArray());
                } catch (IOException e) {
                    Log.i(TAG, "answer not sent: " + e);
                }
            }
        }

        /** A request: checksum, command, data length, data (zero-padded). */
        private void handle(byte[] request) throws IOException {
            int cmd = request[1];
            if (cmd == BleCmdProtocol.REQUEST_PUBLIC_KEY) {
                String digest = text(request, 3, 13);
                if (!xorResult) {
                    door = byDevDigest(digest);
                }
                boolean ok = door != null && checksum(request, 1, request.length) == (request[0] & 0x7F)
                        && digest.length() == 10 && door.devDigest.startsWith(digest);
                publicKey = ok ? 1 + random.nextInt(0x7F) : 0;
                send(answer(cmd, new byte[]{(byte) (ok ? 1 : 0), (byte) publicKey}, false));
            } else if (cmd == BleCmdProtocol.REQUEST_OPEN_DOOR && door != null) {
                int length = request[2] & 0xFF;
                byte[] plain = Arrays.copyOfRange(request, 3, 3 + length);
                int key = checksum(door.localDirectory.getBytes(), 0, door.localDirectory.length()) ^ publicKey;
                for (int i = 0; i < plain.length; i++) {
                    plain[i] ^= key;
                }
                byte[] signed = new byte[length + 2];
                signed[0] = request[1];
                signed[1] = request[2];
                System.arraycopy(plain, 0, signed, 2, length);
                String digest = text(plain, 2, plain.length);
                String expected = door.appDigest.substring(0, Math.min(19, door.appDigest.length()));
                boolean ok = publicKey > 0 && checksum(signed, 0, signed.length) == (request[0] & 0x7F)
                        && plain[0] == 0x01 && digest.equals(expected);
                if (ok) {
                    door.openCount.incrementAndGet();
                }
                byte[] answer = answer(cmd, new byte[]{1, (byte) (ok ? 1 : 0)}, xorResult);
                publicKey = 0;
                send(answer);
            }
        }

        /** An answer frame: 0x88, frame and transfer number, 15, checksum, cmd, 12, 12 data bytes, checksum. */
        private byte[] answer(int cmd, byte[] data, boolean xor) {
            byte[] payload = new byte[15];
            payload[1] = (byte) cmd;
            payload[2] = 12;
            System.arraycopy(data, 0, payload, 3, data.length);
            payload[0] = (byte) checksum(payload, 1, 15);
            if (xor) {
                int key = checksum(door.localDirectory.getBytes(), 0, door.localDirectory.length()) ^ publicKey;
                for (int i = 3; i < 15; i++) {
                    payload[i] ^= key;
                }
            }
            byte number = (byte) (1 + frameCounter.getAndIncrement() % 254); // never 0 or 0xFF
            byte[] frame = new byte[20];
            frame[0] = (byte) 0x88;
            frame[1] = number;
            frame[2] = number;
            frame[3] = 15;
            System.arraycopy(payload, 0, frame, 4, 15);
            frame[19] = (byte) checksum(frame, 1, 19);
            return frame;
        }

        private static String text(byte[] data, int from, int to) {
            int end = from;
            while (end < to && data[end] != 0) {
                end++;
            }
            return new String(data, from, end - from);
        }
    }
}
