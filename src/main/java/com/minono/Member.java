/*
 * Holds one clan member's stats as GetClan reads them from a row of the members table, with a
 * getter and setter per field.
 */
package com.minono;

public class Member {
	
	private String member_name;
	private String member_role;
	/**
	 * Numeric fields use wrapper types, so each one stays null until it is set.
	 */
	private Integer member_level;
	private String member_league_img;
	private String member_league;
	private Integer member_trophies;
	private Integer member_rank;
	/**
	 * The only float field; GetClan fills it with Float.parseFloat from cell 7 of a member row.
	 */
	private Float member_troop_ratio;
	private Integer member_troop_donated;
	private Integer member_troop_received;
	
	/**
	 * Leaves every field null so a row can be filled one setter at a time, as GetClan does.
	 */
	public Member(){
		
	}
	
	/**
	 * Assigns each argument to the field of the same name without checks, so null arguments are
	 * stored as null.
	 */
	public Member(String member_name, String member_role, Integer member_level, String member_league_img, String member_league, Integer member_trophies, Integer member_rank, Float member_troop_ratio, Integer member_troop_donated, Integer member_troop_received){
		this.member_name = member_name;
		this.member_role = member_role;
		this.member_level = member_level;
		this.member_league_img = member_league_img;
		this.member_league = member_league;
		this.member_trophies = member_trophies;
		this.member_rank = member_rank;
		this.member_troop_ratio = member_troop_ratio;
		this.member_troop_donated = member_troop_donated;
		this.member_troop_received = member_troop_received;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_role() {
		return member_role;
	}

	public void setMember_role(String member_role) {
		this.member_role = member_role;
	}

	public Integer getMember_level() {
		return member_level;
	}

	public void setMember_level(Integer member_level) {
		this.member_level = member_level;
	}

	/**
	 * The league image path is kept apart from the league text in member_league, both taken from
	 * the same table cell.
	 */
	public String getMember_league_img() {
		return member_league_img;
	}

	public void setMember_league_img(String member_league_img) {
		this.member_league_img = member_league_img;
	}

	public String getMember_league() {
		return member_league;
	}

	public void setMember_league(String member_league) {
		this.member_league = member_league;
	}

	public Integer getMember_trophies() {
		return member_trophies;
	}

	public void setMember_trophies(Integer member_trophies) {
		this.member_trophies = member_trophies;
	}

	public Integer getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(Integer member_rank) {
		this.member_rank = member_rank;
	}

	public Float getMember_troop_ratio() {
		return member_troop_ratio;
	}

	public void setMember_troop_ratio(Float member_troop_ratio) {
		this.member_troop_ratio = member_troop_ratio;
	}

	public Integer getMember_troop_donated() {
		return member_troop_donated;
	}

	public void setMember_troop_donated(Integer member_troop_donated) {
		this.member_troop_donated = member_troop_donated;
	}

	public Integer getMember_troop_received() {
		return member_troop_received;
	}

	public void setMember_troop_received(Integer member_troop_received) {
		this.member_troop_received = member_troop_received;
	}

}
