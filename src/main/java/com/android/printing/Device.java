/*
 * Reads framed magnetic-stripe data from an input stream that SerialPort.connect places in the
 * static in and os fields, so every Device shares one link. cleanUp discards pending bytes before
 * a read, then receiveMagneticStripData collects one track frame and returns its trailing check
 * byte. Read errors are recorded as text in returnMsg instead of being thrown.
 */
package com.android.printing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Device extends TimerTask
{

	private String[] returnMsg = new String[100];
	private int msgIndex = 0;
	public int returnCode = 0;

	private static final int NO_ERROR = 0;
	private static final int INVALID_DEVICE_NAME = 1;
	private static final int CONNECT_FAILED = 2;
	private static final int RECONNECT_FAILED = 3;
	private static final int PRINTER_BAUD_CHANGE_FAILED = 4;
	private static final int SMARTCARD1_BAUD_CHANGE_FAILED = 5;
	private static final int SMARTCARD2_BAUD_CHANGE_FAILED = 6;
	private static final int FPS_BAUD_CHANGE_FAILED = 7;
	private static final int FAILED = 10;
	static OutputStream os;
	/**
	 * Static and assigned from outside this class; both read methods need it set first.
	 */
	static InputStream in;
	public byte curPCB = 0;
	public byte curPCB1 = 0;
	private byte[] res;
	private TimerTask task;
	private Timer timer;
	private long TimeOut = 1000;
	public boolean[] enabledModule = null;
	public boolean baudchg = false;
	private boolean validname = true;

	public Device(String name)
	{
		String devName = name;
	}

	public int getReturnCode()
	{
		return returnCode;
	}

	public String[] getReturnMsg()
	{
		return returnMsg;
	}

	private void resetReturnCodes()
	{
		this.returnCode = 0;
		this.returnMsg = new String[100];
	}

	/**
	 * Skips every byte currently available so that the next read starts at a fresh frame, and
	 * returns how many bytes were dropped.
	 */
	public int cleanUp() throws IOException
	{
		int nos = in.available();
		in.skip(nos);
		return nos;
	}

	public int receiveMagneticStripData(StringBuffer readBuffer)
	{
		byte rd = (byte) 0x00;

		if (in == null)
		{
			throw new RuntimeException("Device is not connected...");
		}

		byte header = (byte) 0x00;
		int c;
		int lrcRecv = -1;

		try
		{
			do
			{
				rd = (byte) in.read();
			}
			while (rd != (byte) 0x8A);

			c = in.read();

			readBuffer.append((char) c);
			header = (byte) c;

			if (header == (byte) 0xd0 || header == (byte) 0xd1 || header == (byte) 0xd3)
			{
				while (true)
				{
					c = in.read();

					if (c == 4)
					{
						lrcRecv = in.read();

						break;
					} // break if
					else
					{
						readBuffer.append((char) c);
					}
				} // while
			} // if chk header
		} // try
		catch (Exception e)
		{
			returnMsg[msgIndex++] = "Exception in receive " + e;
		}
		return lrcRecv;
	}

	@Override
	public void run()
	{
	}
}
