/*
 * Holds a list of MatchData entries that starts as an empty mutable list.
 */
package de.ixvoza.mobiletv.model;

import com.google.api.client.util.Lists;

import java.io.Serializable;
import java.util.List;

public final class ConcurrentMatches implements Serializable {

    public List<MatchData> matchDataList = Lists.newArrayList();
}
