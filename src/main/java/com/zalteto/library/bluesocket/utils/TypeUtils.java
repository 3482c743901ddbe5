/*
 * Converts lengths between long and 8-byte big-endian form, and decodes incoming message headers.
 * readHeader scans a stream byte by byte until a header and its separator arrive. It hands those
 * bytes to parseHeader and returns a message whose length tells the caller how many content bytes
 * parseContent must read next.
 */
package com.zalteto.library.bluesocket.utils;

import android.util.Log;

import com.zalteto.library.bluesocket.message.ByteMessage;
import com.zalteto.library.bluesocket.message.IMessage;
import com.zalteto.library.bluesocket.message.ImageMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TypeUtils {
    /*
    long 转 bytes
     */
    public static byte[] longToBytes(long x) {
        // ByteBuffer is big-endian by default, so the most significant byte comes first; 5 becomes
        // seven zero bytes followed by 5.
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(0, x);
        return buffer.array();
    }
    /*
    bytes 转 long
     */
    public static long bytesToLong(byte[] bytes) {
        // getLong needs 8 bytes after the flip; parseHeader always passes exactly 8.
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes, 0, bytes.length);
        buffer.flip();//need flip
        return buffer.getLong();
    }
   /*
    读取文件头
     */
    public static IMessage readHeader(InputStream ips) throws IOException {
        // Holds the header bytes collected so far; while it is empty, the loop is still hunting
        // for a HEADER byte.
        ArrayList<Integer> list=new ArrayList<>();
        IMessage header=null;
        while (true){
           final int data=ips.read();
            Log.d("BLUE","data:"+data);
            if(data==-1){
                throw new IOException("stream closed");
            }
            // 文件头: HEADER、类型、8 字节长度、扩展字段，以 "\n\r" 结尾；长度字节可为 10 或 13
            if(data=='\r'&&list.size()>10&&list.get(list.size()-1)=='\n'){
                // A size above 10 means the marker, the type and the 8 length bytes are present,
                // plus the '\n'. That '\n' is dropped here, and the '\r' was never added, so the
                // bytes end with the extend.
                list.remove(list.size()-1);
                byte[] bytes=new byte[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    bytes[i]=list.get(i).byteValue();
                }

                header = TypeUtils.parseHeader(bytes);
                if(header!=null){
                    Log.d("message", header.toString());
                    break;
                }else {
                    // An unknown type discards everything collected so far, and scanning resumes
                    // at the next HEADER byte.
                    list.clear();
                    continue;
                }
            }

            // Bytes that arrive before a HEADER byte are skipped.
            if(list.size()==0){
                if(data==IMessage.HEADER){
                    list.add(data);
                }

            }else {
                list.add(data);
            }
        }
      return header;
    }
    /*
    解析文件头，获取文件类型
     */
    public static IMessage parseHeader(byte[] headData){
        // Bytes 2 to 9 hold the length, and the rest is the extend. For example, the bytes 72, 1,
        // 0,0,0,0,0,0,0,5, 'a', 'b' give a ByteMessage of length 5 with extend "ab".
        IMessage message=null;
        if(headData.length<10)return null;
        byte type=headData[1];
        switch (type) {
            case IMessage.TYPE_BYTE:
                message = new ImageMessage();break;
            case IMessage.TYPE_String:
                message=new ByteMessage();break;
            // Any other type yields null, which makes readHeader resynchronise.
            default:return null;
        }
        message.setType(type);
        byte[] length=new byte[8];
        System.arraycopy(headData,2,length,0,8);
        long datalength=TypeUtils.bytesToLong(length);
        String extend = new String(headData, 10, headData.length - 10);
        message.setLength(datalength);
        message.setExtend(extend);
        return message;
    }
}
