package com.telrero.view;

import com.pax.dal.IDAL;
import com.pax.dal.IPed;
import com.pax.dal.stub.DalStub;
import com.pax.jemv.device.IDevice;

/**
 * The terminal's devices for the app and the EMV kernels.
 */
public class DeviceImplNeptune implements IDevice {

	private static final DeviceImplNeptune instance = new DeviceImplNeptune();

	public static DeviceImplNeptune getInstance() {
		return instance;
	}

	public IDAL getDal() {
		return DalStub.getDal();
	}

	public IPed getPed() {
		return getDal().getPed();
	}
}
