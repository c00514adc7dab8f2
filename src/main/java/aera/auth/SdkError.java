/*
 * Immutable error value carrying an ErrorCode plus reason, suggestion and technical-reason texts,
 * which can travel inside an Intent or Bundle as a Parcelable. writeToParcel stores the code by
 * enum name and then the three strings, and the private Parcel constructor reads them back in that
 * exact order, so the two must change together.
 */
package aera.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class SdkError implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SdkError createFromParcel(Parcel source) {
            return new SdkError(source);
        }

        @Override
        public SdkError[] newArray(int size) {
            return new SdkError[size];
        }
    };

    public final ErrorCode code;
    public final String reason;
    public final String suggestion;
    public final String technicalReason;

    /**
     * Texts not supplied default to empty strings rather than null.
     */
    public SdkError(ErrorCode code, String reason) {
        this.code = code;
        this.reason = reason;
        this.suggestion = "";
        this.technicalReason = "";
    }

    public SdkError(ErrorCode code, String reason, String suggestion) {
        this.code = code;
        this.reason = reason;
        this.suggestion = suggestion;
        this.technicalReason = "";
    }

    public SdkError(ErrorCode code, String reason, String suggestion, String technicalReason) {
        this.code = code;
        this.reason = reason;
        this.suggestion = suggestion;
        this.technicalReason = technicalReason;
    }

    private SdkError(Parcel source) {
        // valueOf throws IllegalArgumentException for a name the enum lacks, so renaming an
        // ErrorCode constant breaks reading parcels written under the old name.
        this.code = ErrorCode.valueOf(source.readString());
        this.reason = source.readString();
        this.suggestion = source.readString();
        this.technicalReason = source.readString();
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getTechnicalReason() {
        return technicalReason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the constant's name, not its numeric code; a null code makes this throw
        // NullPointerException.
        dest.writeString(this.code.name());
        dest.writeString(this.reason);
        dest.writeString(this.suggestion);
        dest.writeString(this.technicalReason);
    }

    @Override
    public String toString() {
        return "AeraError{" +
                "code=" + code +
                ", reason='" + reason + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", technicalReason='" + technicalReason + '\'' +
                '}';
    }
}
