package com.jieli.audio.media_player;

public interface PlayModeSupport {
    boolean isNextAllowed(JL_PlayMode playMode);
    boolean isPreviousAllowed(JL_PlayMode playMode);
}
