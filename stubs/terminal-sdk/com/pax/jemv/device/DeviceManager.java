// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.device;

/** Holds the device the EMV kernels use. */
public final class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private volatile IDevice device;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void setIDevice(IDevice device) {
        this.device = device;
    }
}
