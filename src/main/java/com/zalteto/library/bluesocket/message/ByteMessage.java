/*
 * Carries one framed message as raw bytes. setContent records the payload, its length and an
 * extend string. writeContent emits the header from creatHeader, a '\n' '\r' separator and then
 * the payload. parseContent reads back exactly getLength() bytes after TypeUtils.readHeader has
 * built this object from a received header. The same fields also pass through Parcels in one fixed
 * order.
 */
package com.zalteto.library.bluesocket.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalteto.library.bluesocket.utils.TypeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ByteMessage implements IMessage<byte[]> {
    private String mContent;
    private byte[] contentByte;
    private String mExtend;
    private long mLength;
    /**
     * Defaults to TYPE_String, the type that TypeUtils.parseHeader maps back to ByteMessage.
     */
    private byte mType=TYPE_String;

    public ByteMessage() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other scrambles every field after the change.
     */
    protected ByteMessage(Parcel in) {
        mContent=in.readString();
        contentByte=in.createByteArray();
        mExtend=in.readString();
        mLength = in.readLong();
        mType = in.readByte();
    }

    public static final Parcelable.Creator<ByteMessage> CREATOR = new Parcelable.Creator<ByteMessage>() {
        @Override
        public ByteMessage createFromParcel(Parcel in) {
            return new ByteMessage(in);
        }

        @Override
        public ByteMessage[] newArray(int size) {
            return new ByteMessage[size];
        }
    };

    @Override
    public byte getType() {
        return mType;
    }

    @Override
    public void setType(byte mType) {
        this.mType = mType;
    }

    @Override
    public long getLength() {
        return mLength;
    }

    @Override
    public void setLength(long mLength) {
        this.mLength = mLength;
    }

    @Override
    public byte[] getContent() {
        return contentByte;
    }

    @Override
    public void setExtend(String mExtend) {
        this.mExtend = mExtend;
    }

    @Override
    public void setContent(byte[] content, String extend) {
        this.contentByte = content;
        // The payload must be non-null because its length is read here, and this length is what
        // the header advertises to the reader.
        this.mLength=this.contentByte.length;
        // A null or empty extend becomes an empty string, so creatHeader can call getBytes on it.
        if(TextUtils.isEmpty(extend)){
           this.mExtend="";
        }else
        this.mExtend = extend;
    }

    @Override
    public void parseContent(InputStream is) throws IOException {
        // The length comes from a received header, so it is range-checked before being cast to
        // int. A length of 0 skips the loop and leaves an empty array.
        if (mLength < 0 || mLength > Integer.MAX_VALUE) {
            throw new IOException("Invalid content length: " + mLength);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads in chunks of at most 8192 bytes and never asks for more than what remains, so
        // bytes of the next message stay in the stream. For example, 20000 bytes take reads of
        // 8192, 8192 and 3616 when each read fills its request.
        byte[] buffer = new byte[(int) Math.min(mLength, 8192)];
        long remaining = mLength;
        while (remaining > 0) {
            int count = is.read(buffer, 0, (int) Math.min(remaining, buffer.length));
            if (count < 0) {
                throw new IOException("stream closed, " + remaining + " content bytes missing");
            }
            bos.write(buffer, 0, count);
            remaining -= count;
        }
        contentByte=bos.toByteArray();
        // Decodes with the platform default charset.
        mContent=new String(contentByte);
    }



    @Override
    public void writeContent(OutputStream os) throws IOException {
        byte[] header=creatHeader();
        os.write(header);
        // These two bytes are the terminator TypeUtils.readHeader scans for. The payload follows
        // unescaped, and the header's length tells the reader where it ends.
        os.write('\n');
        os.write('\r');
        os.write(contentByte);
    }

    @Override
    public byte[] creatHeader() {
        // Needs mExtend set, by setContent or setExtend. The layout is HEADER, type, an 8-byte
        // big-endian length, then the extend bytes. For example, length 5 and extend "ab" give 12
        // bytes: 72, 1, 0,0,0,0,0,0,0,5, 'a', 'b'.
        byte[] extendBytes=mExtend.getBytes();
        byte[] lenghtBytes=TypeUtils.longToBytes(this.getLength());
         byte[]headerByte=new byte[lenghtBytes.length+extendBytes.length+2];
        headerByte[0]=HEADER;
        headerByte[1]=getType();
        System.arraycopy(lenghtBytes,0,headerByte,2,lenghtBytes.length);
        System.arraycopy(extendBytes,0,headerByte,2+lenghtBytes.length,extendBytes.length);
        return headerByte;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContent);
        dest.writeByteArray(contentByte);
        dest.writeString(mExtend);
        dest.writeLong(mLength);
        dest.writeByte(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StringMessage{" +
                "mContent='" + mContent + '\'' +
                ", contentByte=" + Arrays.toString(contentByte) +
                ", mExtend='" + mExtend + '\'' +
                ", mLength=" + mLength +
                ", mType=" + mType +
                '}';
    }
}
