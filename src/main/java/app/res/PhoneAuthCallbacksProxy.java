/*
 * Client-side binder proxy for the Firebase Auth callbacks interface. Each callback takes a parcel
 * from obtainParcel, writes its arguments into it and sends it through callRemote with a fixed
 * per-method transaction code. Parcelable arguments go through ParcelHelper.writeParcelable and
 * strings through Parcel.writeString, in parameter order. The receiving side must therefore read
 * them in that same order and match the codes exactly. Methods without arguments send the parcel
 * with nothing written by the method itself. A RemoteException from the binder call propagates to
 * the caller.
 */
package app.res;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzny;
import com.google.android.gms.internal.firebase_auth_api.zzoa;
import com.google.android.gms.internal.firebase_auth_api.zzvv;
import com.google.android.gms.internal.firebase_auth_api.zzwj;
import com.google.android.gms.internal.firebase_auth_api.zzwq;
import com.google.android.gms.internal.firebase_auth_api.zzxb;
import com.google.firebase.auth.PhoneAuthCredential;

public final class PhoneAuthCallbacksProxy extends RemoteStubBase implements PhoneAuthCallbacks {
    public PhoneAuthCallbacksProxy(IBinder binder) {
        // The descriptor names the remote interface and must match the one the receiving
        // implementation expects.
        super(binder, "com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }

    @Override
    public final void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, phoneAuthCredential);
        // Codes are fixed wire values; changing one routes the call to a different remote handler.
        callRemote(10, parcel);
    }

    @Override
    public final void onCodeSent(zzwq response, zzwj details) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, response);
        ParcelHelper.writeParcelable(parcel, details);
        callRemote(2, parcel);
    }

    @Override
    public final void onCodeRequested(zzwq response) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, response);
        callRemote(1, parcel);
    }

    @Override
    public final void onEnrollmentInfo(zzny info) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, info);
        callRemote(14, parcel);
    }

    @Override
    public final void onVerificationFailed(Status status, PhoneAuthCredential phoneAuthCredential) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, status);
        ParcelHelper.writeParcelable(parcel, phoneAuthCredential);
        callRemote(12, parcel);
    }

    @Override
    public final void onPhoneNumberInfo(zzxb info) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, info);
        callRemote(4, parcel);
    }

    @Override
    public final void onVerificationId(String value) throws RemoteException {
        Parcel parcel = obtainParcel();
        // Strings are written directly rather than as parcelables; a null value is written as a
        // null string.
        parcel.writeString(value);
        callRemote(8, parcel);
    }

    @Override
    public final void onLinkRequired(zzoa info) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, info);
        callRemote(15, parcel);
    }

    @Override
    public final void onTokenResponse(zzvv response) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, response);
        callRemote(3, parcel);
    }

    @Override
    public final void onResult(Status status) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, status);
        callRemote(5, parcel);
    }

    @Override
    public final void onError(String value) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(value);
        callRemote(11, parcel);
    }

    @Override
    public final void onCaptchaToken(String value) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(value);
        callRemote(9, parcel);
    }

    @Override
    public final void onTimeout() throws RemoteException {
        // The code alone tells the remote side which event occurred.
        callRemote(6, obtainParcel());
    }

    @Override
    public final void onResendSuccess() throws RemoteException {
        callRemote(7, obtainParcel());
    }

    @Override
    public final void onSessionExpired() throws RemoteException {
        callRemote(13, obtainParcel());
    }
}
