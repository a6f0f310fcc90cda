package de.ixvoza.mobiletv.di;

/**
 * Interface to inject parameters via Dagger.
 */
public interface Parameters {

    /**
     * Bound as a singleton in BaseModule, which always returns BundesParameters.
     */
    String getApiUrl();

    String getApiKey();
}
