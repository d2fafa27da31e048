// Stand-in for the play mode of the video SDK's demo classes (com.easefun.polyvsdk), which no registry
// serves: the orientation a video opens in.
package com.easefun.polyvsdk;

public enum PlayMode {
    landScape, portrait
}
