package q6;

import android.net.Uri;
import android.os.Bundle;

import app.util.ContextHolder;

import binder.BinderProxy;

import errors.ServiceException;

import java.util.ArrayList;

/**
 * Reaches the remote side through the content provider at a Uri. stateFlag tells whether the last
 * call reached the provider.
 */
public final class ProviderClient {
    public static volatile boolean stateFlag;

    public final Uri uri;

    public ProviderClient(Uri uri) {
        this.uri = uri;
    }

    /** Hands the provider the names of collected objects to release. */
    public final void recycle(ArrayList<String> names) throws ServiceException {
        Bundle extras = new Bundle();
        extras.putStringArrayList("names", names);
        try {
            ContextHolder.getContext().getContentResolver().call(uri, "recycle", null, extras);
            stateFlag = true;
        } catch (RuntimeException e) {
            stateFlag = false;
            throw new ServiceException(BinderProxy.TRANSACT_FAILED, e);
        }
    }
}
