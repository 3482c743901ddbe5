/*
 * Drives one unlock attempt with a door device over a Bluetooth serial-port socket. `unlock`
 * resets the per-attempt flags, starts the helper and connects. On the first CONNEDTIONED status
 * the listener sends a public-key request. Incoming frames go through `onCharacteristicChanged`,
 * which answers a public-key reply with the open-door request and reports the open-door reply
 * through the `BuleListener`. A delayed `Handler` message is a 10-second reply timeout that is
 * cancelled by every frame of four or more bytes, and the shared `connected` and `keyRefused`
 * flags decide whether a disconnect counts as a failure.
 */
package com.example.administrator.bluetest.fvblue.buleSocket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.administrator.blejni.unit;
import com.example.administrator.bluetest.fvblue.bluemanager.Listener.BuleListener;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleCmdProtocol;
import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.zalteto.library.bluesocket.BlueSocketBaseThread;
import com.zalteto.library.bluesocket.BluetoothSppHelper;
import com.zalteto.library.bluesocket.message.ByteMessage;
import com.zalteto.library.bluesocket.message.IMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BlueSocketManger {
    public static  UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public BlueSocketManger(){
        // Field initializers run before this body, so `mHelper` and `blueSocketListener` are
        // already set when the listener is registered.
        mHelper.setBlueSocketListener(blueSocketListener);
    }
    private BuleListener buleListener;
    public void setBuleListener(BuleListener buleListener){
        this.buleListener = buleListener;
    }
    private Key key;
    /**
     * Transaction byte (byte 2) of the last accepted frame; a frame repeating it is dropped, so a
     * first frame whose byte 2 is 0xFF is also dropped.
     */
    private byte transn = -1;
    /**
     * Frame number (byte 1) taken from the last 0x80 frame; only frames matching it are appended
     * as continuations.
     */
    private byte dataFrameNum = -1;
    private BluetoothDevice bluetoothDevice;
    private BluetoothSppHelper mHelper = new BluetoothSppHelper();
    /**
     * Payload gathered across a multi-frame message; it is cleared only when a new 0x80 frame
     * arrives.
     */
    private List<Byte> LoadByte = new ArrayList<>();
    /**
     * Set on the first connect so repeated CONNEDTIONED callbacks send the key request only once.
     */
    private boolean connected = false;
    /**
     * Set after a refusal has already been reported, so the disconnect that follows is not
     * reported a second time.
     */
    private boolean keyRefused = false;
    private unit u;
    private int publicKey;
    /**
     * Clears both flags first so the state of a previous attempt cannot suppress or duplicate
     * reports; `getRemoteDevice` throws `IllegalArgumentException` for a malformed MAC string.
     */
    public void unlock(Key k,String mac){
        connected = false;
        keyRefused = false;
        mHelper.strat();
        key = k;
        bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        mHelper.connect(bluetoothDevice);
    }
    /**
     * Timeout: any message stops the socket and reports failure with codes 3,6. The no-argument
     * `Handler` binds to the constructing thread's `Looper`, so the manager must be built on a
     * thread that has one.
     */
    private Handler send_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mHelper.stop();
            buleListener.UnLock(false,key,3,6);
        }
    };
    private BluetoothSppHelper.BlueSocketListener blueSocketListener = new BluetoothSppHelper.BlueSocketListener() {
        @Override
        public void onBlueSocketStatusChange(BlueSocketBaseThread.BlueSocketStatus status, BluetoothDevice device) {
            Log.e("BlueSocketManger","onBlueSocketStatusChange"+status.name());
            if(status ==BlueSocketBaseThread.BlueSocketStatus.CONNEDTIONED){
                if(connected)return;
                connected = true;
                ByteMessage byteMessage = new ByteMessage();
                // Uses the first 10 characters of `DevDigest`; a shorter digest makes `substring`
                // throw.
                byte[]request =unit.ble_send_request_public_key(key.DevDigest.substring(0,10).getBytes());// 请求公钥
                byteMessage.setContent(request,"1");
                mHelper.write(byteMessage);
                // Arms the reply timeout, which `onCharacteristicChanged` cancels.
                send_handler.sendEmptyMessageDelayed(0,10000);
            }else if(status ==BlueSocketBaseThread.BlueSocketStatus.DISCONNECTION){
                // Reports failure 3,5 only when the link drops before connecting and no refusal
                // was reported; after a connect, `connected` is true, so stopping the helper later
                // adds no extra report.
                if(!connected && ! keyRefused){
                    buleListener.UnLock(false,key,3,5);
                }
                connected = false;
                keyRefused = false;
                mHelper.stop();
            }
        }

        @Override
        public void onBlueSocketMessageReceiver(IMessage iMessage) {
            // Assumes the helper only delivers `ByteMessage` instances; any other type throws
            // `ClassCastException`.
            ByteMessage byteMessage = (ByteMessage) iMessage;
            onCharacteristicChanged(byteMessage.getContent());
        }
    };
    private void sendRequestOpenDoor(int PublicKey){
        String app_digest  = key.AppDigest;
        // The app digest is capped at 19 characters.
        if(app_digest.length() >=19) app_digest = app_digest.substring(0,19);
        String dev_number  = key.LocalDirectory;
        Log.e("BlueSocketManger",  "dev_number = " + dev_number );
        byte[] out = unit.ble_send_request_open_door(app_digest.getBytes(),
                dev_number.getBytes(),
                (byte) PublicKey);
        Log.e("BlueSocketManger",  "size = " + out.length );
        // Sends the request as `out.length/20` writes of 20 bytes each (integer division); a
        // 40-byte request becomes two writes.
        int packageCount =  out.length/20;
        for(int i = 0;i<packageCount;i++){
            byte[] sendByte = BleCmdProtocol.subBytes(out,20*i,20);
            ByteMessage byteMessage = new ByteMessage();
            byteMessage.setContent(sendByte,"2");
            mHelper.write(byteMessage);
            // Each write arms another 10-second message; one `removeMessages(0)` cancels all of
            // them.
            send_handler.sendEmptyMessageDelayed(0,10000);
        }
    }
    /**
     * Frame layout as read here: byte 0 is the frame type, byte 1 the frame number, byte 2 the
     * transaction number and byte 3 a length.
     */
    public void onCharacteristicChanged(byte[] bytes) {
        if (bytes == null || bytes.length < 4) return;
        send_handler.removeMessages(0);
        Log.e("BlueSocketManger",  "size = " + bytes.length );
        int size = bytes.length;
        for (int i=0;i<size;i++){
            Log.e("BlueSocketManger",  Integer.toHexString(0xFF & bytes[i]));
        }
        Log.e("BlueSocketManger",  "---------------------------------------------------" );

        if(bytes[2] == transn)return;
        transn = bytes[2];
        // Treated as a new message when the type is 0x80 or 0x88, or when the frame number differs
        // from the current one; otherwise the frame continues the current payload.
        if((bytes[0] == (byte)0x80 || bytes[0] == (byte)0x88) ||  dataFrameNum !=bytes[1]){
            if(bytes[0] ==(byte)0x80){
                dataFrameNum = bytes[1];
                LoadByte.clear();
                // Copies `bytes[3]-3` bytes starting at offset 7, bounded by the array. With
                // `bytes[3]=10` on a 20-byte frame, indices 7..13 are copied.
                for(int i =0;i < bytes[3] -3 && i + 7 < bytes.length;i++){
                    LoadByte.add(bytes[i+7]);
                }
            }else if(bytes.length > 8 && bytes[5] == BleCmdProtocol.REQUEST_OPEN_DOOR){
                final boolean ok = (bytes[8] ==1)?true:false;
                buleListener.UnLock(ok,key,3,0);
                mHelper.stop();
            }else if(bytes.length > 8 && bytes[5] == BleCmdProtocol.REQUEST_PUBLIC_KEY){
                // A zero key means refusal (codes 1,1), and `keyRefused` keeps the following
                // disconnect from reporting again.
                if(bytes[8] ==0x0){
                    buleListener.UnLock(false,key,1,1);
                    keyRefused = true;
                    mHelper.stop();
                }else{
                    publicKey = bytes[8];
                    sendRequestOpenDoor(publicKey);
                }
            }
        }else{
            // Continuation frames carry `bytes[3]` payload bytes from offset 4; a negative length
            // byte copies nothing.
            for(int i =0;i < bytes[3] && i + 4 < bytes.length;i++){
                LoadByte.add(bytes[i+4]);
            }
            // A 0x82 frame ends the message: the gathered payload gets a 0x84 header byte and is
            // passed to `unit.parseCharacteristicChanged`.
            if(bytes[0] ==(byte)0x82){
                byte[]payload =new byte[LoadByte.size()+1];
                payload[0] = (byte)0x84;
                for(int i=1;i<payload.length;i++){
                    payload[i] = LoadByte.get(i-1).byteValue();
                }
                unit.parseCharacteristicChanged(payload,null,null,(byte)0);
            }
        }
    }
}
