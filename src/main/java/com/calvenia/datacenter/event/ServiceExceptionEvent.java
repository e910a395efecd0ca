package com.calvenia.datacenter.event;

/**
 * Posted on CommonRepository's bus when the server answers that its service is failing.
 */
public class ServiceExceptionEvent {
}
