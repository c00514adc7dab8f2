/*
 * Carries the outcome of an authentication as an immutable value that can be passed between
 * Android components as a Parcelable. The factories build three shapes: success with only a token,
 * failure with only an error, and the shared EMPTY value with status NONE and every field null.
 * The Parcel constructor and writeToParcel must stay in step, because the fields are read back in
 * exactly the order they are written.
 */
package aera.common;

import android.os.Parcel;
import android.os.Parcelable;

import aera.auth.SdkError;

public class AuthResult implements Parcelable {

    public enum Status {
        OK,
        FAILURE,
        NONE
    }

    /**
     * One shared instance; empty() returns it rather than creating a new object.
     */
    public static AuthResult EMPTY = new AuthResult(null, null, null, Status.NONE, null);

    public final SdkError error;

    public final String token;

    public final String publicKey;

    public final String payload;

    public final Status status;

    public String getPayload() {
        return payload;
    }

    public static AuthResult failure(SdkError error) {
        return new AuthResult(null, null, null, Status.FAILURE, error);
    }

    public static AuthResult empty() {
        return EMPTY;
    }

    public static AuthResult success(String token) {
        return new AuthResult(token, null, null, Status.OK, null);
    }

    public AuthResult(String token,
                      String publicKey,
                      String payload,
                      Status status,
                      SdkError error) {
        this.token = token;
        this.publicKey = publicKey;
        this.payload = payload;
        this.status = status;
        this.error = error;
    }


    public AuthResult(Parcel in) {
        this.token = in.readString();
        this.publicKey = in.readString();
        this.payload = in.readString();
        // The status is sent as its enum name and valueOf turns it back into the constant; a name
        // that matches no constant throws IllegalArgumentException.
        this.status = Status.valueOf(in.readString());
        this.error = in.readParcelable(SdkError.class.getClassLoader());
    }

    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel source) {
            return new AuthResult(source);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };

    public String getToken() {
        return token;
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
        dest.writeString(this.token);
        dest.writeString(this.publicKey);
        dest.writeString(this.payload);
        // status.name() needs a non-null status. Each factory and EMPTY supply one, but the public
        // constructor accepts whatever it is given.
        dest.writeString(this.status.name());
        // writeParcelable records a null marker when error is null, so the readParcelable call in
        // the Parcel constructor returns null for success and empty results.
        dest.writeParcelable(this.error, 0);
    }
}
