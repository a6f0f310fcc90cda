/*
 * Shows one TV channel as a tile with its logo, the current show's title, start and end time, and
 * a progress bar for how far that show has run. A Channel arrives through setTag, which schedules
 * refreshView. refreshView sizes the tile, fetches shows or uses loaded ones, starts a repeating
 * logo reload, and either requests a stream order or loads the logo bitmap. Rx subscriptions share
 * one CompositeSubscription and timed work runs on the application-wide handler;
 * onDetachedFromWindow releases both, along with the event-bus registration made in
 * onAttachedToWindow. Bus events for elapsed time and player start or stop update the display, and
 * clicks post play, stop, close or switch commands.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.StreamOrderController;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.event.CloseOSDCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.event.SwitchChannelCommand;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.OrderStream;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.List;

import de.ixvoza.mobiletv.R;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public final class ChannelBoxView extends RelativeLayout implements View.OnClickListener
{
    // UI references.
    private ImageView logoView;
    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private ImageView playButton;
    private RelativeLayout backgroundLayout;
    private ProgressBar progressBar;
    private ImageView secondaryIcon;

    /**
     * Compact mode hides the play button and secondary icon in refreshView, and makes the colors
     * follow the selected state instead of the playing state; both flags are set only through
     * setDisplayMode.
     */
    private boolean compact;
    private boolean previewOnly;

    private boolean attached;
    /**
     * Set only by setTag. refreshView, the observers, the click handling and most of
     * applySelectionColors dereference it directly, so a Channel tag must be set before they run.
     */
    private Channel channel;

    /**
     * Collects every Rx subscription the view starts. onDetachedFromWindow unsubscribes it and
     * swaps in a new instance, because an unsubscribed CompositeSubscription immediately
     * unsubscribes anything added later.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Receives this channel's whole show list in one call, because refreshView applies toList
     * before subscribing.
     */
    private final Observer<List<Channel.Show>> showsObserver = new AbstractObserver<List<Channel.Show>>()
    {
        @Override
        public void onNext( List<Channel.Show> shows )
        {
            handleShows( shows );
        }

        public void handleShows( List<Channel.Show> shows )
        {
            // A null list leaves the channel's shows and the display unchanged.
            if ( shows != null)
            {
                channel.addShows( shows );
                updateCurrentShow();
            }
        }
    };

    private final Observer<OrderStream> orderStreamObserver = new AbstractObserver<OrderStream>()
    {
        @Override
        public void onNext( OrderStream orderStream )
        {
            handleOrderStream( orderStream );
        }

        public void handleOrderStream( OrderStream orderStream )
        {
            // getStreamOrder is called without a channel, so an order whose show belongs to
            // another channel is ignored here.
            if ( !channel.id.equals( orderStream.show.channelId ) )
            {
                return;
            }

            channel.orderStream = orderStream;

            // A null or empty preview URL keeps the channel's existing preview image.
            if (!Strings.isNullOrEmpty(channel.orderStream.previewUrl)) {
                channel.previewImage = orderStream.previewUrl;
            }

            BaseApplication.bus.post( AppEvent.StreamAvailable );
            // Picasso's get() blocks, so the load runs on the IO thread pool and the result is
            // delivered on the main thread; a load failure goes to onError instead of being
            // thrown.
            Subscription s = Observable.create( new Observable.OnSubscribeFunc<Bitmap>()
            {
                @Override
                public Subscription onSubscribe( Observer<? super Bitmap> observer )
                {
                    try
                    {
                        observer.onNext( BaseApplication.picasso.load( channel.orderStream.channelLogoUrl2 ).get() );
                        observer.onCompleted();
                    }
                    catch ( Exception e )
                    {
                        observer.onError( e );
                    }

                    return Subscriptions.empty();
                }
            } ).subscribeOn( Schedulers.threadPoolForIO() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new AbstractObserver<Bitmap>()
            {
                @Override
                public void onNext( Bitmap res )
                {
                    handleBitmap( res );
                }

                public void handleBitmap( Bitmap res )
                {
                }
            } );
            // Tracked so that a detach cancels delivery of a pending load.
            subscriptions.add(s);
        }
    };
    /**
     * Scheduled by updateCurrentShow for the end of the current show. It refetches the stream
     * order with true, and does so only while the channel has cached content.
     */
    private final Runnable streamOrderRefresher = new Runnable()
    {
        @Override
        public void run()
        {
            if ( BulkContentController.hasCachedContent( channel ) )
            {
                subscriptions.add( StreamOrderController.getStreamOrder( true ).subscribe( orderStreamObserver ) );
            }
        }
    };

    /**
     * Reloads the channel logo with the current image as placeholder, so the tile does not go
     * blank while loading. It then reschedules itself every 6000 ms until onDetachedFromWindow
     * removes it.
     */
    private final Runnable logoRefresher = new Runnable()
    {
        @Override
        public void run()
        {
            if ( compact && !previewOnly )
            {
                BaseApplication.picasso.load( channel.channelLogo ).placeholder( logoView.getDrawable() ).into( logoView );
            }
            else
            {
                BaseApplication.picasso.load( channel.channelLogo ).placeholder( logoView.getDrawable() ).into( logoView );
            }

            // Removing first collapses any extra posts, such as repeated ones from refreshView,
            // into a single pending 6000 ms cycle.
            BaseApplication.handler.removeCallbacks(logoRefresher);
            BaseApplication.handler.postDelayed(logoRefresher, 6000);
        }
    };

    public ChannelBoxView( final Context context )
    {
        super( context );
        initViews( context );
    }

    public ChannelBoxView( final Context context, final AttributeSet attrs )
    {
        super( context, attrs );
        initViews( context );
    }

    public ChannelBoxView( final Context context, final AttributeSet attrs, final int defStyle )
    {
        super( context, attrs, defStyle );
        initViews( context );
    }

    /**
     * The flags take effect on the next refreshView, applySelectionColors or logo refresh; nothing
     * is redrawn here.
     */
    public void setDisplayMode(final boolean compactMode, final boolean showPreviewOnly)
    {
        compact = compactMode;
        previewOnly = showPreviewOnly;
    }

    /**
     * Inflates the layout into this view itself, looks up the child views and sets their fonts.
     * The channel comes later through setTag.
     */
    private void initViews( final Context context )
    {
        if ( channel != null )
        {
            Log.d( "channelboxview", "init:" + channel.name );
        }

        View.inflate( context, R.layout.channel_box_view, this );

        titleView = TextView.class.cast( findViewById( R.id.text_title ) );
        startTimeView = TextView.class.cast( findViewById( R.id.text_start_time ) );
        endTimeView = TextView.class.cast( findViewById( R.id.text_end_time ) );
        logoView = ImageView.class.cast( findViewById( R.id.channel_logo ) );
        playButton = ImageView.class.cast( findViewById( R.id.button_play ) );
        // The play button and the whole tile share onClick; handleClick tells them apart by view
        // id.
        playButton.setOnClickListener( this );
        secondaryIcon = ImageView.class.cast( findViewById( R.id.secondard_icon ) );
        backgroundLayout =  RelativeLayout.class.cast( findViewById( R.id.epg_background ) );
        progressBar = ProgressBar.class.cast( findViewById( R.id.epg_progress ) );

        titleView.setTypeface( BaseApplication.titleTypeface );
        startTimeView.setTypeface( BaseApplication.textTypeface );
        endTimeView.setTypeface( BaseApplication.textTypeface );

        setSoundEffectsEnabled( false );
        setOnClickListener( this );
    }

    /**
     * Fills the texts and progress from the show that ChannelController reports as current, then
     * reschedules the stream order refresh. With no current show, the views keep their previous
     * values and no refresh is scheduled.
     */
    private void updateCurrentShow()
    {
        if ( channel != null )
        {
            Log.d( "channelboxview", "updatecurrent:" + channel.name );
        }

        // set views
        final Channel.Show currentShow = ChannelController.getCurrentShow( channel );
        if ( currentShow != null )
        {
            final DateTime now = BaseApplication.objectGraph.get( TimeService.class ).currentTime();

            titleView.setText( currentShow.formatTitle.content );
            startTimeView.setText( DateUtils.formatHourMinute( currentShow.start ) );
            endTimeView.setText( DateUtils.formatHourMinute( currentShow.end ) );

            // Progress is counted in seconds. For a show from 20:00 to 21:00 viewed at 20:15, max
            // is 3600 and progress is 900.
            progressBar.setMax( Seconds.secondsBetween( currentShow.start, currentShow.end ).getSeconds() );
            progressBar.setProgress( Seconds.secondsBetween( currentShow.start, now ).getSeconds() );

            // refresh the stream order at the end of the current show
            final int millisecondsToEnd = Seconds.secondsBetween( now, currentShow.end ).getSeconds() * 1000;

            applySelectionColors( isSelected() );

            // In the same example 2700 seconds remain, so the refresher is posted 2,700,000 ms
            // ahead. Removing first replaces any earlier schedule instead of adding a second one.
            BaseApplication.handler.removeCallbacks( streamOrderRefresher );
            BaseApplication.handler.postDelayed( streamOrderRefresher, millisecondsToEnd );
        }
    }

    /**
     * Delivered by the bus only between onAttachedToWindow and onDetachedFromWindow, where the
     * view registers and unregisters.
     */
    @Subscribe
    public void onTimeElapsed( TimeElapsedEvent event )
    {
        updateCurrentShow();
    }

    /**
     * Keeps the colors in step with the selection whenever it changes.
     */
    @Override
    public void setSelected( boolean selected )
    {
        super.setSelected( selected );
        applySelectionColors( selected );
    }

    /**
     * In compact mode the dim colors (general font, dark background) mark an unselected tile;
     * otherwise they mark a channel that is not playing. White text on the normal background marks
     * the opposite case.
     */
    private void applySelectionColors( boolean selected )
    {
        titleView.setTextColor( ( compact ? !selected : !channel.isPlaying )
                ? getResources().getColor( netm.de.teaserview.R.color.font_color_general )
                : getResources().getColor( net.norvezo.avo.avoandroid.R.color.white ) );
        startTimeView.setTextColor( ( compact ? !selected : !channel.isPlaying )
                ? getResources().getColor( netm.de.teaserview.R.color.font_color_general )
                : getResources().getColor( net.norvezo.avo.avoandroid.R.color.white ) );
        endTimeView.setTextColor( ( compact ? !selected : !channel.isPlaying )
                ? getResources().getColor( netm.de.teaserview.R.color.font_color_general )
                : getResources().getColor( net.norvezo.avo.avoandroid.R.color.white ) );
        // A fresh play drawable is set on every call, so its level is set again below: 1 while
        // playing, 0 otherwise.
        playButton.setImageDrawable( getResources().getDrawable( R.drawable.play_button ) );
        backgroundLayout.setBackgroundColor( ( compact ? !selected : !channel.isPlaying )
                ? getResources().getColor( R.color.background_dark )
                : getResources().getColor( R.color.background ) );
        if (channel != null && channel.isPlaying) {
            playButton.getDrawable().setLevel( 1 );
        } else {
            playButton.getDrawable().setLevel( 0 );
        }
    }

    /**
     * Only events whose position equals this channel's id change its playing flag. A start with
     * video enabled, or a stop reported as completed, leaves the flag as it was, while colors are
     * reapplied for every player event.
     */
    @Subscribe
    public void onPlayerEvent( PlayerEvent event )
    {
        if ( event instanceof PlayerEvent.Started)
        {
            PlayerEvent.Started started = PlayerEvent.Started.class.cast( event );
            if (!started.videoEnabled && started.position.equals(channel.id))
            {
                channel.isPlaying = true;
                playButton.getDrawable().setLevel( 1 );
            }
        }
        else if ( event instanceof PlayerEvent.Stopped)
        {
            PlayerEvent.Stopped stopped = PlayerEvent.Stopped.class.cast( event );
            if ( !stopped.completed && stopped.position.equals(channel.id))
            {
                channel.isPlaying = false;
                playButton.getDrawable().setLevel( 0 );
            }
        }

        applySelectionColors( isSelected() );
    }

    /**
     * Uses the tag as the displayed Channel. A tag of another type throws ClassCastException,
     * while null is accepted.
     */
    @Override
    public void setTag( Object tag )
    {
        super.setTag( tag );

        channel = Channel.class.cast( tag );

        if ( channel != null )
        {
            Log.d( "channelboxview", "settag:" + channel.name );
            Log.d( "channelboxview", "settag:" + channel.id );
            Log.d( "channelboxview", "settag:" + channel.channelLogo );
        }
        // refreshView runs later from the view's message queue rather than inside setTag.
        post( new Runnable()
        {
            @Override
            public void run()
            {
                refreshView();
            }
        } );
    }

    /**
     * Registers with the bus for time and player events and refreshes. refreshView can therefore
     * run both here and from setTag, and each run adds its own subscriptions.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        attached = true;

        BaseApplication.bus.register( this );

        refreshView();
    }

    /**
     * Requires a non-null channel and existing layout params, since both are dereferenced below.
     */
    private void refreshView()
    {
        if ( channel != null )
        {
            Log.d( "channelboxview", "updateview:" + channel.name );
        }

        if (compact)
        {
            // Compact mode hides these two views; in the other case no visibility is set here, so
            // the layout's values stay.
            playButton.setVisibility( INVISIBLE  );
            secondaryIcon.setVisibility( INVISIBLE );
        }

        final Resources res =  getResources();
        final ViewGroup.LayoutParams params =  getLayoutParams();

        params.width = res.getDimensionPixelSize( R.dimen.channel_normal_width );
        params.height = res.getDimensionPixelSize( R.dimen.channel_normal_height );
        if ( params instanceof ViewGroup.MarginLayoutParams )
        {
            // Half the margin goes on each side, so two neighbouring tiles end up a full margin
            // apart; for example, a 16 px margin gives 8 px left and 8 px right.
            final int px =  res.getDimensionPixelSize( R.dimen.channel_normal_margin ) / 2;
            ViewGroup.MarginLayoutParams.class.cast( params ).leftMargin = px;
            ViewGroup.MarginLayoutParams.class.cast( params ).rightMargin = px;
        }
        setLayoutParams( params );

        // Shows are fetched for this single channel id only when none are loaded; otherwise the
        // loaded shows are used at once.
        if ( channel.shows == null || channel.shows.size() == 0 )
        {
            subscriptions.add( ChannelController.getShows( Sets.newHashSet( channel.id ), false ).toList().subscribe( showsObserver ) );
        }
        else
        {
            updateCurrentShow();
        }

        // Starts the logo reload cycle, which logoRefresher keeps going by reposting itself.
        BaseApplication.handler.post( logoRefresher );

        // With cached content, the stream order supplies the logo URL and preview; without it, the
        // channel logo is loaded directly on the IO thread pool.
        if ( BulkContentController.hasCachedContent(channel) )
        {
            subscriptions.add( StreamOrderController.getStreamOrder( false ).subscribe( orderStreamObserver ) );
        }
        else
        {
            Subscription s = Observable.create( new Observable.OnSubscribeFunc<Bitmap>()
            {
                @Override
                public Subscription onSubscribe( Observer<? super Bitmap> observer )
                {
                    try
                    {
                        observer.onNext( BaseApplication.picasso.load( channel.channelLogo ).get() );
                        observer.onCompleted();
                    }
                    catch ( Exception e )
                    {
                        observer.onError( e );
                    }

                    return Subscriptions.empty();
                }
            } ).subscribeOn( Schedulers.threadPoolForIO() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new AbstractObserver<Bitmap>()
            {
                @Override
                public void onNext( Bitmap res )
                {
                    handleBitmap( res );
                }

                public void handleBitmap( Bitmap res )
                {
                }
            } );
            subscriptions.add(s);
        }
    }

    /**
     * isShown is true only when this view and all of its ancestors are visible and it is attached
     * to a window.
     */
    @Override
    public void onClick( View v )
    {
        handleClick(v, isShown());
    }

    /**
     * The play-button branch does not return, so when visible is true the same click also runs the
     * block below, using the channel's playing flag at that moment.
     */
    public void handleClick(final View v, final boolean visible)
    {
        if ( v.getId() == R.id.button_play )
        {
            if ( channel.isPlaying )
            {
                BaseApplication.bus.post( new StopRequestEvent( channel ) );
            }
            else
            {
                BaseApplication.bus.post(new PlayRequestEvent(false, null, channel));
            }
        }

        // A click on a visible tile closes the on-screen display if the channel plays and requests
        // playback if it has cached content. Otherwise it switches channel, but only when no
        // screen cast is active yet.
        if ( visible )
        {
            if (channel.isPlaying)
            {
                BaseApplication.bus.post( new CloseOSDCommand());
            }
            else
            {
                if (BulkContentController.hasCachedContent(channel))
                {
                    BaseApplication.bus.post(new PlayRequestEvent(false, null, channel));
                }
                else
                {
                    if (!BaseApplication.getScreenCastActive()) {
                        // The flag is set before posting, so further such clicks do nothing until
                        // other code clears it.
                        BaseApplication.setScreenCastActive(true);

                        BaseApplication.bus.post(new SwitchChannelCommand(channel));
                    }
                }
            }
        }
    }

    /**
     * Releases everything the view started: Rx subscriptions, the bus registration and both
     * handler callbacks. This stops queued runnables and pending Rx deliveries from updating the
     * detached view.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        attached = false;

        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();

        BaseApplication.bus.unregister( this );

        BaseApplication.handler.removeCallbacks( logoRefresher );
        BaseApplication.handler.removeCallbacks( streamOrderRefresher );
    }
}
