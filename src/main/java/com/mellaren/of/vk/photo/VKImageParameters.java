package com.mellaren.of.vk.photo;

/**
 * The encoding of an image to upload to VK: PNG, or JPEG with a quality from 0 to 1.
 */
public class VKImageParameters {
    static final int TYPE_PNG = 0;
    static final int TYPE_JPG = 1;

    int mImageType;
    float mJpegQuality;

    VKImageParameters(int imageType, float jpegQuality) {
        mImageType = imageType;
        mJpegQuality = jpegQuality;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters(TYPE_PNG, 1f);
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters(TYPE_JPG, quality);
    }
}
