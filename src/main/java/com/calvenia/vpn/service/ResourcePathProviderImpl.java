package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.IResourcePathProvider;

/**
 * The app keeps its files in the standard app directories, so this service names no paths of its
 * own; it is registered so modules can look it up.
 */
public final class ResourcePathProviderImpl implements IResourcePathProvider {
    public static ResourcePathProviderImpl instance;
}
