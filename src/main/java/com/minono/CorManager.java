/*
 * Fetches pages from one site and turns their HTML into Clan and Member objects. Each public fetch
 * first calls getToken, which loads the site root and reads the value of the first input whose
 * name contains "_token"; an empty value makes the fetch return null without another request.
 * Otherwise the fetch opens a new connection, stores it in the shared static urlConnection, reads
 * the whole reply as UTF-8 and hands it to Jsoup, picking fields by CSS selector and table cell
 * index. The search sends a form POST carrying the token, while the clan page and the three
 * ladders are plain GETs.
 */
package com.minono;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scrapes clan search results, clan pages and ladders from their HTML. Every selector and cell
 * index below depends on the page layout. Each public method returns null when no token could be
 * read, and each list method also when its page could not be read.
 */
public class CorManager {

	/**
	 * Each fetch overwrites this with the connection it opens and then reads from it, so it holds
	 * the connection of the latest fetch; getToken receives it as an argument but opens its own
	 * connection.
	 */
	private static HttpsURLConnection urlConnection;
	// The site root comes from the "minono.root" system property when it is set.
	private static String URL_ROOT = System.getProperty("minono.root", "https://www.minono.com/");
	/**
	 * These URLs are concatenated once when the class loads, so a later change to URL_ROOT or to
	 * the system property does not reach them.
	 */
	private static String URL_ADVANCED_SEARCH = URL_ROOT + "advancedSearch/";
	private static String URL_LADDER = URL_ROOT + "ladder/clans/global";
	private static String URL_LADDER_WAR_WINS = URL_ROOT + "ladder/warWins/global";
	private static String URL_LADDER_WIN_STREAK = URL_ROOT + "ladder/winStreak/global";

