package com.zalvivio.handlers;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvivio.helpers.OFDiskCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Response handler that stores each body received from the network in the disk cache, keyed by
 * the full request url that OFClient sets.
 */
public class OFAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * loopj 1.4.4 reaches a handler through a weak reference while its messages wait in the main
     * thread's queue, and callers keep no other reference: a garbage collection then would drop the
     * reply. Handlers are held here from their first message until their finish message is handled.
     */
    private static final Set<OFAsyncHttpResponseHandler> inFlight = Collections.synchronizedSet(new HashSet<OFAsyncHttpResponseHandler>());

    public String url;
    /** Set by OFClient when the body of the coming onSuccess was read from the disk cache. */
    public boolean fromCache;

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        if (!fromCache && response != null) {
            OFDiskCache.cache(null, 1).put(url, response);
        }
    }

    @Override
    protected void sendMessage(Message msg) {
        inFlight.add(this);
        super.sendMessage(msg);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == FINISH_MESSAGE) {
            inFlight.remove(this);
        }
    }
}
