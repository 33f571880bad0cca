package com.beldario.appid719.map_module;

import android.os.AsyncTask;

/**
 * Any Throwable from safeDoInBackground is stored rather than rethrown, and the result becomes
 * null. Check hasError before using the result.
 */
public abstract class GHAsyncTask<A, B, C> extends AsyncTask<A, B, C> {
    private Throwable error;

    @Override
    protected C doInBackground(A... objects) {
        try {
            return safeDoInBackground(objects);
        } catch (Throwable t) {
            this.error = t;
        }

        return null;
    }

    protected abstract C safeDoInBackground( A... params ) throws Exception;

    public boolean hasError() {
        return error != null;
    }

    public String getErrorMessage() {
        if (hasError())
            return error.getMessage();
        else
            return "No Error";
    }
}
