/*
 * Plain data for an event: two text fields and the mission it refers to.
 */
package com.zalvivio.models;

public class Event {
    public int id;
    public String desc;
    public String caption;
    public Mission mission;
}
