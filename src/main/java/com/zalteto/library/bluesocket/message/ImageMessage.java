package com.zalteto.library.bluesocket.message;

/**
 * A message whose content is an image's bytes: a ByteMessage of type TYPE_BYTE.
 */
public class ImageMessage extends ByteMessage {

    public ImageMessage() {
        setType(TYPE_BYTE);
    }
}
