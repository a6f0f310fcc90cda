package de.ixvoza.mobiletv.di.service;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Creates NetworkServiceImpl with its no-argument constructor, then fills the CacheService field.
 */
public final class NetworkServiceImpl$$InjectAdapter extends Binding<NetworkServiceImpl> implements MembersInjector<NetworkServiceImpl>, Provider<NetworkServiceImpl> {
  private Binding<CacheService> cacheServiceBinding;

  public NetworkServiceImpl$$InjectAdapter() {
    super("de.ixvoza.mobiletv.di.service.NetworkServiceImpl", "members/de.ixvoza.mobiletv.di.service.NetworkServiceImpl", true, NetworkServiceImpl.class);
  }

  /**
   * Links this binding. That is, creates bindings of all injectable
   * dependencies.
   *
   * @param linker to request needed dependencies.
   */
  @Override
  public void attach(Linker linker) {
    // The key must match CacheService's fully qualified name, or the binding cannot be found at
    // link time.
    cacheServiceBinding = (Binding<CacheService>) linker.requestBinding("de.ixvoza.mobiletv.di.service.CacheService", NetworkServiceImpl.class, getClass().getClassLoader());
  }

  /**
   * Collects this binding's dependencies.
   *
   * @param getBindings dependencies to be linked to this type's bindings.
   * @param injectMembersBindings dependencies to be linked to injected members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a member dependency, because the constructor takes no arguments.
    injectMembersBindings.add(cacheServiceBinding);
  }

  /**
   * Returns a fully injected instance.
   */
  @Override
  public NetworkServiceImpl get() {
    // Injection follows construction, so cacheService is unset while the constructor runs.
    NetworkServiceImpl result = new NetworkServiceImpl();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of {@code object}.
   *
   * @param object on which to inject dependencies.
   */
  @Override
  public void injectMembers(NetworkServiceImpl object) {
    object.cacheService = cacheServiceBinding.get();
  }
}
