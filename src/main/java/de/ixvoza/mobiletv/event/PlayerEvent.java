/*
 * Serializable abstract base whose nested final subclasses each stand for one player state change,
 * told apart by type. Field-less subclasses signal by their type alone. The others carry sizes,
 * positions, completion or error text in final public fields fixed at construction.
 */
package de.ixvoza.mobiletv.event;

import java.io.Serializable;

/**
 * Base class for player events
 */
public abstract class PlayerEvent implements Serializable {

    public static final class Preparing extends PlayerEvent {

    }

    public static final class Prepared extends PlayerEvent {

        /**
         * Width, height and duration are stored exactly as passed, with no range check.
         */
        public final int width;
        public final int height;
        public final int duration;

        public Prepared(int width, int height, int duration) {
            this.width = width;
            this.height = height;
            this.duration = duration;
        }
    }

    public static final class Started extends PlayerEvent {

        public final boolean videoEnabled;
        /**
         * Boxed Integer, so position may be null, unlike the plain int in TimeElapsed.
         */
        public final Integer position;

        public Started(boolean videoEnabled, Integer position) {
            this.videoEnabled = videoEnabled;
            this.position = position;
        }
    }

    /**
     * Has the same two fields as Started but is a distinct type, so a type check separates the
     * two.
     */
    public static final class RenderingStarted extends PlayerEvent {
        public final boolean videoEnabled;
        public final Integer position;

        public RenderingStarted(boolean videoEnabled, Integer position) {
            this.videoEnabled = videoEnabled;
            this.position = position;
        }
    }

    public static final class Stopped extends PlayerEvent {

        /**
         * A completed flag plus a boxed position that may be null.
         */
        public final boolean completed;
        public final Integer position;

        public Stopped(boolean completed, Integer position) {
            this.completed = completed;
            this.position = position;
        }
    }

    public static final class Paused extends PlayerEvent {

    }

    public static final class Resumed extends PlayerEvent {

    }

    public static final class ExoPlayerError extends PlayerEvent {

        /**
         * Both strings are stored as passed and may be null.
         */
        public final String type;
        public final String message;

        public ExoPlayerError(String type, String message) {
            this.type = type;
            this.message = message;
        }
    }

    public static final class TimeElapsed extends PlayerEvent {

        public final int position;

        public TimeElapsed(int position) {
            this.position = position;
        }

    }

    public static final class Destroyed extends PlayerEvent {

    }
}
