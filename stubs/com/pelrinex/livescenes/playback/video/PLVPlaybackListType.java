// Stand-in for the playback list type of the live-scenes SDK (com.pelrinex.livescenes), which no registry
// serves.
package com.pelrinex.livescenes.playback.video;

public enum PLVPlaybackListType {
    VOD, PLAYBACK
}
