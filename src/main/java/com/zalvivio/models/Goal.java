/*
 * Goal progress; feats_count_uniq is compared with a quest's quota to decide completion.
 */
package com.zalvivio.models;

public class Goal {
    public int id;
    public int feats_count_uniq;
}
