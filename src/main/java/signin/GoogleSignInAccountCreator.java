package signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String id = null;
        String idToken = null;
        String email = null;
        String displayName = null;
        Uri photoUrl = null;
        String serverAuthCode = null;
        String obfuscatedIdentifier = null;
        ArrayList grantedScopes = null;
        String givenName = null;
        String familyName = null;
        int versionCode = 0;
        long expirationTimeSecs = 0L;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch ((char) header) {
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case '\f':
                    familyName = SafeParcelReader.createString(parcel, header);
                    break;
                case '\u000b':
                    givenName = SafeParcelReader.createString(parcel, header);
                    break;
                case '\n':
                    grantedScopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
                    break;
                case '\t':
                    obfuscatedIdentifier = SafeParcelReader.createString(parcel, header);
                    break;
                case '\b':
                    expirationTimeSecs = SafeParcelReader.readLong(parcel, header);
                    break;
                case '\u0007':
                    serverAuthCode = SafeParcelReader.createString(parcel, header);
                    break;
                case '\u0006':
                    photoUrl = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    break;
                case '\u0005':
                    displayName = SafeParcelReader.createString(parcel, header);
                    break;
                case '\u0004':
                    email = SafeParcelReader.createString(parcel, header);
                    break;
                case '\u0003':
                    idToken = SafeParcelReader.createString(parcel, header);
                    break;
                case '\u0002':
                    id = SafeParcelReader.createString(parcel, header);
                    break;
                case '\u0001':
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GoogleSignInAccount(versionCode, id, idToken, email, displayName, photoUrl, serverAuthCode,
                expirationTimeSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleSignInAccount[size];
    }
}
