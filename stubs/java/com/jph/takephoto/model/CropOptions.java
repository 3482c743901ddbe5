/*
 * Stand-in for the TakePhoto library's com.jph.takephoto.model.CropOptions (the library is not
 * served here). Only what the app's TakePhotoDialog uses: the builder of the crop's aspect ratio
 * and the own-crop flag.
 */
package com.jph.takephoto.model;

public class CropOptions {

    private int aspectX;
    private int aspectY;
    /**
     * The library would crop in a screen of its own when true. This stand-in has no crop screen:
     * every crop goes to the system's crop activity, so it is kept but not read.
     */
    private boolean withOwnCrop;

    private CropOptions() {
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
