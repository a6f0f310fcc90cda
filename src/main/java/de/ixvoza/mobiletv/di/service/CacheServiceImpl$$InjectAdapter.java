/*
 * Dagger binding that builds CacheServiceImpl. attach resolves the DatabaseService and TimeService
 * bindings. get passes DatabaseService to the constructor and then injects timeService into its
 * field, so timeService is still null while the constructor runs.
 */
package de.ixvoza.mobiletv.di.service;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<CacheServiceImpl>} which also implements {@code javax.inject.Provider} and {@code dagger.MembersInjector}.
 */
public final class CacheServiceImpl$$InjectAdapter extends Binding<CacheServiceImpl> implements MembersInjector<CacheServiceImpl>, Provider<CacheServiceImpl> {
  private Binding<TimeService> timeService;
  private Binding<DatabaseService> databaseService;

  public CacheServiceImpl$$InjectAdapter() {
    // False marks the binding as not singleton, so each get builds a new CacheServiceImpl and
    // calls getApiCacheObjectDao again.
    super("de.ixvoza.mobiletv.di.service.CacheServiceImpl", "members/de.ixvoza.mobiletv.di.service.CacheServiceImpl", false, CacheServiceImpl.class);
  }

  @Override
  public void attach(Linker _linker) {
    databaseService = (Binding<DatabaseService>)_linker.requestBinding("de.ixvoza.mobiletv.di.service.DatabaseService", CacheServiceImpl.class, getClass().getClassLoader());
    timeService = (Binding<TimeService>)_linker.requestBinding("de.ixvoza.mobiletv.di.service.TimeService", CacheServiceImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // DatabaseService is a constructor argument and goes into getBindings; timeService is only
    // field-injected and goes into the members set.
    getBindings.add(databaseService);
    injectMembersBindings.add(timeService);
  }

  @Override
  public CacheServiceImpl get() {
    CacheServiceImpl result = new CacheServiceImpl(databaseService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CacheServiceImpl object) {
    object.timeService = timeService.get();
  }

}
