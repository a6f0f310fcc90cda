/*
 * Dagger module that binds each service interface to one shared instance. Four interfaces are
 * satisfied by returning the injected concrete class, Parameters is built directly, and
 * DatabaseService wraps the ORMLite helper passed to the constructor. Because the module carries
 * that helper, it must be created with a ready helper before the graph is built, as
 * ModulesProvider does.
 */
package de.ixvoza.mobiletv.di.module;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.Provides;

import de.ixvoza.mobiletv.BundesParameters;
import de.ixvoza.mobiletv.di.Parameters;
import de.ixvoza.mobiletv.di.service.ApiService;
import de.ixvoza.mobiletv.di.service.ApiServiceImpl;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.di.service.CacheServiceImpl;
import de.ixvoza.mobiletv.di.service.DatabaseService;
import de.ixvoza.mobiletv.di.service.DatabaseServiceImpl;
import de.ixvoza.mobiletv.di.service.NetworkService;
import de.ixvoza.mobiletv.di.service.NetworkServiceImpl;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.di.service.TimeServiceImpl;

import javax.inject.Singleton;

/**
 * library = true keeps Dagger from reporting unused bindings, and injects lists the types that may
 * be requested from the graph.
 */
@dagger.Module(
        includes = {
        },
        injects = {
                Parameters.class,
                NetworkService.class,
                ApiService.class,
                DatabaseService.class,
                TimeService.class,
                CacheService.class
        },
        library = true
)
/**
 * A module providing application wide default bindings.
 */
public final class BaseModule {

    // Held only so provideDatabaseService can wrap it; this module neither opens nor closes it.
    private final OrmLiteSqliteOpenHelper databaseHelper;

    public BaseModule(OrmLiteSqliteOpenHelper helper) {
        databaseHelper = helper;
    }

    @Provides
    @Singleton
    public Parameters provideParameters() {
        return new BundesParameters();
    }

    @Provides
    @Singleton
    public NetworkService provideNetworkService(NetworkServiceImpl impl) {
        // Returning the injected implementation maps the interface to that class, and @Singleton
        // makes the graph reuse the first result.
        return impl;
    }

    @Provides
    @Singleton
    public ApiService provideApiService(ApiServiceImpl impl) {
        return impl;
    }

    @Provides
    @Singleton
    public DatabaseService provideDatabaseService() {
        // Built by hand because the implementation needs the helper, which only this module
        // instance holds.
        return new DatabaseServiceImpl(databaseHelper);
    }

    @Provides
    @Singleton
    public TimeService provideTimeService(TimeServiceImpl impl) {
        return impl;
    }

    @Provides
    @Singleton
    public CacheService provideCacheService(CacheServiceImpl impl) {
        return impl;
    }
}
