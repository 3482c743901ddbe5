/*
 * Stand-in for the TakePhoto library's com.jph.takephoto.model.TResult (the library is not
 * served here). It tells takeSuccess that the cropped picture has been written to the file the
 * caller named; the app reads that file itself (TakePhotoDialog.getPath()), so it carries nothing.
 */
package com.jph.takephoto.model;

public class TResult {
}