	/**
	 * Opens a fresh connection to the site root and returns the value attribute of the first
	 * matching input. An IOException while reading is printed and leaves the result as "", which
	 * every caller treats as no token.
	 */
	public static String getToken(HttpsURLConnection conn) throws IOException {
		URL url = new URL(URL_ROOT);
		String content = "";
		HttpsURLConnection tokenConnection = (HttpsURLConnection) url.openConnection();
		try {
			InputStream in = new BufferedInputStream(tokenConnection.getInputStream());
			String outputhtml = readStream(in);
			content = Jsoup.parse(outputhtml).select("input[name*=_token]").first().attr("value");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return content;
	}

	/**
	 * Searches clans by name and returns one Clan per row of the #resultList table, in page order;
	 * a table with no rows gives an empty list. The other form fields carry fixed values: empty
	 * location_id and war_frequency, min_clan_level 1, min_players 1 and max_players 50.
	 */
	@SuppressWarnings("unused")
	public static ArrayList<Clan> PostSearch(String clan_name) throws IOException {
		ArrayList<Clan> clans = new ArrayList<Clan>();
		String csrf_token = getToken(urlConnection);
		if (!csrf_token.equals("")) {
			URL url = new URL(URL_ADVANCED_SEARCH);
			urlConnection = (HttpsURLConnection) url.openConnection();
			try {
				// LinkedHashMap keeps insertion order, so the body lists the fields in exactly
				// this order with _token first.
				Map<String, Object> params = new LinkedHashMap<>();
				
				// Make LinkedMap to Params using Strongly Typed
				params.put("_token", csrf_token);
				params.put("clan_name", clan_name);
				params.put("location_id", "");
				params.put("war_frequency", "");
				params.put("min_clan_level", "1");
				params.put("min_players", "1");
				params.put("max_players", "50");

				// Builds a form-encoded body: each key and value is URL-encoded as UTF-8 and pairs
				// are joined by '&', with none before the first. For clan_name "Red Fox" the pair
				// is clan_name=Red+Fox, and an empty value gives a pair such as location_id=.
				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, Object> param : params.entrySet()) {
					if (postData.length() != 0)
						postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				// Content-Length is the byte count of the UTF-8 body, not its character count, so
				// it still matches what is written when the name has non-ASCII letters.
				byte[] postDataBytes = postData.toString().getBytes("UTF-8");
				
				// We can call Post Request now
				urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
				// Request properties and the method must be set before the output stream is
				// requested, since that opens the connection; getInputStream then reads the reply.
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.getOutputStream().write(postData.toString().getBytes("UTF-8"));
				urlConnection.getOutputStream().close();
				// Reads the reply one char at a time until read returns -1, decoding as UTF-8
				// whatever charset the server declares.
				Reader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (int c; (c = in.read()) >= 0;)
					sb.append((char) c);
				String response = sb.toString();
				Document doc = Jsoup.parse(response);
				Elements rows = doc.select("#resultList tbody tr");
				// Cells 1, 2, 4, 6 and 7 are read, so every row needs at least eight cells. Cell 2
				// gives both the name, as text, and the link, from its data-href attribute; the
				// image comes from the orig attribute of the img in cell 1.
				for (Element row : rows) {
					// Create a Clan Object
					Clan clan = new Clan();
					clan.setClan_img(row.getElementsByTag("td").get(1).getElementsByTag("img").attr("orig"));
					clan.setClan_name(row.getElementsByTag("td").get(2).text());
					clan.setClan_tag(row.getElementsByTag("td").get(4).text());
					clan.setClan_global_rank(row.getElementsByTag("td").get(6).text());
					clan.setClan_trophies(row.getElementsByTag("td").get(7).text());
					clan.setClan_href(row.getElementsByTag("td").get(2).attr("data-href"));
					clans.add(clan);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				// Rows already added are dropped: a failed request or read returns null, not a
				// partial list.
				clans = null;
			}
		} else {
			clans = null;
		}
		return clans;
	}

	/**
	 * Loads the clan page at the given URL and fills one Clan field by field. An IOException while
	 * reading is printed and the clan is still returned with whatever was set before it, so this
	 * method returns null only when no token was read.
	 */
	@SuppressWarnings("unused")
	public static Clan GetClan(String urlClan) throws IOException {
		// Declare some variables
		Clan clan;
		String csrf_token = getToken(urlConnection);

		if (!csrf_token.equals("")) {
			
			// Call GET Request on specific url
			urlConnection = (HttpsURLConnection) new URL(urlClan).openConnection();
			urlConnection.setRequestMethod("GET");
			clan = new Clan();
			try {
				Reader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (int c; (c = in.read()) >= 0;) {
					sb.append((char) c);
				}
				String response = sb.toString();
				Document doc = Jsoup.parse(response);
				// Get Clan Image
				for (Element row : doc.select("img")) {
					// Takes the src of the first img whose alt is exactly "badge"; with none the
					// image stays unset.
					if (row.attr("alt").equals("badge")) {
						clan.setClan_img(row.attr("src"));
						break;
					}
				}
				// Get Clan Name
				for (Element h1 : doc.select("h1")) {
					// The class attribute must equal this whole string, so the same classes in
					// another order, or with one class more, do not match.
					if (h1.attr("class").equals("highlight-orange-strong margin-top-20")) {
						clan.setClan_name(h1.text());
						break;
					}
				}
				// Get Clan Tag
				Elements span_clan_tag = doc.select("span.highlight-black.blue-indicator");
				// Each get(0) or get(1) below needs that many matches in the page, or the call
				// throws out of the method.
				clan.setClan_tag(span_clan_tag.get(0).text());
				// Get Clan Level
				Elements span_clan_lvl = doc.select("span.overlay-lvl-content.highlight-black");
				// Drops the first 11 characters and parses the rest as an int: for 14-character
				// text ending in "123" the level is 123. Text shorter than 11, or any non-digit
				// left over, throws.
				clan.setClan_level(Integer.parseInt(span_clan_lvl.get(0).text().substring(11, span_clan_lvl.get(0).text().length())));
				// Get Clan Avg. Level
				Elements span_clan_avg_lvl = doc.select("span.small.blue-indicator");
				clan.setClan_avg_level(span_clan_avg_lvl.get(0).text());
				// Get Country
				Elements country = doc.select("span.flag");
				clan.setClan_country(country.get(0).attr("title"));
				Elements span2s = doc.select("span");
				// Get Clan Type
				Elements spans_orange = span2s.select("span.highlight-black.orange-indicator");
				clan.setClan_type(spans_orange.get(0).text());
				// Get Clan War Frequency
				clan.setClan_war_frequency(spans_orange.get(1).text());
				// Get Clan Members
				Elements spans_green = span2s.select("span.highlight-black.green-indicator");
				// The member count must be plain digits, or NumberFormatException leaves the
				// method.
				clan.setClan_members(Integer.parseInt(spans_green.get(0).text()));
				// Get Clan Avg. Donations
				clan.setClan_avg_donations(spans_green.get(1).text());
				// Get Clan Trophies
				Elements trophies = doc.select("p.text-center.highlight-orange-strong.margin-top-20");
				clan.setClan_trophies(trophies.get(0).text());
				// Get Clan Global and Country Ranks
				Elements trophies_ranks = doc.select("span.highlight-orange-strong");
				clan.setClan_global_rank(trophies_ranks.get(0).text());
				clan.setClan_country_rank(trophies_ranks.get(1).text());
				// Get Clan War Current Win Streak and Best Win Streak
				Elements win_streak = doc.select("span.highlight-orange-strong.violet-indicator");
				clan.setClan_war_win_streak_current(win_streak.get(0).text());
				clan.setClan_war_win_streak_best(win_streak.get(1).text());
				// Get Clan War Wins Ratio
				Elements war_wins_ratio = doc.select("p.text-center.text-supercell.white-indicator.margin-top-50");
				clan.setClan_war_wins_ratio(war_wins_ratio.get(0).text());
				// Get Clan War Wins
				Elements war_wins = doc.select("p.text-center.text-supercell.green-indicator");
				// Skips the first 5 characters and parses the rest: for 7-character text ending in
				// "42" the wins are 42. Losses and ties below skip 7 and 5 characters but stay
				// strings, so only wins must be digits.
				clan.setClan_war_wins(Integer.parseInt(war_wins.get(0).text().substring(5, war_wins.get(0).text().length())));
				// Get Clan War Losses
				Elements war_losses = doc.select("p.text-center.text-supercell.red-indicator");
				clan.setClan_war_losses(war_losses.get(0).text().substring(7, war_losses.get(0).text().length()));
				// Get Clan War Ties
				Elements war_ties = doc.select("p.text-center.text-supercell.gray-indicator");
				clan.setClan_war_ties(war_ties.get(0).text().substring(5, war_ties.get(0).text().length()));
				ArrayList<Member> members = new ArrayList<Member>();
				// Get Member List
				for (Element row : doc.select("#membersList tbody tr")) {
					Member member = new Member();
					member.setMember_name(row.getElementsByTag("td").get(1).text());
					member.setMember_role(row.getElementsByTag("td").get(2).text());
					member.setMember_level(Integer.parseInt(row.getElementsByTag("td").get(3).text()));
					member.setMember_league_img(row.getElementsByTag("td").get(4).getElementsByTag("img").attr("src"));
					member.setMember_league(row.getElementsByTag("td").get(4).text());
					member.setMember_trophies(Integer.parseInt(row.getElementsByTag("td").get(5).text()));
					member.setMember_rank(Integer.parseInt(row.getElementsByTag("td").get(6).text()));
					member.setMember_troop_ratio(Float.parseFloat(row.getElementsByTag("td").get(7).text()));
					member.setMember_troop_donated(Integer.parseInt(row.getElementsByTag("td").get(8).text()));
					member.setMember_troop_received(Integer.parseInt(row.getElementsByTag("td").get(9).text()));
					members.add(member);
				}
				clan.setMembers(members);
				
				// Declare some Strings for Charts using Scripts
				String morrisMember = "";
				String morrisClanTrophies = "";
				String morrisWinStreak = "";
				try {
					Elements scripts = doc.select("script");
					// Chart data is taken from the 16th, 17th and 18th script elements by
					// position; when one is missing the exception is printed and the scripts read
					// before it keep their text.
					morrisMember = scripts.get(15).html();
					morrisClanTrophies = scripts.get(16).html();
					morrisWinStreak = scripts.get(17).html();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Handling Charts 
				try {
					// Case-insensitive and dot-matches-newline; the lazy .+? stops at the first
					// ']' after "data":[, so only an array with no ']' inside it is captured
					// whole.
					Pattern p = Pattern.compile("(?is)\"data\":\\[(.+?)\\]");

					Matcher mMembers = p.matcher(morrisMember);
					Matcher mClanTrophies = p.matcher(morrisClanTrophies);
					Matcher mWinStreak = p.matcher(morrisWinStreak);

					if (mMembers.find()) {
						// group() is the whole match including the key, so the braces make an
						// object with one key: "data":[{"y":1},{"y":2}] becomes
						// {"data":[{"y":1},{"y":2}]}. Invalid JSON throws JSONException, which is
						// printed and skips the charts after it.
						JSONObject json_members = new JSONObject("{" + mMembers.group() + "}");
						clan.setStats_members(json_members);
					}
					if (mClanTrophies.find()) {
						JSONObject json_trophies = new JSONObject("{" + mClanTrophies.group() + "}");
						clan.setStats_trophies(json_trophies);
					}
					if (mWinStreak.find()) {
						JSONObject json_win_streak = new JSONObject("{" + mWinStreak.group() + "}");
						clan.setStats_win_streak(json_win_streak);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			clan = null;
		}
		return clan;
	}

	/**
	 * Reads the global clan ladder with the same flow as the search, but as a GET with no body.
	 * The cells differ: global rank in 3, country rank in 4, tag in 6 and trophies in 8, so rows
	 * need at least nine cells.
	 */
	@SuppressWarnings("unused")
	public static ArrayList<Clan> GetLadder() throws IOException {
		ArrayList<Clan> clans = new ArrayList<Clan>();
		String csrf_token = getToken(urlConnection);
		if (!csrf_token.equals("")) {
			URL url = new URL(URL_LADDER);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			try {
				Reader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (int c; (c = in.read()) >= 0;)
					sb.append((char) c);
				String response = sb.toString();
				Document doc = Jsoup.parse(response);
				Elements rows = doc.select("#resultList tbody tr");
				for (Element row : rows) {
					// Create a Clan Object
					Clan clan = new Clan();
					clan.setClan_img(row.getElementsByTag("td").get(1).getElementsByTag("img").attr("orig"));
					clan.setClan_name(row.getElementsByTag("td").get(2).text());
					clan.setClan_tag(row.getElementsByTag("td").get(6).text());
					clan.setClan_country_rank(row.getElementsByTag("td").get(4).text());
					clan.setClan_global_rank(row.getElementsByTag("td").get(3).text());
					clan.setClan_trophies(row.getElementsByTag("td").get(8).text());
					clan.setClan_href(row.getElementsByTag("td").get(2).attr("data-href"));
					clans.add(clan);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				clans = null;
			}

		} else {
			clans = null;
		}
		return clans;
	}

	/**
	 * Same as GetLadder except cell 8 is parsed as an int into war wins, so a non-numeric value
	 * there throws NumberFormatException out of the method.
	 */
	@SuppressWarnings("unused")
	public static ArrayList<Clan> GetLadderWarWins() throws IOException {
		String csrf_token = getToken(urlConnection);
		ArrayList<Clan> clans = new ArrayList<Clan>();
		if (!csrf_token.equals("")) {
			URL url = new URL(URL_LADDER_WAR_WINS);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			try {
				Reader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (int c; (c = in.read()) >= 0;)
					sb.append((char) c);
				String response = sb.toString();
				Document doc = Jsoup.parse(response);
				Elements rows = doc.select("#resultList tbody tr");
				for (Element row : rows) {
					// Create a Clan Object
					Clan clan = new Clan();
					clan.setClan_img(row.getElementsByTag("td").get(1).getElementsByTag("img").attr("orig"));
					clan.setClan_name(row.getElementsByTag("td").get(2).text());
					clan.setClan_tag(row.getElementsByTag("td").get(6).text());
					clan.setClan_country_rank(row.getElementsByTag("td").get(4).text());
					clan.setClan_global_rank(row.getElementsByTag("td").get(3).text());
					clan.setClan_war_wins(Integer.parseInt(row.getElementsByTag("td").get(8).text()));
					clan.setClan_href(row.getElementsByTag("td").get(2).attr("data-href"));
					clans.add(clan);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				clans = null;
			}

		} else {
			clans = null;
		}
		return clans;
	}

	/**
	 * Same as GetLadder except cell 8 is kept as text for the current win streak.
	 */
	@SuppressWarnings("unused")
	public static ArrayList<Clan> GetLadderWinStreak() throws IOException {		
		ArrayList<Clan> clans = new ArrayList<Clan>();
		String csrf_token = getToken(urlConnection);
		if (!csrf_token.equals("")) {
			URL url = new URL(URL_LADDER_WIN_STREAK);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			try {
				Reader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (int c; (c = in.read()) >= 0;) {
					sb.append((char) c);
				}
				String response = sb.toString();
				Document doc = Jsoup.parse(response);
				Elements rows = doc.select("#resultList tbody tr");
				for (Element row : rows) {
					// Create a Clan Object
					Clan clan = new Clan();
					clan.setClan_img(row.getElementsByTag("td").get(1).getElementsByTag("img").attr("orig"));
					clan.setClan_name(row.getElementsByTag("td").get(2).text());
					clan.setClan_tag(row.getElementsByTag("td").get(6).text());
					clan.setClan_country_rank(row.getElementsByTag("td").get(4).text());
					clan.setClan_global_rank(row.getElementsByTag("td").get(3).text());
					clan.setClan_war_win_streak_current(row.getElementsByTag("td").get(8).text());
					clan.setClan_href(row.getElementsByTag("td").get(2).attr("data-href"));
					clans.add(clan);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				clans = null;
			}
		} else {
			clans = null;
		}
		return clans;
	}

	// Convert InputStream to String
	private static String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Lines are joined with no separator and decoded with the platform default charset. The
		// stream is closed whether reading succeeds or fails.
		BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
		try {
			// readLine strips each line ending, so lines "a" and "b" come out as "ab".
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}
}
