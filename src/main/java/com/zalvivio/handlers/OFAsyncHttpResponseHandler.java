package com.zalvivio.handlers;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvivio.helpers.OFDiskCache;

/**
 * Response handler that stores each body received from the network in the disk cache, keyed by
 * the full request url that OFClient sets.
 */
public class OFAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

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
}
