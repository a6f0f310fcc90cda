/*
 * Dagger adapter for BaseModule that turns each of its six @Provides methods into a binding keyed
 * by the fully qualified interface name. getBindings registers one adapter per method. During
 * linking, attach on the four adapters whose methods take a parameter requests the implementation
 * class's binding, and getDependencies reports it so the graph links it first. get then resolves
 * that implementation and passes it to the module method, so attach must have run before get or
 * param0 is still null. The adapters for Parameters and DatabaseService need no dependencies and
 * just call the module.
 */
package de.ixvoza.mobiletv.di.module;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.ixvoza.mobiletv.di.Parameters;
import de.ixvoza.mobiletv.di.service.ApiService;
import de.ixvoza.mobiletv.di.service.ApiServiceImpl;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.di.service.CacheServiceImpl;
import de.ixvoza.mobiletv.di.service.DatabaseService;
import de.ixvoza.mobiletv.di.service.NetworkService;
import de.ixvoza.mobiletv.di.service.NetworkServiceImpl;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.di.service.TimeServiceImpl;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link BaseModule}.
 */
public final class BaseModule$$ModuleAdapter extends ModuleAdapter<BaseModule> {
  /**
   * Keys the module declares as injectable entry points; they must match the key strings passed to
   * contributeProvidesBinding exactly, because Dagger matches bindings by string.
   */
  private static final String[] INJECTS = { "de.ixvoza.mobiletv.di.Parameters", "de.ixvoza.mobiletv.di.service.NetworkService", "de.ixvoza.mobiletv.di.service.ApiService", "de.ixvoza.mobiletv.di.service.DatabaseService", "de.ixvoza.mobiletv.di.service.TimeService", "de.ixvoza.mobiletv.di.service.CacheService", };
  /**
   * Empty arrays: the module asks for no static field injection and includes no other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public BaseModule$$ModuleAdapter() {
    // The flags mirror the annotation: overrides false means these bindings cannot replace others
    // for the same key, complete true means every dependency must resolve, and library true
    // suppresses unused-binding errors.
    super(BaseModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  /**
   * Called with the live module instance, so each adapter calls provides methods on that object
   * and sees its databaseHelper.
   */
  @Override public void getBindings(BindingsGroup map, BaseModule module) {
    map.contributeProvidesBinding("de.ixvoza.mobiletv.di.Parameters", new ProvideParametersProvidesAdapter(module));
    map.contributeProvidesBinding("de.ixvoza.mobiletv.di.service.NetworkService", new ProvideNetworkServiceProvidesAdapter(module));
    map.contributeProvidesBinding("de.ixvoza.mobiletv.di.service.ApiService", new ProvideApiServiceProvidesAdapter(module));
    map.contributeProvidesBinding("de.ixvoza.mobiletv.di.service.DatabaseService", new ProvideDatabaseServiceProvidesAdapter(module));
    map.contributeProvidesBinding("de.ixvoza.mobiletv.di.service.TimeService", new ProvideTimeServiceProvidesAdapter(module));
    map.contributeProvidesBinding("de.ixvoza.mobiletv.di.service.CacheService", new ProvideCacheServiceProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method binding for {@link BaseModule#provideParameters()}.
   */
  public static final class ProvideParametersProvidesAdapter extends ProvidesBinding<Parameters> implements Provider<Parameters> {
    /**
     * The module instance whose provides method get calls.
     */
    private final BaseModule module;

    public ProvideParametersProvidesAdapter(BaseModule module) {
      // Arguments are the binding key, the singleton flag matching @Singleton, and the module and
      // method names used in error messages.
      super("de.ixvoza.mobiletv.di.Parameters", true, "de.ixvoza.mobiletv.di.module.BaseModule", "provideParameters");
      this.module = module;
      // Mirrors library = true so that an unused binding is not reported as an error.
      setLibrary(true);
    }

    @Override public Parameters get() {
      return module.provideParameters();
    }
  }

  /**
   * A {@code @Provides} method binding for {@link BaseModule#provideNetworkService(NetworkServiceImpl)}.
   */
  public static final class ProvideNetworkServiceProvidesAdapter extends ProvidesBinding<NetworkService> implements Provider<NetworkService> {
    private final BaseModule module;
    /**
     * Null until attach runs; afterwards holds the binding that builds NetworkServiceImpl.
     */
    private Binding<NetworkServiceImpl> param0;

    public ProvideNetworkServiceProvidesAdapter(BaseModule module) {
      super("de.ixvoza.mobiletv.di.service.NetworkService", true, "de.ixvoza.mobiletv.di.module.BaseModule", "provideNetworkService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // The key names the concrete class, and getBindings contributes no binding for it, so the
      // linker must resolve it outside this adapter; BaseModule.class is recorded as the requester
      // for error reports.
      param0 = (Binding<NetworkServiceImpl>) linker.requestBinding("de.ixvoza.mobiletv.di.service.NetworkServiceImpl", BaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring the implementation binding lets the graph link and validate it before this one
      // is used.
      getBindings.add(param0);
    }

    @Override public NetworkService get() {
      // Resolves the implementation and passes it through; the singleton flag set in the
      // constructor makes the graph reuse the first result.
      return module.provideNetworkService(param0.get());
    }
  }

  /**
   * A {@code @Provides} method binding for {@link BaseModule#provideApiService(ApiServiceImpl)}.
   */
  public static final class ProvideApiServiceProvidesAdapter extends ProvidesBinding<ApiService> implements Provider<ApiService> {
    private final BaseModule module;
    private Binding<ApiServiceImpl> param0;

    public ProvideApiServiceProvidesAdapter(BaseModule module) {
      super("de.ixvoza.mobiletv.di.service.ApiService", true, "de.ixvoza.mobiletv.di.module.BaseModule", "provideApiService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Same pattern as the network adapter: the concrete ApiServiceImpl key is requested here and
      // returned unchanged by provideApiService.
      param0 = (Binding<ApiServiceImpl>) linker.requestBinding("de.ixvoza.mobiletv.di.service.ApiServiceImpl", BaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(param0);
    }

    @Override public ApiService get() {
      return module.provideApiService(param0.get());
    }
  }

  /**
   * A {@code @Provides} method binding for {@link BaseModule#provideDatabaseService()}.
   */
  public static final class ProvideDatabaseServiceProvidesAdapter extends ProvidesBinding<DatabaseService> implements Provider<DatabaseService> {
    /**
     * No param field, because provideDatabaseService takes no arguments, so there is no attach or
     * dependency reporting to do.
     */
    private final BaseModule module;

    public ProvideDatabaseServiceProvidesAdapter(BaseModule module) {
      super("de.ixvoza.mobiletv.di.service.DatabaseService", true, "de.ixvoza.mobiletv.di.module.BaseModule", "provideDatabaseService");
      this.module = module;
      setLibrary(true);
    }

    @Override public DatabaseService get() {
      // The instance is built from the module's own helper, not from another graph binding.
      return module.provideDatabaseService();
    }
  }

  /**
   * A {@code @Provides} method binding for {@link BaseModule#provideTimeService(TimeServiceImpl)}.
   */
  public static final class ProvideTimeServiceProvidesAdapter extends ProvidesBinding<TimeService> implements Provider<TimeService> {
    private final BaseModule module;
    private Binding<TimeServiceImpl> param0;

    public ProvideTimeServiceProvidesAdapter(BaseModule module) {
      super("de.ixvoza.mobiletv.di.service.TimeService", true, "de.ixvoza.mobiletv.di.module.BaseModule", "provideTimeService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Requests the TimeServiceImpl binding; until this runs, param0 is null and get would throw.
      param0 = (Binding<TimeServiceImpl>) linker.requestBinding("de.ixvoza.mobiletv.di.service.TimeServiceImpl", BaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(param0);
    }

    @Override public TimeService get() {
      return module.provideTimeService(param0.get());
    }
  }

  /**
   * A {@code @Provides} method binding for {@link BaseModule#provideCacheService(CacheServiceImpl)}.
   */
  public static final class ProvideCacheServiceProvidesAdapter extends ProvidesBinding<CacheService> implements Provider<CacheService> {
    private final BaseModule module;
    private Binding<CacheServiceImpl> param0;

    public ProvideCacheServiceProvidesAdapter(BaseModule module) {
      super("de.ixvoza.mobiletv.di.service.CacheService", true, "de.ixvoza.mobiletv.di.module.BaseModule", "provideCacheService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Requests CacheServiceImpl; like the other implementation keys, it resolves outside this
      // module.
      param0 = (Binding<CacheServiceImpl>) linker.requestBinding("de.ixvoza.mobiletv.di.service.CacheServiceImpl", BaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(param0);
    }

    @Override public CacheService get() {
      return module.provideCacheService(param0.get());
    }
  }
}
