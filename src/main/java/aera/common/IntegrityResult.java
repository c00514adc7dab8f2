package aera.common;

import android.os.Parcel;
import android.os.Parcelable;

import aera.auth.SdkError;

/**
 * The outcome of a signing screen: the signature (Base64) or the error.
 */
public class IntegrityResult implements Parcelable {

    public final String signature;
    public final SdkError error;

    public static IntegrityResult success(String signature) {
        return new IntegrityResult(signature, null);
    }

    public static IntegrityResult failure(SdkError error) {
        return new IntegrityResult(null, error);
    }

    public static IntegrityResult empty() {
        return new IntegrityResult(null, null);
    }

    public IntegrityResult(String signature, SdkError error) {
        this.signature = signature;
        this.error = error;
    }

    public IntegrityResult(Parcel in) {
        this.signature = in.readString();
        this.error = in.readParcelable(SdkError.class.getClassLoader());
    }

    public String getSignature() {
        return signature;
    }

    public SdkError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signature);
        dest.writeParcelable(error, flags);
    }

    public static final Creator<IntegrityResult> CREATOR = new Creator<IntegrityResult>() {
        @Override
        public IntegrityResult createFromParcel(Parcel source) {
            return new IntegrityResult(source);
        }

        @Override
        public IntegrityResult[] newArray(int size) {
            return new IntegrityResult[size];
        }
    };
}
