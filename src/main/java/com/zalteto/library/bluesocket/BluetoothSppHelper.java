package com.zalteto.library.bluesocket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.zalteto.library.bluesocket.message.ByteMessage;
import com.zalteto.library.bluesocket.message.IMessage;
import com.zalteto.library.bluesocket.utils.TypeUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * SPP client: connects to a device over an RFCOMM socket with the standard SPP UUID, sends
 * messages and reads the device's messages. strat() starts the sending thread, connect() the
 * connecting and reading thread, stop() ends both. The listener is told of the link's state and
 * of every message on the main thread; a link ended by stop() tells nothing more.
 */
public class BluetoothSppHelper {
    private static final String TAG = "BluetoothSppHelper";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BlueSocketListener {
        void onBlueSocketStatusChange(BlueSocketBaseThread.BlueSocketStatus status, BluetoothDevice device);

        void onBlueSocketMessageReceiver(IMessage message);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BlueSocketListener mListener;
    private HandlerThread mWriteThread;
    private Handler mWriteHandler;
    private volatile ConnectThread mConnectThread;

    public void setBlueSocketListener(BlueSocketListener listener) {
        this.mListener = listener;
    }

    /**
     * Starts the thread that sends the messages given to write().
     */
    public void strat() {
        if (mWriteThread == null) {
            mWriteThread = new HandlerThread("BlueSocketWrite");
            mWriteThread.start();
            mWriteHandler = new Handler(mWriteThread.getLooper());
        }
    }

    /**
     * Connects to the device, ending any earlier link. CONNEDTIONED follows once the socket is
     * open, DISCONNECTION when it cannot be opened or the link breaks.
     */
    public void connect(BluetoothDevice device) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
        }
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * Sends the message on the current link, from the sending thread.
     */
    public void write(final ByteMessage message) {
        final ConnectThread thread = mConnectThread;
        if (thread == null) {
            return;
        }
        mWriteHandler.post(new Runnable() {
            @Override
            public void run() {
                thread.write(message);
            }
        });
    }

    /**
     * Ends the link and the sending thread.
     */
    public void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mWriteThread != null) {
            mWriteThread.quitSafely();
            mWriteThread = null;
            mWriteHandler = null;
        }
    }

    private class ConnectThread extends BlueSocketBaseThread {
        private final BluetoothDevice mDevice;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
            setName("BlueSocketConnect");
        }

        @Override
        public void run() {
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery slows a connection down.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                mSocket.connect();
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "connect " + mDevice.getAddress() + ": " + e);
                report(BlueSocketStatus.DISCONNECTION);
                cancel();
                return;
            }
            report(BlueSocketStatus.CONNEDTIONED);
            try {
                while (isRunning) {
                    final IMessage message = TypeUtils.readHeader(mInputStream);
                    message.parseContent(mInputStream);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mConnectThread == ConnectThread.this && mListener != null) {
                                mListener.onBlueSocketMessageReceiver(message);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                Log.e(TAG, "read: " + e);
            }
            report(BlueSocketStatus.DISCONNECTION);
            cancel();
        }

        void write(ByteMessage message) {
            try {
                message.writeContent(mOutputStream);
                mOutputStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "write: " + e);
                report(BlueSocketStatus.DISCONNECTION);
                cancel();
            }
        }

        private void report(final BlueSocketStatus status) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnectThread == ConnectThread.this && mListener != null) {
                        mListener.onBlueSocketStatusChange(status, mDevice);
                    }
                }
            });
        }
    }
}
