/*
 * Abstract base with no members of its own. Each nested final subclass is one player command, told
 * apart by its type, and some of them carry a payload in public fields.
 */
package de.ixvoza.mobiletv.event;

/**
 * Base class for player commands
 */
public abstract class PlayerCommand {

    /**
     * Carries the visibility value itself, set once at construction.
     */
    public static final class OSDVisibilityChanged extends PlayerCommand {
        public final boolean visible;

        public OSDVisibilityChanged(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Carries no visibility value, unlike OSDVisibilityChanged.
     */
    public static final class ChangeOSDVisibility extends PlayerCommand {
    }

    public static final class Minimize extends PlayerCommand {
    }

    /**
     * The only payload without a constructor: volume defaults to 0 and stays reassignable.
     */
    public static final class VolumeChanged extends PlayerCommand {
        public int volume;
    }

    public static final class Pause extends PlayerCommand {
    }

    public static final class Stop extends PlayerCommand {
    }

    public static final class Resume extends PlayerCommand {
    }

    public static final class Seek extends PlayerCommand {
        public final int position;

        public Seek(int position) {
            this.position = position;
        }
    }

    public static final class Mute extends PlayerCommand {
        public final boolean muted;

        public Mute(boolean muted) {
            this.muted = muted;
        }
    }

    public static final class FullScreen extends PlayerCommand {
        public final boolean enabled;

        public FullScreen(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
