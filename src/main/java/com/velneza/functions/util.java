/*
 * Sends one request string to a host over a plain TCP socket and returns the host's reply as text,
 * or one of a fixed set of error strings instead of throwing. Both getSessionkey overloads follow
 * the same path: connect, write the UTF-8 bytes, read with readReply until the host closes the
 * stream, then close everything. The two-argument form takes the host from the static ip field,
 * and the static timeout field bounds both the connect and each read.
 */
package com.velneza.functions;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import org.apache.http.ConnectionClosedException;

public class util {

public static final String LOG_TAG = util.class.getSimpleName();
private static String sessionkey;
private static String key;
private static String amount;
private static String amount_other;
private static String bt_address;
private static String bt_name;
private static String cardHolderName = "";
static ProgressDialog myPd_bar=null;
static int port;
static String ip;
static int timeout;
 
 /** The whole reply: the host answers one message per connection and then closes it. */
 public static byte[] readReply(DataInputStream din) throws IOException {
	 ByteArrayOutputStream reply = new ByteArrayOutputStream();
	 byte[] chunk = new byte[4096];
	 // Loops until read returns -1 at end of stream, so a host that keeps the connection open
	 // blocks here until the socket's read timeout fires; a 10,000-byte reply, for example, may
	 // arrive as 4096, 4096 and 1808 bytes.
	 for (int n; (n = din.read(chunk)) != -1; ) {
		 reply.write(chunk, 0, n);
	 }
	 return reply.toByteArray();
 }

 public static String getSessionkey(String data,String ip,int port){
	 
    String result = null;
 
    Socket serversocket = new Socket();
    try{
    	
    	SocketAddress sockaddr = new InetSocketAddress(ip,port);
		// A timeout of zero means no limit for both the connect and the reads, as java.net.Socket
		// defines it.
		serversocket.connect(sockaddr, timeout);
		serversocket.setSoTimeout(timeout);
 	
		DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());		
	
		dout.flush();
		DataInputStream din = null;

	    dout.write(data.getBytes("UTF-8"));
		
	    byte[] buffer;
	    do
	    {	
	    	din = new DataInputStream(serversocket.getInputStream());
	   		// The whole reply, up to the host closing the connection.
	   		buffer = readReply(din);
	   		// Decoded with the platform default charset, while the request was encoded as UTF-8.
	   		result = new String(buffer);
    	}
		 while (buffer.toString().trim().equalsIgnoreCase(""));
		
		din.close();
		dout.close();
		serversocket.close();
		
	     Log.d("You",result);
	
	      if(result.trim().equalsIgnoreCase("")) 
			{
				   return "Timeout Expired";
			}
	 }
	
    catch(ConnectionClosedException e){
		// Callers receive these fixed strings in place of exceptions and compare against them, so
		// their wording must stay in step with those checks.
		return "Cannot Connect to server";
	}

	catch(SocketTimeoutException ste){
		
		return "Connection Timeout";
	}

	catch(Exception e)
	{
			return "Connection Error";
	}
	finally
	{
		try { serversocket.close(); } catch (Exception e) { }
	}
 
     return result.trim();
}
 

 
 public static String getSessionkey(String data,int port){
	 
     String result = null;
  
     Socket serversocket = new Socket();
     try{
    	 
    	 SocketAddress sockaddr = new InetSocketAddress(ip,port);

 		serversocket.connect(sockaddr, timeout);
 		serversocket.setSoTimeout(timeout);
 
  		DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());		
 	
 		dout.flush();
 		DataInputStream din = null;

 	    dout.write(data.getBytes("UTF-8"));
 
 	    byte[] buffer;
 	    do
 	    {	
 	    	din = new DataInputStream(serversocket.getInputStream());
 	   		buffer = readReply(din);
 	   		result = new String(buffer);
     	}
 		 while (buffer.toString().trim().equalsIgnoreCase(""));
 		
 		din.close();
 		dout.close();
 		serversocket.close();

	 	     Log.d("You",result);
 
       if(result.trim().equalsIgnoreCase("")) 
 		{
 			   return "Timeout Expired";
 		}
     }
    
     catch(ConnectionClosedException e){
 		return "Cannot Connect to server";
 	}

 	catch(SocketTimeoutException ste){
 		
 		return "Connection Timeout";
 	}

 	catch(Exception e)
 	{
 			return "Connection Error";
 	}
 	finally
 	{
 		try { serversocket.close(); } catch (Exception e) { }
 	}
  
      return result.trim();
 }
			
}
