/*
 * Dagger binding that builds ApiServiceImpl. The linker calls attach to resolve the Parameters and
 * NetworkService bindings. get then creates the object with its no-argument constructor and fills
 * both fields through injectMembers, so attach must run before get or injectMembers.
 */
package de.ixvoza.mobiletv.di.service;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.ixvoza.mobiletv.di.Parameters;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ApiServiceImpl>} which also implements {@code javax.inject.Provider} and {@code dagger.MembersInjector}.
 */
public final class ApiServiceImpl$$InjectAdapter extends Binding<ApiServiceImpl> implements MembersInjector<ApiServiceImpl>, Provider<ApiServiceImpl> {
  private Binding<Parameters> parameters;
  private Binding<NetworkService> networkService;

  public ApiServiceImpl$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching the @Singleton on ApiServiceImpl, so
    // one instance is shared.
    super("de.ixvoza.mobiletv.di.service.ApiServiceImpl", "members/de.ixvoza.mobiletv.di.service.ApiServiceImpl", true, ApiServiceImpl.class);
  }

  @Override
  public void attach(Linker _linker) {
    parameters = (Binding<Parameters>)_linker.requestBinding("de.ixvoza.mobiletv.di.Parameters", ApiServiceImpl.class, getClass().getClassLoader());
    networkService = (Binding<NetworkService>)_linker.requestBinding("de.ixvoza.mobiletv.di.service.NetworkService", ApiServiceImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // Both dependencies go into the members set rather than the constructor set because they are
    // only used for field injection.
    injectMembersBindings.add(parameters);
    injectMembersBindings.add(networkService);
  }

  @Override
  public ApiServiceImpl get() {
    ApiServiceImpl result = new ApiServiceImpl();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApiServiceImpl object) {
    object.parameters = parameters.get();
    object.networkService = networkService.get();
  }

}
