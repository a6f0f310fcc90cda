package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.WorldCupMatch;
import de.ixvoza.mobiletv.model.WorldCupStanding;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.util.functions.Func2;

/**
 * A controller for managing {@link CoreApiManager} regarding FIFA World Cup.
 *
 */
public abstract class WorldCupController {
	/// A merger for channels and matches
	private static Func2<? super List<WorldCupMatch>, ? super List<Channel>, ? extends List<WorldCupMatch>> channelMatchMerger = new Func2<List<WorldCupMatch>, List<Channel>, List<WorldCupMatch>>() {
		// Each match gets the channel whose id equals the integer parsed from match.channelId.t;
		// for example, "12" selects channel id 12. A match with null or empty text keeps its
		// current channel. If several channels match, the last one wins.
		@Override
		public List<WorldCupMatch> call(List<WorldCupMatch> matches, List<Channel> channels) {
			for (WorldCupMatch match : matches) {
				if (match.channelId.t != null && !match.channelId.t.isEmpty()) {

					for (Channel channel : channels) {
						// Non-numeric text makes parseInt throw NumberFormatException.
						if (channel.id.compareTo(Integer.parseInt(match.channelId.t)) == 0) {
							match.channel = channel;
						}
					}
				}
			}

			// The match list is changed in place and the same list is returned.
			return matches;
		}
	};

	/**
	 * Loads the FIFA World Cup group standings.
	 *
	 * @param observer An observer for the standings model.
	 * @return The subscription.
	 */
	public final static Subscription loadStandings(Observer<List<WorldCupStanding>> observer, boolean refresh) {
		return CoreApiManager
				.getWorldCupStandings(refresh)
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	/**
	 * Loads the FIFA World Cup matches and assigns their channels.
	 *
	 * @param observer An observer for the matches model.
	 * @return The subscription.
	 */
	public final static Subscription loadMatches(Observer<List<WorldCupMatch>> observer, boolean refresh) {
		return CoreApiManager
				.getWorldCupMatches(refresh)
				.zip(CoreApiManager.getChannels(true, true).toList(), channelMatchMerger)
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

}
