package binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.parcel.ItemSnapshot;
import app.parcel.RecordSnapshot;

import errors.ServiceException;

import java.util.List;

/**
 * Sends calls through an IBinder: the request is parcelled as the first call transaction and the
 * reply read back as a RecordSnapshot. A flagged (one-way) request gets an empty reply.
 */
public final class BinderProxy implements RemoteBinder {
    /** Code of a call that did not reach the remote side. */
    public static final int TRANSACT_FAILED = 2;

    /** Code of the one-way call that hands the remote side the names of collected objects to release. */
    public static final int RECYCLE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;

    public final IBinder binder;

    public BinderProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final RecordSnapshot transact(ItemSnapshot request) throws ServiceException {
        Parcel data = Parcel.obtain();
        Parcel reply = request.flagged ? null : Parcel.obtain();
        try {
            request.writeToParcel(data, 0);
            if (!binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, request.flagged ? IBinder.FLAG_ONEWAY : 0)) {
                throw new ServiceException(TRANSACT_FAILED, "The remote side did not take the call");
            }
            if (reply == null) {
                return new RecordSnapshot();
            }
            reply.setDataPosition(0);
            return RecordSnapshot.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new ServiceException(TRANSACT_FAILED, e);
        } finally {
            data.recycle();
            if (reply != null) {
                reply.recycle();
            }
        }
    }

    public final void recycle(List<String> names) throws ServiceException {
        Parcel data = Parcel.obtain();
        try {
            data.writeStringList(names);
            if (!binder.transact(RECYCLE_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)) {
                throw new ServiceException(TRANSACT_FAILED, "The remote side did not take the call");
            }
        } catch (RemoteException e) {
            throw new ServiceException(TRANSACT_FAILED, e);
        } finally {
            data.recycle();
        }
    }
}
