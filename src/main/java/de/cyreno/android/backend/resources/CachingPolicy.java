package de.cyreno.android.backend.resources;

public abstract class CachingPolicy {
    /**
     * Checks, whether a specific resource has to be cached.
     * @param  resourceUri  resource URI
     * @return  0, if resource is not enabled for caching,
     *          any other value if cached copies may be used.
     */
    public abstract long getCacheValidity(String resourceUri);

}
