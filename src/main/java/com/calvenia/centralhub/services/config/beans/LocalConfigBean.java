package com.calvenia.centralhub.services.config.beans;

/**
 * Gson target of the hidden local config (asset app/c). This build holds no key for it, so it is
 * never filled; nothing reads its fields.
 */
public class LocalConfigBean {
}
