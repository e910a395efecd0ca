package com.calvenia.centralhub.services;

/** A stable id for this installation, sent with requests so the server can tell devices apart. */
public interface IDeviceId {
    String getDeviceId();
}
