// Plain stand-in for the Facebook SDK's SessionState, not the real library.
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED
}
