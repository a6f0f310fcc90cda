package de.ixvoza.mobiletv.di.service;

import org.joda.time.DateTime;

/**
 * Lets callers get the time through injection instead of reading the clock directly.
 */
public interface TimeService {

    /**
     * Can be used instead of "DateTime.now()"
     *
     * @return current time
     */
    DateTime currentTime();
}
