package com.calvenia.datacenter.db;

/**
 * A database that cannot be used now, e.g. one that is not open.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }
}
