/*
 * Drives a Bluetooth serial peripheral. connect opens an RFCOMM socket to the given address and
 * shares its streams with Device. Commands are written and replies read using several framings:
 * until a marker byte, until a DLE-ETX pair, by a fixed count, or by a length byte. initializeFPS,
 * getMinuate, receive and createMinuate run the biometric sequence, and readData reads a
 * magnetic-stripe card through Device, checks each track's LRC and decodes it. connect must
 * succeed before any send or read, since all of them use os and in.
 */
package com.android.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.telrero.utils.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SerialPort
{
	private static final String TAG = "NSWIPEIT";
	public static final byte STX = 2;
	public static final byte PACKET_ID = 'a';
	/**
	 * Sequence byte placed in each getMinuate packet. It is static, so all instances share it; it
	 * increments after each acknowledged reply and wraps from 127 to -128.
	 */
	public static byte RC = 1;
	private String connParams;
	private OutputStream os;
	private InputStream in;
	/**
	 * Static, so a later connect replaces the socket that disconnect closes for every instance.
	 */
	public static BluetoothSocket sock;
	byte ETX = 0x03;
	byte DLE = 27;
	ByteBuffer buffer = null;

	byte curPCB = 0;
	byte curNAD = (byte) 0x42;
	byte[] protocol = new byte[256];
	byte[] data1, data2, data3;

	private Device dev = null;

	/**
	 * Flag used to set Return Code to app.
	 */
	private String[] returnMsg = new String[100];
	private int msgIndex = 0;
	private int returnCode = 0;

	/**
	 * Return result codes.
	 */
	public static final int NO_ERROR = 0;
	public static final int TRACK1_READERROR = 1;
	public static final int TRACK2_READERROR = 2;
	public static final int MAGCARD_READERROR = 3;
	public static final int LRC_ERROR = 4;
	public static final int NO_DATA = 5;
	public static final int FAILED = 10;

	private String Track1Data = "";
	private String Track2Data = "";
	private String msg = "";

	public SerialPort(String params)
	{
		connParams = params;
	}

	/**
	 * Uses reflection to call createInsecureRfcommSocket on channel 1 for the address in
	 * connParams. If the socket fails to connect, it is closed before the exception is rethrown,
	 * and os, in and dev keep their earlier values.
	 */
	public void connect() throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, IOException
	{

		Log.v(TAG, "Start connecting to " + connParams);

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = bluetoothAdapter.getRemoteDevice(connParams);
		Method m = printer.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
		sock = (BluetoothSocket) m.invoke(printer, 1);
		try
		{
			sock.connect();
		}
		catch (IOException e)
		{
			sock.close();
			throw e;
		}
		os = sock.getOutputStream();
		in = sock.getInputStream();
		// The magnetic stripe reader (readData) talks through a Device on the same link.
		dev = new Device(connParams);
		// Device reads only from its static streams, so they must be set here for readData to
		// work.
		Device.os = os;
		Device.in = in;
	}

	public void disconnect() throws IOException
	{
		if (sock != null)
		{
			sock.close();
		}
	}

	/**
	 * Writes data and reads until byte 0x80 arrives, then returns it. If an exception stops the
	 * read early, the last byte read is returned instead, which is how initializeFPS detects
	 * failure.
	 */
	public byte sendDataInit(byte[] data)
	{
		byte rd = 0x00;
		try
		{
			os.write(data);
			os.flush();
			do
			{
				rd = (byte) in.read();
			}
			while (rd != (byte) 0x80);
		}
		catch (Exception e)
		{
		}
		return rd;
	}

	/**
	 * Reads the reply until a DLE (27) is followed by an ETX (3) and returns every byte, including
	 * that pair. It returns null if writing or reading throws. Unlike receive, it does not check
	 * whether the DLE is itself escaped.
	 */
	public byte[] sendDataEnroll(byte[] enroll)
	{

		byte rd = 0x00;
		byte[] response1 = null;
		ByteBuffer buffer = new ByteBuffer();
		int i = 0;
		try
		{

			os.write(enroll);
			os.flush();
			Thread.sleep(10);
			byte temp = 0x00;
			do
			{

				temp = rd;
				rd = (byte) in.read();
				buffer.appendByte(rd);
			}
			while (temp != DLE || rd != ETX);

			response1 = buffer.getBuffer();

		}
		catch (Exception e)
		{

		}
		return response1;
	}

	/**
	 * Write-only: no reply is read and exceptions are ignored.
	 */
	public void sendData(byte[] data)
	{

		byte rd = 0x00;
		try
		{

			os.write(data);
			os.flush();
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Skips input up to the first STX, then keeps every byte up to a DLE-ETX pair, counting DLEs
	 * so that an escaped one does not end the frame. With DLE DLE ETX the run before ETX is two
	 * (even), so the ETX is data and reading continues. With DLE DLE DLE ETX the run is three, so
	 * the frame ends. The returned bytes include the STX and the closing DLE ETX.
	 */
	public byte[] receive(byte STX, byte ETX) throws Exception
	{
		buffer = new ByteBuffer();
		byte[] res = null;
		byte rd = 0x00;
		do
		{
			rd = (byte) in.read();
		}
		while (rd != STX);
		buffer.appendByte(rd);

		byte prev = 0x00;
		byte pPrev = 0x00;
		byte DLE = 0x1B;
		while (true)
		{
			pPrev = prev;
			prev = rd;
			rd = (byte) in.read();

			buffer.appendByte(rd);

			if (rd == ETX && prev == DLE)
			{
				if (pPrev == DLE)
				{
					byte[] temp = buffer.getBuffer();
					// Index length-4 is the byte before the two DLEs already seen, so DLECNT
					// counts only the extra ones. An even extra count means an even total run.
					int i = temp.length - 4;
					int DLECNT = 0;
					while (temp[i] == DLE)
					{
						DLECNT++;
						i--;
					}
					if (DLECNT % 2 == 0)
						continue;
				}
				res = buffer.getBuffer();
				if (res.length == 0)
				{
					return null;
				}
				return res;
			}
		}

	}

	/**
	 * If format or smartCard is set, the command is wrapped by makeCommandFormat, which also flips
	 * curPCB. A positive resLen reads exactly that many bytes. Otherwise, smartCard reads a
	 * length-prefixed reply, and with neither nothing is read and null is returned. Errors are
	 * printed and give null.
	 */
	public byte[] send(byte[] data, byte resLen, boolean format, boolean smartCard)
	{

		if (format || smartCard)
		{
			data = makeCommandFormat(data);
		}

		byte rd = 0x00;
		ByteBuffer buffer = new ByteBuffer();
		byte[] res = null;
		try
		{
			os.write(data);
			os.flush();

			// contactless card reader
			if (resLen > 0)
			{
				// Because i is a byte, resLen can be at most 127.
				for (byte i = 0; i < resLen; i++)
				{
					rd = (byte) in.read();
					buffer.appendByte(rd);
				}
				res = buffer.getBuffer();
			}
			else if (smartCard)
			{// contact smart card reader
				res = receiveFromContactCard();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		Log.d(TAG, "Status: " + HexUtil.byteArrayToHexString(res));
		return res;

	}

	/**
	 * Builds the frame as NAD, PCB, length and the command bytes, followed by the XOR of all of
	 * them. Example: command 01 02 with curPCB 0 gives 42 00 02 01 02 43, and the next call uses
	 * PCB 0x40. The command must be at most 252 bytes so the XOR byte fits in the 256-byte
	 * protocol array.
	 */
	public byte[] makeCommandFormat(byte[] command)
	{
		int size = command.length;
		protocol[0] = curNAD;
		protocol[1] = curPCB;
		protocol[2] = (byte) size;
		for (int i = 0; i < size; i++)
		{
			protocol[i + 3] = command[i];
		}
		protocol = findExOr(protocol, size + 3);
		// The PCB alternates between 0x00 and 0x40 on each formatted command, so an extra or
		// skipped call shifts the sequence.
		if (curPCB == 0)
		{
			curPCB = 0x40;
		}
		else
		{
			curPCB = 0x00;
		}
		int outGngDataLen = size + 4;
		byte[] temp = new byte[outGngDataLen];
		System.arraycopy(protocol, 0, temp, 0, outGngDataLen);
		return temp;
	}

	/**
	 * Reads a response from the contact card reader; the third byte gives the length of the rest.
	 * 
	 * @return
	 * @throws Exception
	 */
	public byte[] receiveFromContactCard() throws Exception
	{
		ByteBuffer buffer = new ByteBuffer();
		byte temp = 0x00;
		int temp1 = 0;
		boolean isFirst = true;
		// Reads three header bytes. On the third, count grows by that byte's value plus one, so
		// that many more bytes are read. Example: a third byte of 05 sets count to 7, the
		// decrement makes it 6, and the reply totals 3 + 5 + 1 = 9 bytes. isFirst stops later
		// bytes from extending the count again.
		for (int count = 3; count > 0; count--)
		{
			temp = (byte) in.read();
			buffer.appendByte(temp);
			if (count == 1 && isFirst)
			{
				temp1 = (temp & 0xFF);
				count = count + temp1 + 1;
				isFirst = false;
			}
		}
		return buffer.getBuffer();
	}

	/**
	 * XORs the first length bytes and stores the result at index length, changing the array passed
	 * in.
	 */
	private static byte[] findExOr(byte[] protocol, int length)
	{
		byte exOr = 0x00;
		for (int i = 0; i < length; i++)
		{
			exOr = (byte) (exOr ^ protocol[i]);
		}
		protocol[length] = exOr;
		return protocol;

	}

	/* Bio Metric Data */

	public void initializeFPS()
	{
		// Stops unless sendDataInit reports 0x80; otherwise it waits one second and runs
		// getMinuate.
		byte[] data = HexString.hexToBuffer("8AC990045C");
		if (sendDataInit(data) != (byte) 0x80)
		{
			return;
		}
		try
		{
			java.lang.Thread.sleep(1000);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		getMinuate();
	}

	/**
	 * Sends an 18-byte packet made of STX, 0x61, RC and the fixed 15-byte payload, then reads the
	 * framed reply with receive. It acknowledges with 02 62 plus the reply's third byte,
	 * increments RC and passes the reply to createMinuate. If no reply arrives, it returns before
	 * acknowledging, so RC does not advance.
	 */
	public void getMinuate()
	{
		byte[] packet = new byte[18];
		byte[] payload = new byte[] { 0x21, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00, 0x01, (byte) 0xDD, 0x69,
				0x1B, 0x03 };
		packet[0] = 0x02;
		packet[1] = 0x61;
		packet[2] = RC;
		System.arraycopy(payload, 0, packet, 3, payload.length);
		// The bytes sendDataEnroll returns are not kept; getMinutaeData then waits for the next
		// STX frame on the stream.
		sendDataEnroll(packet);
		byte[] miniatueData = getMinutaeData();
		if (miniatueData == null)
		{
			return;
		}
		try
		{
			Thread.sleep(100);

		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		byte[] ack = new byte[3];
		ack[0] = 0x02;
		ack[1] = 0x62;
		ack[2] = miniatueData[2];
		sendData(ack);
		RC++;
		createMinuate(miniatueData);
	}

	/**
	 * Returns null if receive throws, which getMinuate treats as no data.
	 */
	public byte[] getMinutaeData()
	{
		byte[] data = null;
		try
		{
			data = receive((byte) 0x02, (byte) 0x03);

		}
		catch (Exception e)
		{

		}
		return data;
	}

	/**
	 * Drops two bytes from each end of the frame, unstuffs the rest, then keeps bytes 13 through
	 * length-3. Example: a 40-byte frame leaves 36 bytes, and if nothing was stuffed, 21 bytes
	 * remain. The result replaces data1.
	 */
	public void createMinuate(byte[] data)
	{
		byte[] minData = new byte[data.length - 4];
		int j = 0;
		int k = 0;
		for (int len = 2; len < data.length - 2; len++)
		{
			minData[j] = data[len];
			j++;
		}
		try
		{
			Thread.sleep(10);
		}
		catch (Exception e)
		{

		}
		byte[] unStuffMinData = Unstuff(minData);
		byte[] actualMinData = new byte[unStuffMinData.length - 15];
		for (int m = 13; m < unStuffMinData.length - 2; m++)
		{
			actualMinData[k] = unStuffMinData[m];
			k++;
		}
		data1 = actualMinData;
	}

	/**
	 * Replaces escape pairs: 1B 12 becomes 11, 1B 14 becomes 13, and 1B 1B becomes 1B. A 1B
	 * followed by any other byte, or at the end, is copied unchanged. Example: 05 1B 14 06 becomes
	 * 05 13 06.
	 */
	public static byte[] Unstuff(byte[] data)
	{

		ByteBuffer out = new ByteBuffer();
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] == 0x1B && i + 1 < data.length
					&& (data[i + 1] == 0x12 || data[i + 1] == 0x1B || data[i + 1] == 0x14))
			{
				i++;
				out.appendByte(data[i] == 0x1B ? data[i] : (byte) (data[i] - 1));
			}
			else
			{
				out.appendByte(data[i]);
			}
		}
		return out.getBuffer();
	}

	/* Biometric */

	/**
	 * method readData.
	 */
	public void readData()
	{
		// The track fields are cleared first, so a failed read leaves them empty instead of
		// holding the previous card's data.
		resetReturnCodes();
		Track1Data = "";
		Track2Data = "";
		testMagneticStrip();

	}

	/**
	 * method testMagneticStrip.
	 */
	private void testMagneticStrip()
	{
		String responseTrack2 = "";
		try
		{
			// Discards leftover bytes so that the next 0x8A starts a new frame.
			dev.cleanUp();

			int lrcRecv = 0;
			String response = null;
			StringBuffer readBuffer = new StringBuffer();
			// The first frame is read as track 1. A second read for track 2 happens only when the
			// first one's LRC matched.
			lrcRecv = dev.receiveMagneticStripData(readBuffer);
			if (lrcRecv != -1)
			{
				response = vProcessData(readBuffer, lrcRecv);
				if (response == null)
				{
					returnCode = TRACK1_READERROR;
					returnMsg[msgIndex++] = "Track1Data Error";
				}
				if (!response.equals("LRC ERROR "))
				{
					StringBuffer readBufferTrack2 = new StringBuffer();

					lrcRecv = dev.receiveMagneticStripData(readBufferTrack2);
					responseTrack2 = vProcessData(readBufferTrack2, lrcRecv);
					if (responseTrack2 == null || responseTrack2.equals("LRC ERROR "))
					{
						returnCode = TRACK2_READERROR;
						returnMsg[msgIndex++] = "Track2Data Error";
					}
				}
				else
				{
					returnCode = LRC_ERROR;
					returnMsg[msgIndex++] = "LRC ERROR";
				}
			}
			else
			{
				// A -1 result with header 0xd2 leaves returnCode as MAGCARD_READERROR, the second
				// of the two assignments.
				if (readBuffer.charAt(0) == (char) 0xd2)
				{
					returnCode = NO_DATA;
					returnMsg[msgIndex++] = "Magnetic card is not swiped Properly";
					returnCode = MAGCARD_READERROR;
				}
			}
		}
		catch (Exception e)
		{
			returnMsg[msgIndex++] = "Exception during MagneticCard test:" + e;
			returnCode = FAILED;
		}
	}

	/**
	 * Compares the LRC computed over the buffer with the received one. On a match, the header
	 * selects track 1 (0xd0), track 2 (0xd1) or a swipe error (0xd2), and the tracks are decoded
	 * into their fields. A mismatch sets msg to "LRC ERROR ", the exact string testMagneticStrip
	 * compares against, trailing space included.
	 */
	private String vProcessData(final StringBuffer readBuffer, int lrcRecv)
	{
		int lrcCalc = 0;

		try
		{
			lrcCalc = this.CalcLRC(new String(readBuffer));

			if (lrcCalc == lrcRecv)
			{
				if (readBuffer.charAt(0) == (char) 0xd0)
				{
					Track1Data = Decryption(new String(readBuffer));
					msg = "Track1Data-----" + Track1Data + "\n";
				}
				if (readBuffer.charAt(0) == (char) 0xd1)
				{
					Track2Data = Decryption(new String(readBuffer));
					msg = "Track2Data-----" + Track2Data + "\n";
				}
				if (readBuffer.charAt(0) == (char) 0xd2)
				{
					msg = "Swipe Error----- " + readBuffer;
				}
			}
			else
			{
				msg = "LRC ERROR ";
			}
		}
		catch (Exception pwe)
		{
			returnCode = FAILED;
		}
		return msg;
	}

	/**
	 * Drops the header character. For each remaining character, it rotates the low 8 bits right by
	 * the low three bits of the key character at count % 10, then inverts them. Example: 0x0F
	 * rotated by 1 gives 0x87, which inverts to 0x78.
	 */
	private String Decryption(final String encText)
	{
		String EncDecKey = "IMPRESSIVE";
		String TempInp = "";
		char tempEnc[] = new char[encText.length()];

		int[] decrypted_info = new int[encText.length()];

		TempInp = encText.substring(1, encText.length());

		for (int count = 0; count < TempInp.length(); count++)
		{
			decrypted_info[count] = 0;
			decrypted_info[count] = (int) TempInp.charAt(count);

			for (int count1 = 0; count1 < (EncDecKey.charAt(count % 10) & 0x07); count1++)
			{
				if ((decrypted_info[count] & 0x01) > 0)
				{
					decrypted_info[count] = decrypted_info[count] >> 1;
					decrypted_info[count] |= 0x80;
				}
				else
				{
					decrypted_info[count] = decrypted_info[count] >> 1;
				}
			} // End of Bit Rotation Loop
			decrypted_info[count] = decrypted_info[count] ^ 0xFF;

			tempEnc[count] = (char) decrypted_info[count];
		} // End of Decryption Loop

		String s = new String(tempEnc, 0, TempInp.length());

		return s;
	}

	private int CalcLRC(final String encText)
	{
		int lrcCalc = 0;
		int temp;
		for (int count = 0; count < encText.length(); count++)
		{
			temp = (int) encText.charAt(count);
			lrcCalc = lrcCalc ^ temp;
		}
		lrcCalc = lrcCalc ^ 4;

		return lrcCalc;
	}

	public String getTrack1Data()
	{
		return Track1Data;
	}

	public String getTrack2Data()
	{

		return Track2Data;
	}

	/**
	 * method reset returnCodes.
	 */
	private void resetReturnCodes()
	{
		// msgIndex returns to zero so that new messages fill returnMsg from slot 0.
		returnCode = 0;
		returnMsg = new String[100];
		msgIndex = 0;
	}

	public int getReturnCode()
	{
		return returnCode;
	}

	public String[] getReturnMsg()
	{
		return returnMsg;
	}

}
