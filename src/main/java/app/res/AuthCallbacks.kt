package app.res

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.firebase_auth_api.zzny
import com.google.android.gms.internal.firebase_auth_api.zzoa
import com.google.android.gms.internal.firebase_auth_api.zzvv
import com.google.android.gms.internal.firebase_auth_api.zzwj
import com.google.android.gms.internal.firebase_auth_api.zzwq
import com.google.android.gms.internal.firebase_auth_api.zzxb
import com.google.firebase.auth.PhoneAuthCredential

/** The auth callbacks that the auth service calls on a client ([PhoneAuthCallbacksProxy]). */
interface PhoneAuthCallbacks : IInterface {
    @Throws(RemoteException::class) fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential)
    @Throws(RemoteException::class) fun onCodeSent(response: zzwq, details: zzwj)
    @Throws(RemoteException::class) fun onCodeRequested(response: zzwq)
    @Throws(RemoteException::class) fun onEnrollmentInfo(info: zzny)
    @Throws(RemoteException::class) fun onVerificationFailed(status: Status, phoneAuthCredential: PhoneAuthCredential)
    @Throws(RemoteException::class) fun onPhoneNumberInfo(info: zzxb)
    @Throws(RemoteException::class) fun onVerificationId(value: String)
    @Throws(RemoteException::class) fun onLinkRequired(info: zzoa)
    @Throws(RemoteException::class) fun onTokenResponse(response: zzvv)
    @Throws(RemoteException::class) fun onResult(status: Status)
    @Throws(RemoteException::class) fun onError(value: String)
    @Throws(RemoteException::class) fun onCaptchaToken(value: String)
    @Throws(RemoteException::class) fun onTimeout()
    @Throws(RemoteException::class) fun onResendSuccess()
    @Throws(RemoteException::class) fun onSessionExpired()
}

/**
 * The calling side of a binder interface: each call is a parcel that starts with the interface's
 * descriptor and goes one way to the remote binder under its transaction code.
 */
open class RemoteStubBase(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote

    protected fun obtainParcel(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    @Throws(RemoteException::class)
    protected fun callRemote(code: Int, data: Parcel) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

object ParcelHelper {
    /** Writes 0 for null, else 1 and the value, as the reading side expects. */
    @JvmStatic fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
