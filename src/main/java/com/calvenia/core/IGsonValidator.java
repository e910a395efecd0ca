package com.calvenia.core;

/** A Gson-parsed bean that can tell whether the parsed JSON held what it needs. */
public interface IGsonValidator {
    boolean isValidFromGson();
}
