/*
 * Binder interface that delivers a Status as either a result or an error.
 */
package app.res;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public interface IStatusCallback extends IInterface {

	void onResult(Status status) throws RemoteException;
	
	void onError(Status status) throws RemoteException;

}
