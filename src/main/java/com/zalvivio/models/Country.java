/*
 * Country data: an id, two name forms and the iso3 code shown after usernames.
 */
package com.zalvivio.models;

public class Country {
    public int id;
    public String name;
    public String printable_name;
    public String iso3;
}
