/*
 * Sends one request string over a new TCP connection on each call and returns the server's reply,
 * or a fixed error message, as a String. Each public method connects with a 45-second connect and
 * read timeout, writes the request as UTF-8 bytes, reads the reply through util.readReply and
 * closes the socket. The two SendDataWithEncryption overloads put a plain header in front of the
 * AES-encrypted payload and decrypt the reply with a key read from default shared preferences. The
 * SendData overloads send and return text as is. Failures do not throw to the caller: the catch
 * blocks turn them into short error strings.
 */
package com.velneza.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crypto.AES;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.velneza.functions.util;
import com.zalnetor.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import org.apache.http.ConnectionClosedException;

public class SocketConection {
	
	/**
	 * Read from the app's string resources when the class first loads, so
	 * LoyaltyApplication.getInstance() must already return a live instance by then; every overload
	 * without an IP argument uses it.
	 */
	private static String ip = LoyaltyApplication.getInstance().getString(R.string.string_ip);
	/**
	 * Used only by the overloads that take neither IP nor port; SendData(String, int) keeps the
	 * default host but replaces this port.
	 */
	private static int port = 55000;
	
	/**
	 * Serves as both the connect timeout and the socket read timeout, so a call can wait up to
	 * 45000 ms = 45 s to connect and up to 45 s more on each blocking read.
	 */
	private static int timeout = 45000;//milis
	private static final String TAG = "NETWORK";
	
