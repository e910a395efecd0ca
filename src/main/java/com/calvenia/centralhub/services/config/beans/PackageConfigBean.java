package com.calvenia.centralhub.services.config.beans;

/**
 * Gson target of the hidden package config (asset app/p). This build holds no key for it, so it
 * is never filled; nothing reads its fields.
 */
public class PackageConfigBean {
}
