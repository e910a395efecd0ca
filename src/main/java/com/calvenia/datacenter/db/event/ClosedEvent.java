package com.calvenia.datacenter.db.event;

/**
 * Posted on a database helper's bus after its database was closed.
 */
public class ClosedEvent {
}
