package com.sonyericsson.j2.content;

/**
 * Provides the event sources that extensions have registered in LWM.
 */
public interface SourceProvider {

    /**
     * Gets a source by its lwm id.
     * @param sourceId The lwm id of the source.
     * @return The source, or null if there is none.
     */
    Source getSource(int sourceId);

    /**
     * Gets the first registered source of a package.
     * @param packageName The package name of the extension.
     * @return The source with the lowest id, or null if the package has none.
     */
    Source getFirstSource(String packageName);

    /**
     * Releases the resources of the provider.
     */
    void close();
}
