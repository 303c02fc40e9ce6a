/*
 * Reports, for each play mode, whether previous and next requests are intercepted.
 */
package com.jieli.audio.media_player;

public interface PlayModeSupport {
    boolean isPrevIntercepted(JL_PlayMode playMode);
    boolean isNextIntercepted(JL_PlayMode playMode);
}
