package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaLog;

import java.util.HashMap;

/**
 * Caches the sources of another SourceProvider, by id and by package. Only found sources are
 * kept, so a source registered later is found on the next request. When the inner provider
 * reads LWM, the cache is dropped whenever LWM's source table changes, so updated and deleted
 * sources are read again.
 */
public class CachingSourceProvider implements SourceProvider {

    private final SourceProvider sourceProvider;

    private final HashMap<Integer, Source> sourcesById = new HashMap<Integer, Source>();

    private final HashMap<String, Source> firstSourcesByPackage = new HashMap<String, Source>();

    /**
     * Creates a cache in front of a provider.
     * @param sourceProvider The provider to ask on a miss.
     */
    public CachingSourceProvider(SourceProvider sourceProvider) {
        this.sourceProvider = sourceProvider;
        if (sourceProvider instanceof LwmSourceProvider) {
            ((LwmSourceProvider) sourceProvider).setChangeListener(new Runnable() {
                @Override
                public void run() {
                    clearCache();
                }
            });
        }
    }

    @Override
    public synchronized Source getSource(int sourceId) {
        Source source = sourcesById.get(sourceId);
        if (source == null) {
            source = sourceProvider.getSource(sourceId);
            if (source != null) {
                sourcesById.put(sourceId, source);
            }
        }
        return source;
    }

    @Override
    public synchronized Source getFirstSource(String packageName) {
        Source source = firstSourcesByPackage.get(packageName);
        if (source == null) {
            source = sourceProvider.getFirstSource(packageName);
            if (source != null) {
                firstSourcesByPackage.put(packageName, source);
            }
        }
        return source;
    }

    @Override
    public void close() {
        sourceProvider.close();
        clearCache();
    }

    private synchronized void clearCache() {
        AhaLog.d("Sources changed, dropping the source cache.");
        sourcesById.clear();
        firstSourcesByPackage.clear();
    }
}
