package com.example.administrator.bluetest.fvblue.bluemanager.utils;

public class BleCmdProtocol {

    /**
     * 截取字节数组: count bytes of src from begin.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }
}
