package binder;

import app.parcel.ItemSnapshot;
import app.parcel.RecordSnapshot;

import errors.ServiceException;

/**
 * Sends one call to the remote side and returns its reply.
 */
public interface RemoteBinder {
    RecordSnapshot transact(ItemSnapshot request) throws ServiceException;
}
