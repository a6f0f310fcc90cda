/*
 * Starts playback from a detail screen and keeps its preview image current. The play method reads
 * the detail model from the arguments bundle. A passed match posts a PlayRequestEvent built from
 * synchronous match data. A current match resolves its channel, fetching it through stream infos
 * when the match has none, and posts a PlayChannelCommand. Any other model plays the conference
 * channel given by id. The match set by play is shared with updatePreviewImage, which runs on
 * refreshPreview, on a player Stop command and on DataUpdateAvailableEvent while the presenter is
 * registered on the event bus between attach and detach.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter;

import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.MatchStreamInfos;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.data.model.ChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.event.DataUpdateAvailableEvent;
import de.ixvoza.mobiletv.skybungesliga.view.PlayerDetailView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.functions.Func1;

public class PlayerDetailPresenter extends MvpBasePresenter<PlayerDetailView> {
    /**
     * Can be swapped through setArguments. The play method reads "detail-model" and
     * playPassedMatch reads "league" from whichever bundle is current.
     */
    private Bundle arguments;
    /**
     * Null until play runs with a MatchModel argument; the fallback in updatePreviewImage needs
     * it.
     */
    private MatchModel match;

    public PlayerDetailPresenter(Bundle arguments) {
        super();
        this.arguments = arguments;
    }

    public void refreshPreview() {
        updatePreviewImage();
    }

    /**
     * conferenceId is used only when the model is not a MatchModel. Matches in states other than
     * Passed or Current play nothing. The match stored here is later read by updatePreviewImage.
     */
    public void play(Rect startingRect, int conferenceId) {
        if (isViewAttached()) {
            if (arguments != null && arguments.getSerializable("detail-model") instanceof MatchModel) {
                // this is a match
                match = (MatchModel) arguments.getSerializable("detail-model");
                if (match.state == MatchState.Passed) {
                    playPassedMatch(startingRect);
                } else if (match.state == MatchState.Current) {
                    if (match.channel != null) {
                        playCurrentChannel(startingRect, match.channel.channelId);
                    } else {
                        loadStreamChannel(startingRect);
                    }
                }
            } else {
                // this is a conference channel
                playChannelById(startingRect, conferenceId);
            }
        }
    }

    private void loadStreamChannel(final Rect startingRect) {
        // Resolves the live channel in two steps: stream infos for the match, then the channel by
        // the derived id. An empty items list or a non-numeric id throws inside the flatMap
        // function, which RxJava turns into onError and the playback-failed toast.
        DataSourceProvider.getMatchDataSource().getMatchStreamInfos(match.matchId)
                .flatMap(new Func1<MatchStreamInfos, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(MatchStreamInfos matchStreamInfos) {
                        // the channel id follows a two-character prefix of the first stream's channel
                        return ChannelController.getChannelById(false,
                                Integer.valueOf(matchStreamInfos.items.get(0).streamChannel.substring(2)));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<Channel>() {
                    @Override
                    public void onNext(Channel channel) {
                        // Stores the resolved channel on the match, so a later play goes straight
                        // to playCurrentChannel and the preview fallback can use its previewImage.
                        match.channel = new ChannelModel(channel.name, channel.id, channel.channelLogo2, channel.channelLogo, channel.previewImage);
                        if (isViewAttached()) {
                            playCurrentChannel(startingRect, match.channel.channelId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.instance, R.string.playback_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void playChannelById(final Rect startingRect, int conferenceId) {
        // Loading is shown until the channel arrives, and the command carries startingRect on to
        // the player.
        getView().setLoading(true);
        DataSourceProvider.getChannelDataSource().getChannel(conferenceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<Channel>() {
                    @Override
                    public void onNext(Channel channel) {
                        if (isViewAttached()) {
                            getView().setLoading(false);
                            BaseApplication.eventBus.post(new PlayChannelCommand(channel, null, startingRect));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Looks the channel up through the cached lookup of ChannelController. On success the loading
     * state ends and a PlayChannelCommand goes out on the bus. On error the toast shows even if
     * the view is gone.
     */
    private void playCurrentChannel(final Rect startingRect, int channelId) {
        getView().setLoading(true);
        ChannelController.getCachedChannelById(false, channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<Channel>() {
                    @Override
                    public void onNext(Channel channel) {
                        if (isViewAttached()) {
                            getView().setLoading(false);
                            BaseApplication.eventBus.post(new PlayChannelCommand(channel, null, startingRect));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            getView().setLoading(false);
                        }
                        Toast.makeText(BaseApplication.instance, R.string.playback_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void playPassedMatch(Rect startingRect) {
        // Stores the league as the current league before the match data lookup. Commit writes
        // synchronously, and a missing "league" argument stores and uses -1.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance)
                .edit()
                .putInt(Constants.currentLeagueKey, arguments.getInt("league", -1))
                .commit();

        // Synchronous lookup; null data shows a toast instead of posting a PlayRequestEvent.
        MatchData data = DataSourceProvider.getMatchDataSource().getMatchData(arguments.getInt("league", -1), match.matchId);

        if (data == null) {
            Toast.makeText(BaseApplication.instance, "PlayerDetailPresenter matchData == null", Toast.LENGTH_SHORT).show();
        } else {
            BaseApplication.eventBus.post(new PlayRequestEvent(true, data, null, startingRect));
        }
    }

    /**
     * Returns this for chaining; the new bundle only affects later play calls.
     */
    public PlayerDetailPresenter setArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    @Override
    public void attachView(PlayerDetailView view) {
        super.attachView(view);
        // Registration lets the bus deliver PlayerCommand and DataUpdateAvailableEvent here, and
        // detachView undoes it.
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        BaseApplication.eventBus.unregister(this);
    }

    /**
     * Prefers the conference channel's preview URL, looked up with getMatchDayCount() as the
     * conference id, and falls back to the match channel's previewImage. A missing conference
     * model becomes an empty URL, so the fallback applies; with neither, the view keeps its image.
     */
    private void updatePreviewImage() {
        if (isViewAttached()) {
            String previewUrl;
            ConferenceChannelModel conferenceChannelModel = DataSourceProvider.getChannelDataSource().getConferenceChannel(DataSourceProvider.getMatchDataSource().getMatchDayCount());
            previewUrl = conferenceChannelModel == null ? "" : conferenceChannelModel.previewUrl;
            if (previewUrl != null && !previewUrl.isEmpty()) {
                getView().showPreviewImage(previewUrl);
            } else if (match != null && match.channel != null) {
                getView().showPreviewImage(match.channel.previewImage);
            }
        }
    }

    @Subscribe
    public void onPlayerCommand(PlayerCommand e) {
        // Only the Stop command refreshes the preview; other player commands are ignored.
        if (e instanceof PlayerCommand.Stop) {
            updatePreviewImage();
        }
    }

    @Subscribe
    public void onRefreshPreviewImage(DataUpdateAvailableEvent e) {
        updatePreviewImage();
    }
}
