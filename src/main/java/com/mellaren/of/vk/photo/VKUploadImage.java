package com.mellaren.of.vk.photo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bitmap to attach to a VK post, with the encoding to upload it in. Parcelable so the share
 * dialog can keep it across re-creation.
 */
public class VKUploadImage implements Parcelable {
    public Bitmap mImageData;
    private VKImageParameters mParameters;

    public VKUploadImage(Bitmap data, VKImageParameters params) {
        mImageData = data;
        mParameters = params;
    }

    private VKUploadImage(Parcel in) {
        mImageData = in.readParcelable(Bitmap.class.getClassLoader());
        mParameters = new VKImageParameters(in.readInt(), in.readFloat());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mImageData, flags);
        dest.writeInt(mParameters.mImageType);
        dest.writeFloat(mParameters.mJpegQuality);
    }

    public static final Creator<VKUploadImage> CREATOR = new Creator<VKUploadImage>() {
        @Override
        public VKUploadImage createFromParcel(Parcel in) {
            return new VKUploadImage(in);
        }

        @Override
        public VKUploadImage[] newArray(int size) {
            return new VKUploadImage[size];
        }
    };
}
