/*
 * Maps three-letter team codes to drawable resource ids for team logos. The map is static but is
 * filled only by the constructor, so it stays empty until one WorldCupTeams has been created.
 * Later instances put the same 32 keys again and just overwrite them with equal values.
 */
package de.ixvoza.mobiletv.model;

import de.ixvoza.mobiletv.R;

import java.util.HashMap;
import java.util.Map;

public class WorldCupTeams {
    /**
     * Shared by all instances. Lookups are exact and case-sensitive, so a code not in the table, a
     * lowercase one included, makes get return null; callers need a fallback before using the
     * result as a resource id.
     */
    public static Map<String, Integer> logos = new HashMap<>();

	/**
	 * Filling happens here rather than in a static block, so reading logos before any construction
	 * finds no entries.
	 */
	public WorldCupTeams() {
		logos.put("ARG", R.drawable.worldcup_logo_arg);
		logos.put("AUS", R.drawable.worldcup_logo_aus);
		logos.put("BEL", R.drawable.worldcup_logo_bel);
		logos.put("BIH", R.drawable.worldcup_logo_bih);
		logos.put("BRA", R.drawable.worldcup_logo_bra);
		logos.put("CHE", R.drawable.worldcup_logo_che);
		logos.put("CHL", R.drawable.worldcup_logo_chl);
		logos.put("CIV", R.drawable.worldcup_logo_civ);
		logos.put("CMR", R.drawable.worldcup_logo_cmr);
		logos.put("COL", R.drawable.worldcup_logo_col);
		logos.put("CRI", R.drawable.worldcup_logo_cri);
		logos.put("CRO", R.drawable.worldcup_logo_cro);
		logos.put("DEU", R.drawable.worldcup_logo_deu);
		logos.put("DZA", R.drawable.worldcup_logo_dza);
		logos.put("ECU", R.drawable.worldcup_logo_ecu);
		logos.put("ESP", R.drawable.worldcup_logo_esp);
		logos.put("FRA", R.drawable.worldcup_logo_fra);
		logos.put("GBR", R.drawable.worldcup_logo_gbr);
		logos.put("GHA", R.drawable.worldcup_logo_gha);
		logos.put("GRC", R.drawable.worldcup_logo_grc);
		logos.put("HND", R.drawable.worldcup_logo_hnd);
		logos.put("IRN", R.drawable.worldcup_logo_irn);
		logos.put("ITA", R.drawable.worldcup_logo_ita);
		logos.put("JPN", R.drawable.worldcup_logo_jpn);
		logos.put("KOR", R.drawable.worldcup_logo_kor);
		logos.put("MEX", R.drawable.worldcup_logo_mex);
		logos.put("NDL", R.drawable.worldcup_logo_ndl);
		logos.put("NGA", R.drawable.worldcup_logo_nga);
		logos.put("PRT", R.drawable.worldcup_logo_prt);
		logos.put("RUS", R.drawable.worldcup_logo_rus);
		logos.put("URY", R.drawable.worldcup_logo_ury);
		logos.put("USA", R.drawable.worldcup_logo_usa);
	}
}
