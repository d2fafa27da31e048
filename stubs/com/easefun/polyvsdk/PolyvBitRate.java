// Stand-in for the video SDK's bitrate list (com.easefun.polyvsdk); the SDK is a device-side player service
// that can't run here. 0 means "automatic".
package com.easefun.polyvsdk;

public enum PolyvBitRate {
    ziDong(0), liuChang(1), gaoQing(2), chaoQing(3);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
