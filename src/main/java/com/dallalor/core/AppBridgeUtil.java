/*
 * Holds one process-wide toast callback in a static field: any code can register an implementation
 * through the setter and read it back later, and the getter returns null until one is set.
 */
package com.dallalor.core;

public class AppBridgeUtil {

    public interface MyToastInterface {

        void showToastShort(String msg);

    }

    private static MyToastInterface sMyToastInterface;

    public static void setMyToastInterface(MyToastInterface myToastInterface) {
        AppBridgeUtil.sMyToastInterface = myToastInterface;
    }


    public static MyToastInterface getMyToastInterface() {
        return sMyToastInterface;
    }


}
