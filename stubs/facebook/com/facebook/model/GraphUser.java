// Plain stand-in for the Facebook SDK's GraphUser, not the real library.
package com.facebook.model;

public class GraphUser {

    private final String id;

    public GraphUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
