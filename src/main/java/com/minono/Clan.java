/*
 * Holds one clan's details as plain fields with getters and setters and does no parsing, checks or
 * computation. The four-argument constructor fills four display fields, and the sixteen-argument
 * one fills the sixteen fields it lists. The war ratio, losses and ties, the member list, the link
 * and the three JSON stats objects can only be filled through their setters. Every getter returns
 * what was last stored, and every setter overwrites it with no check, so null is accepted
 * anywhere.
 */
package com.minono;

import java.util.ArrayList;

import org.json.JSONObject;

public class Clan
{
    /**
     * Most values are Strings, so whatever text the caller supplies is kept exactly as given; only
     * the member count, level and war wins are boxed Integer, which stay null until set, and
     * unboxing a null one into an int throws NullPointerException.
     */
    private String clan_tag;
    private String clan_name;
    private String clan_img;
    private Integer clan_members;
    private String clan_country;
    private String clan_type;
    private String clan_war_frequency;
    private Integer clan_level;
    private String clan_avg_level;
    private String clan_trophies;
    private String clan_global_rank;
    private String clan_country_rank;
    private String clan_avg_donations;
    private Integer clan_war_wins;
    private String clan_war_win_streak_best;
    private String clan_war_win_streak_current;

    /**
     * No constructor fills these three; they stay null until their setters are called.
     */
    private String clan_war_wins_ratio;
    private String clan_war_losses;
    private String clan_war_ties;

    /**
     * Null until setMembers is called; the setter stores the caller's list reference, so the
     * caller and this object share one list.
     */
    private ArrayList<Member> members;
    private String clan_href;

    /**
     * Each stats object is held by reference, so changes the caller makes to the JSONObject after
     * setting it show through the matching getter.
     */
    private JSONObject stats_members;
    private JSONObject stats_trophies;
    private JSONObject stats_win_streak;

    /**
     * Leaves every field null, for callers that fill the object only through setters.
     */
    public Clan () { }

    /**
     * Fills only name, image, trophies and global rank; every other field, including the tag,
     * stays null.
     */
    public Clan (String clan_name, String clan_img, String clan_trophies, String clan_global_rank)
    {
        this.clan_name = clan_name;
        this.clan_img = clan_img;
        this.clan_trophies = clan_trophies;
        this.clan_global_rank = clan_global_rank;
    }

    /**
     * Many neighbouring parameters are Strings, so swapping two of them, for example country and
     * type, still compiles but stores each value in the other's field; the argument order must
     * match this list exactly.
     */
    public Clan (String clan_tag, String clan_name, String clan_img, Integer clan_members, String clan_country, String clan_type, String clan_war_frequency,
                 Integer clan_level, String clan_avg_level, String clan_trophies, String clan_global_rank,
                 String clan_country_rank, String clan_avg_donations, Integer clan_war_wins, String clan_war_win_streak_best, String clan_war_win_streak_current)
    {
        this.clan_tag = clan_tag;
        this.clan_name = clan_name;
        this.clan_img = clan_img;
        this.clan_members = clan_members;
        this.clan_country = clan_country;
        this.clan_type = clan_type;
        this.clan_war_frequency = clan_war_frequency;
        this.clan_level = clan_level;
        this.clan_avg_level = clan_avg_level;
        this.clan_trophies = clan_trophies;
        this.clan_global_rank = clan_global_rank;
        this.clan_country_rank = clan_country_rank;
        this.clan_avg_donations = clan_avg_donations;
        this.clan_war_wins = clan_war_wins;
        this.clan_war_win_streak_best = clan_war_win_streak_best;
        this.clan_war_win_streak_current = clan_war_win_streak_current;
    }

    /**
     * Accessors keep the field names with their underscores, so a field can be found from its
     * getter or setter name and the reverse.
     */
    public String getClan_tag() {
        return clan_tag;
    }

    public void setClan_tag(String clan_tag) {
        this.clan_tag = clan_tag;
    }

    public String getClan_name() {
        return clan_name;
    }

    public void setClan_name(String clan_name) {
        this.clan_name = clan_name;
    }

    public String getClan_img() {
        return clan_img;
    }