	/**
	 * Called from every finally block: it skips a null socket, which happens when the Socket was
	 * never created, and prints rather than throws an IOException. Closing a socket that the try
	 * block already closed has no effect.
	 */
	private static void closeQuietly(Socket s){
		if(s == null)
			return;
		try{
			s.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Encrypts Data with the key stored under "SessionKey" and sends the header plus ciphertext to
	 * the default ip and port. It returns the decrypted, trimmed reply, or an error string when
	 * the connection fails.
	 */
	public static String SendDataWithEncryption(Context context, String header, String Data){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Log.d(TAG, "Encrypting request");
		String SessionKey = preferences.getString("SessionKey", null);
		try {
			// The header goes out unencrypted ahead of the ciphertext. If encryption throws, the
			// call returns "Connection Error" without opening a socket.
			Data = header+AES.encrypt(Data, SessionKey);
			Log.d(TAG, "Sending: " + Data);
		} catch (Exception e1) {
			e1.printStackTrace();
			return "Connection Error";
		}
		String recvData="";
		Socket serversocket = null;
		try{
			SocketAddress sockaddr = new InetSocketAddress(ip, port);
		    serversocket = new Socket();
		    serversocket.connect(sockaddr, timeout);
		    // Set after connecting so the same 45 s limit applies to reads; a read that waits
		    // longer throws SocketTimeoutException, which the catch below turns into its timeout
		    // message.
		    serversocket.setSoTimeout(timeout);
	     
		    DataOutputStream dout;
		    DataInputStream din = null;
		    
		    dout = new DataOutputStream(serversocket.getOutputStream());
		    dout.flush();
		    // The request bytes are written with no length prefix or terminator added here; the
		    // reply below is decoded with the platform default charset, not UTF-8.
		    dout.write(Data.getBytes("UTF-8"));
		    
			byte[] recvBuffer;
			
			do{
				din = new DataInputStream(serversocket.getInputStream());
				recvBuffer = util.readReply(din);
			    recvData = new String(recvBuffer);
			}while(recvBuffer.toString().trim().equalsIgnoreCase(""));

			din.close();
			dout.close();
			serversocket.close();
			// A reply that is empty or only whitespace is reported as "Timeout Expired" instead of
			// being returned.
			if(recvData.trim().equalsIgnoreCase(""))
				return "Timeout Expired";
		}catch(ConnectionClosedException ex){
			ex.printStackTrace();
			return "Cannot Connect to server";
		}catch(SocketTimeoutException ex1){
			ex1.printStackTrace();
			return "Conncetion Timeout";
		}catch(Exception ex2){
			ex2.printStackTrace();
			return "Connection Error";
		}finally{
			closeQuietly(serversocket);
		}

		Log.d(TAG, "Received: " + recvData.trim());
		
		try {
			
			// If decryption throws, the stack trace is printed and the received text is returned
			// trimmed as it arrived, so in that case the caller gets the undecrypted string.
			recvData = AES.decrypt(recvData, SessionKey);
			Log.d(TAG, "Reply decrypted");
			

		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		
		return recvData.trim();
		
	}
	
	/**
	 * Follows the same flow as the overload above but targets the given IP and PORT and uses the
	 * key stored under "IEK" for both encryption and decryption.
	 */
	public static String SendDataWithEncryption(Context context, String header, String Data, String IP, int PORT){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Log.e(TAG, "Encrypting request");
		String SessionKey = preferences.getString("IEK", null);
		try {
			Data = header+AES.encrypt(Data, SessionKey);
			Log.d(TAG, "Sending: " + Data);
		} catch (Exception e1) {
			e1.printStackTrace();
			return "Connection Error";
		}
		String recvData="";
		Socket serversocket = null;
		try{
			SocketAddress sockaddr = new InetSocketAddress(IP, PORT);
		    serversocket = new Socket();
		    serversocket.connect(sockaddr, timeout);
		    serversocket.setSoTimeout(timeout);
	     
		    DataOutputStream dout;
		    DataInputStream din = null;
		    
		    dout = new DataOutputStream(serversocket.getOutputStream());
		    dout.flush();
		    dout.write(Data.getBytes("UTF-8"));
		    
			byte[] recvBuffer;
			
			do{
				din = new DataInputStream(serversocket.getInputStream());
				recvBuffer = util.readReply(din);
			    recvData = new String(recvBuffer);
			}while(recvBuffer.toString().trim().equalsIgnoreCase(""));

			din.close();
			dout.close();
			serversocket.close();
			if(recvData.trim().equalsIgnoreCase(""))
				return "Timeout Expired";
		}catch(ConnectionClosedException ex){
			ex.printStackTrace();
			return "Cannot Connect to server";
		}catch(SocketTimeoutException ex1){
			ex1.printStackTrace();
			return "Conncetion Timeout";
		}catch(Exception ex2){
			ex2.printStackTrace();
			return "Connection Error";
		}finally{
			closeQuietly(serversocket);
		}

		Log.d(TAG, "Received: " + recvData.trim());
		
		try {
			
			recvData = AES.decrypt(recvData, SessionKey);
			Log.d(TAG, "Reply decrypted");
			

		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		
		return recvData.trim();
		
	}
	
	/**
	 * Sends Data unencrypted to the given host and port and returns the trimmed reply or one of
	 * the same error strings.
	 */
	public static String SendData(String Data, String IP, int PORT){
			
			Log.e(TAG, "Sending: " + Data);
			String recvData="";
			Socket serversocket = null;
			try{
				SocketAddress sockaddr = new InetSocketAddress(IP, PORT);
			    serversocket = new Socket();
			    serversocket.connect(sockaddr, timeout);
			    serversocket.setSoTimeout(timeout);
		     
			    DataOutputStream dout;
			    DataInputStream din = null;
			    
			    dout = new DataOutputStream(serversocket.getOutputStream());
			    dout.flush();
			    dout.write(Data.getBytes("UTF-8"));
			    
				byte[] recvBuffer;
				
				do{
					din = new DataInputStream(serversocket.getInputStream());
					recvBuffer = util.readReply(din);
				    recvData = new String(recvBuffer);
				}while(recvBuffer.toString().trim().equalsIgnoreCase(""));

				din.close();
				dout.close();
				serversocket.close();
				if(recvData.trim().equalsIgnoreCase(""))
					return "Timeout Expired";
			}catch(ConnectionClosedException ex){
				ex.printStackTrace();
				return "Cannot Connect to server";
			}catch(SocketTimeoutException ex1){
				ex1.printStackTrace();
				return "Conncetion Timeout";
			}catch(Exception ex2){
				ex2.printStackTrace();
				return "Connection Error";
			}finally{
				closeQuietly(serversocket);
			}

			Log.e(TAG, "Received: " + recvData.trim());
		return recvData.trim();
	}
	
	/**
	 * Targets the default ip with the caller's PORT.
	 */
	public static String SendData(String Data,int PORT){
			
			Log.d(TAG, "Sending: " + Data);
			String recvData = "";
			Socket serversocket = null;
			try{
				SocketAddress sockaddr = new InetSocketAddress(ip, PORT);
			    serversocket = new Socket();
			    serversocket.connect(sockaddr, timeout);
			    serversocket.setSoTimeout(timeout);
		     
			    DataOutputStream dout;
			    DataInputStream din = null;
			    
			    dout = new DataOutputStream(serversocket.getOutputStream());
			    dout.flush();
			    dout.write(Data.getBytes("UTF-8"));
			    
				byte[] recvBuffer;
				
				do{
					din = new DataInputStream(serversocket.getInputStream());
					recvBuffer = util.readReply(din);
				    recvData = new String(recvBuffer);
				}while(recvBuffer.toString().trim().equalsIgnoreCase(""));
				

				// Unlike the other overloads, an empty reply is replaced here rather than returned
				// early, so it still passes through the log below; trimming "Timeout Expired"
				// leaves the text unchanged.
				if(recvData.trim().equalsIgnoreCase(""))
					recvData = "Timeout Expired";
				
				din.close();
				dout.close();
				serversocket.close();
			}catch(ConnectionClosedException ex){
				ex.printStackTrace();
				return "Cannot Connect to server";
			}catch(SocketTimeoutException ex1){
				ex1.printStackTrace();
				return "Conncetion Timeout";
			}catch(Exception ex2){
				ex2.printStackTrace();
				return "Connection Error";
			}finally{
				closeQuietly(serversocket);
			}

			
			Log.d(TAG, "Receving: " + recvData.trim());
		return recvData.trim();
	}
	
	/**
	 * Plain, unencrypted send to the default ip and port.
	 */
	public static String SendData(String Data) {

		Log.d(TAG, "Sending: " + Data);
		String recvData = "";
		Socket serversocket = null;
		try {
			SocketAddress sockaddr = new InetSocketAddress(ip, port);
			serversocket = new Socket();
			serversocket.connect(sockaddr, timeout);
			serversocket.setSoTimeout(timeout);

			DataOutputStream dout;
			DataInputStream din = null;

			dout = new DataOutputStream(serversocket.getOutputStream());
			dout.flush();
			dout.write(Data.getBytes("UTF-8"));

			byte[] recvBuffer;

			do {
				din = new DataInputStream(serversocket.getInputStream());
				recvBuffer = util.readReply(din);
				recvData = new String(recvBuffer);
			} while (recvBuffer.toString().trim().equalsIgnoreCase(""));

			din.close();
			dout.close();
			serversocket.close();
			
			Log.d("You", recvData);
			
			if (recvData.trim().equalsIgnoreCase(""))
				return "Timeout Expired";
		}  catch (ConnectionClosedException ex) {
			ex.printStackTrace();
			return "Cannot Connect to server";
		} catch (SocketTimeoutException ex1) {
			ex1.printStackTrace();
			// This overload returns exactly "Connection Timeout"; callers that compare reply
			// strings must match the exact text returned by the overload they call.
			return "Connection Timeout";
		} catch (Exception ex2) {
			ex2.printStackTrace();
			return "Connection Error";
		} finally {
			closeQuietly(serversocket);
		}

		Log.d(TAG, "Receving: " + recvData.trim());
		return recvData.trim();
	}
}
