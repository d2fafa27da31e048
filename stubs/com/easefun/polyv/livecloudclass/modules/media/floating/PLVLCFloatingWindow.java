// Stand-in for the floating player window of the live-scenes demo modules (com.easefun.polyv.livecloudclass),
// which no registry serves: the flag that the app was brought up from the floating window.
package com.easefun.polyv.livecloudclass.modules.media.floating;

public class PLVLCFloatingWindow {
    public static boolean launchByFloatingWindow;
}