    public void setClan_img(String clan_img) {
        this.clan_img = clan_img;
    }

    public Integer getClan_members() {
        return clan_members;
    }

    /**
     * A null count is accepted and stored as is; nothing checks that it matches the size of the
     * member list.
     */
    public void setClan_members(Integer clan_members) {
        this.clan_members = clan_members;
    }

    public String getClan_country() {
        return clan_country;
    }

    public void setClan_country(String clan_country) {
        this.clan_country = clan_country;
    }

    public String getClan_type() {
        return clan_type;
    }

    public void setClan_type(String clan_type) {
        this.clan_type = clan_type;
    }

    public String getClan_war_frequency() {
        return clan_war_frequency;
    }

    public void setClan_war_frequency(String clan_war_frequency) {
        this.clan_war_frequency = clan_war_frequency;
    }

    public Integer getClan_level() {
        return clan_level;
    }

    public void setClan_level(Integer clan_level) {
        this.clan_level = clan_level;
    }

    public String getClan_avg_level() {
        return clan_avg_level;
    }

    public void setClan_avg_level(String clan_avg_level) {
        this.clan_avg_level = clan_avg_level;
    }

    public String getClan_trophies() {
        return clan_trophies;
    }

    public void setClan_trophies(String clan_trophies) {
        this.clan_trophies = clan_trophies;
    }

    public String getClan_global_rank() {
        return clan_global_rank;
    }

    public void setClan_global_rank(String clan_global_rank) {
        this.clan_global_rank = clan_global_rank;
    }

    public String getClan_country_rank() {
        return clan_country_rank;
    }

    public void setClan_country_rank(String clan_country_rank) {
        this.clan_country_rank = clan_country_rank;
    }

    public String getClan_avg_donations() {
        return clan_avg_donations;
    }

    public void setClan_avg_donations(String clan_avg_donations) {
        this.clan_avg_donations = clan_avg_donations;
    }

    public Integer getClan_war_wins() {
        return clan_war_wins;
    }

    public void setClan_war_wins(Integer clan_war_wins) {
        this.clan_war_wins = clan_war_wins;
    }

    public String getClan_war_win_streak_best() {
        return clan_war_win_streak_best;
    }

    public void setClan_war_win_streak_best(String clan_war_win_streak_best) {
        this.clan_war_win_streak_best = clan_war_win_streak_best;
    }

    public String getClan_war_win_streak_current() {
        return clan_war_win_streak_current;
    }

    public void setClan_war_win_streak_current(String clan_war_win_streak_current) {
        this.clan_war_win_streak_current = clan_war_win_streak_current;
    }

    public String getClan_war_wins_ratio() {
        return clan_war_wins_ratio;
    }

    public void setClan_war_wins_ratio(String clan_war_wins_ratio) {
        this.clan_war_wins_ratio = clan_war_wins_ratio;
    }

    public String getClan_war_losses() {
        return clan_war_losses;
    }

    public void setClan_war_losses(String clan_war_losses) {
        this.clan_war_losses = clan_war_losses;
    }

    public String getClan_war_ties() {
        return clan_war_ties;
    }

    public void setClan_war_ties(String clan_war_ties) {
        this.clan_war_ties = clan_war_ties;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this clan's members; it is null if no list was ever set.
     */
    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    /**
     * The link is stored as plain text and never parsed or checked here.
     */
    public String getClan_href() {
        return clan_href;
    }

    public void setClan_href(String clan_href) {
        this.clan_href = clan_href;
    }

    /**
     * Returns the stored JSONObject or null; reading a missing key from it is handled by the
     * JSONObject methods the caller uses, not by this class.
     */
    public JSONObject getStats_members() {
        return stats_members;
    }

    public void setStats_members(JSONObject stats_members) {
        this.stats_members = stats_members;
    }

    public JSONObject getStats_trophies() {
        return stats_trophies;
    }

    public void setStats_trophies(JSONObject stats_trophies) {
        this.stats_trophies = stats_trophies;
    }

    public JSONObject getStats_win_streak() {
        return stats_win_streak;
    }

    public void setStats_win_streak(JSONObject stats_win_streak) {
        this.stats_win_streak = stats_win_streak;
    }
}
