package com.calvenia.centralhub.services;

/** Usage statistics (connection counts and times). */
public interface IStatistics {
}
