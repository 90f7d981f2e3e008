// Plain stand-in for the Facebook SDK's Response, not the real library.
package com.facebook;

public class Response {

    // Nothing goes over the network, so there is never an error.
    public Object getError() {
        return null;
    }
}
