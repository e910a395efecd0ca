package com.calvenia.datacenter.db;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.calvenia.datacenter.base.EventDispatcher;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one Room database that is opened (and reopened) in the background. database is null
 * while it is not open. Each DAO call raises useCount while it runs, so a close waits for them.
 * Its bus carries OpenedEvent and ClosedEvent.
 */
public abstract class BaseDatabaseHelper {

    public final AtomicInteger useCount = new AtomicInteger();
    public volatile RoomDatabase database;
    public volatile boolean opened;

    public final Class<? extends RoomDatabase> databaseClass;
    /** The database file's name. */
    public final String name;
    public final Migration[] migrations;

    public final EventDispatcher eventDispatcher = new EventDispatcher();

    protected BaseDatabaseHelper(Class<? extends RoomDatabase> databaseClass, String name, Migration... migrations) {
        this.databaseClass = databaseClass;
        this.name = name;
        this.migrations = migrations;
    }

    public EventBus getEventBus() {
        return eventDispatcher.getBus();
    }
}
