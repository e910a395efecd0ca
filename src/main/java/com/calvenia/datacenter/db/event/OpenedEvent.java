package com.calvenia.datacenter.db.event;

/**
 * Posted on a database helper's bus after its database was (re)opened.
 */
public class OpenedEvent {
}
