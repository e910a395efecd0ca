package com.calvenia.datacenter.event;

/**
 * Posted on CommonRepository's bus once, when the user has agreed to the privacy policy.
 */
public class PrivacyAgreedEvent {
}
