package com.calvenia.centralhub.services;

/** Where the app keeps its downloaded and generated files. */
public interface IResourcePathProvider {
}
