// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.device;

/** The terminal as the EMV kernels see it; the app's DeviceImplNeptune implements it. */
public interface IDevice {
}
