/*
 * Dagger binding that builds TimeServiceImpl with its empty constructor. It has no injected
 * members, so there is no attach or dependency step, and get simply returns a new instance.
 */
package de.ixvoza.mobiletv.di.service;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class TimeServiceImpl$$InjectAdapter extends Binding<TimeServiceImpl> implements Provider<TimeServiceImpl> {
  public TimeServiceImpl$$InjectAdapter() {
    super("de.ixvoza.mobiletv.di.service.TimeServiceImpl", "members/de.ixvoza.mobiletv.di.service.TimeServiceImpl", true, TimeServiceImpl.class);
  }

  /**
   * Returns a new instance.
   */
  @Override
  public TimeServiceImpl get() {
    return new TimeServiceImpl();
  }
}
