package de.ixvoza.mobiletv.model;

import java.util.HashMap;
import java.util.Map;

public class WorldCupTeams {
    /**
     * This map is static but is filled only by the constructor, so it stays empty until a
     * WorldCupTeams is created. Each later instance puts the same pairs again.
     */
    public static Map<String, Integer> logos = new HashMap<>();

	public WorldCupTeams() {
		// Keys are three-letter team codes. A code not listed here gives null from get.
		logos.put("ARG", 2130837745);
		logos.put("AUS", 2130837746);
		logos.put("BEL", 2130837747);
		logos.put("BIH", 2130837748);
		logos.put("BRA", 2130837749);
		logos.put("CHE", 2130837750);
		logos.put("CHL", 2130837751);
		logos.put("CIV", 2130837752);
		logos.put("CMR", 2130837753);
		logos.put("COL", 2130837754);
		logos.put("CRI", 2130837755);
		logos.put("CRO", 2130837756);
		logos.put("DEU", 2130837757);
		logos.put("DZA", 2130837758);
		logos.put("ECU", 2130837759);
		logos.put("ESP", 2130837760);
		logos.put("FRA", 2130837761);
		logos.put("GBR", 2130837762);
		logos.put("GHA", 2130837763);
		logos.put("GRC", 2130837764);
		logos.put("HND", 2130837765);
		logos.put("IRN", 2130837766);
		logos.put("ITA", 2130837767);
		logos.put("JPN", 2130837768);
		logos.put("KOR", 2130837769);
		logos.put("MEX", 2130837770);
		logos.put("NDL", 2130837771);
		logos.put("NGA", 2130837772);
		logos.put("PRT", 2130837773);
		logos.put("RUS", 2130837774);
		logos.put("URY", 2130837775);
		logos.put("USA", 2130837776);
	}
}
