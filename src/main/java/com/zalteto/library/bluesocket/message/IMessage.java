/*
 * Contract for messages framed by a marker byte, a type byte, a length and an extend string, which
 * can be written to and parsed from streams and passed inside Parcels.
 */
package com.zalteto.library.bluesocket.message;

import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IMessage<T> extends Parcelable {
    //文件头
    byte HEADER=72;
    //文本类型
    byte TYPE_String = 1;
    //图片类型
    byte TYPE_BYTE = 2;
    //类型
    byte getType();

    void setType(byte type);
    //获取内容长度
    long getLength();
    //设置内容长度
    void setLength(long mLength);
   //获取内容
    T getContent();
    //设置扩展字段
    void setExtend(String extend);
    //设置内容
    void setContent(T content,String extend);
    //解析获取的内容
    void parseContent(InputStream input)throws IOException;

    void writeContent(OutputStream os) throws IOException;

    byte[] creatHeader();

}
