package com.calvenia.datacenter.repository;

/**
 * App-level state that outlives the screens; created on first use by the splash steps.
 */
public class AppRepository {

    public static volatile AppRepository instance;
}
