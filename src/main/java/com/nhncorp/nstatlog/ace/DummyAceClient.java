/*
 * Stands in for AceClient without a Context or thread pool: every logging call ends in request,
 * which here only logs a warning and sends nothing.
 */
package com.nhncorp.nstatlog.ace;

import android.content.Context;
import android.util.Log;

import com.nhncorp.nstatlog.ClientInfo;

public class DummyAceClient extends AceClient {
    private static final String TAG = "DummyAceClient";

    /**
     * dummy aceClient
     */
    public DummyAceClient() {
        // Null context and executor work only because setComponentsFromContext does nothing and
        // request never uses the executor.
        super(null, "", new ClientInfo(), null);
    }

    @Override
    public void request(AceFields params) {
        Log.w(TAG, "dummy aceClient");
    }

    @Override
    protected String buildUserAgent(ClientInfo clientInfo) {
        return "";
    }

    /**
     * Left empty so the null context is never touched; the cookie, connectivity and repository
     * fields stay null.
     */
    @Override
    protected void setComponentsFromContext(Context context) {
    }

}
