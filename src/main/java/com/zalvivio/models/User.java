/*
 * User profile data with counts, settings, feats and stats, plus helpers that format gender,
 * location and a shortened name for display. toString returns the user as JSON through a default
 * Gson.
 */
package com.zalvivio.models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class User {
    public int id;
    public String username;
    public String authentication_token;
    public String avatar_image;
	public Country country;
    public String city;
    public String blurb;
    public String gender;
    public String email;
    public String name;
    public int followers_count;
    public int total_likes_count;
    public int feats_count;
    public Setting settings;
    public boolean followed;

    public ArrayList<Feat> feats;
    public Stats stats;

    public class Stats{
        public int quest_nums;
    }

    /**
     * Only the exact lowercase codes m and f map to Male and Female; null or any other value gives
     * Something else.
     */
    public String getFullStringGender() {
        if(this.gender != null && this.gender.equals("m")) {
            return "Male";
        } else if(this.gender != null && this.gender.equals("f")) {
            return "Female";
        } else {
            return "Something else";
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    /**
     * Joins city and country name, for example "Lyon, France". Empty strings count as missing, and
     * null is returned when both are missing.
     */
    public String getLocale(){
        // Return string composed of city, country
        if(this.city != null && !this.city.isEmpty()) {
            if (this.country != null && this.country.printable_name != null && !this.country.printable_name.isEmpty()) {
                return this.city + ", " + this.country.printable_name;
            } else {
                return this.city;
            }
        } else if (this.country != null && this.country.printable_name != null && !this.country.printable_name.isEmpty()){
            return this.country.printable_name;
        }
        else {
            return null;
        }
    }

    /**
     * With an iso3 code, the name is cut to 9 characters before the code is appended, so
     * "adventurer42" with FRA gives "adventure..., FRA". Without a code the limit is 16, and a
     * 20-character name keeps its first 16 characters followed by "...". username must be
     * non-null.
     */
    public String getUsernameWithCountry(){
        String ret;
        if(this.country != null && this.country.iso3 != null && !this.country.iso3.isEmpty()){
            //cut off if the name is too long!
            ret = this.username.substring(0, Math.min(this.username.length(), 9));
            if(this.username.length() > 9){
                if(ret != null){
                    ret += "...";
                }
            }
            ret += ", " + this.country.iso3;
        }else{
            ret = this.username.substring(0, Math.min(this.username.length(), 16));
            if(this.username.length() > 16){
                if(ret != null){
                    ret = ret.concat("...");
                }
            }
        }
        return ret;
    }
}
