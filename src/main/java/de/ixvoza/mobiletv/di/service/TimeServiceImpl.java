/*
 * Gives the current time as a Joda DateTime from DateTime.now, behind the injectable TimeService
 * interface and scoped as a singleton.
 */
package de.ixvoza.mobiletv.di.service;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public final class TimeServiceImpl implements TimeService {

    @Inject
    public TimeServiceImpl() {
    }

    @Override
    public DateTime currentTime() {
        return org.joda.time.DateTime.now();
    }
}
