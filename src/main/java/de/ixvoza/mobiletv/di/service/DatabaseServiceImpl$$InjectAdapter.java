/*
 * Dagger binding that builds DatabaseServiceImpl by passing the resolved OrmLiteSqliteOpenHelper
 * to its constructor. There is no field injection, so it implements only Provider and get does no
 * member injection.
 */
package de.ixvoza.mobiletv.di.service;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<DatabaseServiceImpl>} which also implements {@code javax.inject.Provider}.
 */
public final class DatabaseServiceImpl$$InjectAdapter extends dagger.internal.Binding implements Provider {
  private Binding<OrmLiteSqliteOpenHelper> openHelper;

  public DatabaseServiceImpl$$InjectAdapter() {
    // True marks the binding as singleton, matching @Singleton on DatabaseServiceImpl.
    super("de.ixvoza.mobiletv.di.service.DatabaseServiceImpl", "members/de.ixvoza.mobiletv.di.service.DatabaseServiceImpl", true, DatabaseServiceImpl.class);
  }

  @Override
  public void attach(Linker _linker) {
    openHelper = (Binding<OrmLiteSqliteOpenHelper>)_linker.requestBinding("com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", DatabaseServiceImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // The open helper is a constructor argument, so it goes into getBindings.
    getBindings.add(openHelper);
  }

  @Override
  public DatabaseServiceImpl get() {
    DatabaseServiceImpl result = new DatabaseServiceImpl(openHelper.get());
    return result;
  }

}
