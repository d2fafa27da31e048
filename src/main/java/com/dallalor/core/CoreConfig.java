package com.dallalor.core;

import android.app.Application;

/**
 * Process-wide settings of the library. The application registers itself with setApplication
 * when it starts.
 */
public class CoreConfig {

    private static final CoreConfig INSTANCE = new CoreConfig();

    /** 1 once the user agreed to the privacy protocol. */
    public static int agree_protocol = 0;
    /** Phone information (device id and the like) may be read once the user allowed it. */
    public static boolean canGetPhoneInfo = false;
    public static boolean isNotificationEnable = true;
    /** 1 for an administrator account. */
    public static int isAdmin = 0;
    /** Use the pad layouts on pad devices. */
    public static boolean fitPadScreen = true;
    /** Local clock minus server clock in milliseconds (see TimeUtil). */
    public static long deltaTime = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean disablePLVScenesMarquee = false;

    private Application application;

    public static CoreConfig getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * The registered application; before registration, the process's current application.
     */
    public Application getApplication() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return application;
    }
}
