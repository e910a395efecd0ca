package com.calvenia.common.services;

import com.calvenia.centralhub.services.IAudioPlayer;

/** The sound service; registered at start-up, it plays nothing until a caller asks it to. */
public class AudioPlayerImpl implements IAudioPlayer {
    public static AudioPlayerImpl instance;
}
