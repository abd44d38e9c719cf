/*
 * Builds the image chain: a memory cache in front of a disk cache, which falls back to the network
 * downloader. The caching policy is handed to the disk cache only when createBackend runs, so it
 * must be set beforehand.
 */
package de.cyreno.android.backend.resources;

import android.content.Context;

public class ResourcesBackendFactory {
    private Context ctx;
    private CachingPolicy cachingPolicy;

    public ResourcesBackendFactory(Context context) {
        this.ctx = context;
    }

    public ResourcesBackend createBackend() {
        final ResourceBackendImpl backend = new ResourceBackendImpl();
        final ResourcesPersistentCachingBackend cachingResources = new ResourcesPersistentCachingBackend(ctx);
        cachingResources.setCachingPolicy(cachingPolicy);
        cachingResources.setResourcesBackend(backend);
        // Lookups therefore go to memory first, then disk, then network, and each backend in the
        // chain is new on every call.
        final InMemoryCachingBackend inMemoryBackend = new InMemoryCachingBackend(cachingResources);
        return inMemoryBackend;
    }

    public void setCachingPolicy(CachingPolicy cachingPolicy) {
        this.cachingPolicy = cachingPolicy;
    }
}
