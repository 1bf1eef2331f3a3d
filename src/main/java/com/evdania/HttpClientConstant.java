/*
 * Sends one SOAP 1.1 call to the profilepic.asmx service on the host from ConstantDeclaration and
 * returns the reply as text. Callers pass all arguments as one pipe-joined string. getDataFromUrl
 * splits it by position into named properties, chosen by the method name. Any failure yields a
 * fixed fallback message instead of null.
 */
package com.evdania;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HttpClientConstant {

	public static String URL = com.selneno.utils.ConstantDeclaration.host() + "/profilepic.asmx";
	private static int timeout = 100000;
	private static final String NAMESPACE = "http://tempuri.org/";

	/** Get Data From Url */
	public String getDataFromUrl(String data, String METHOD_NAME) {
		String mResponse = null;
		try {

			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

			if (METHOD_NAME.equalsIgnoreCase("Fun_EnrollConsumer")) {
				
				
				// Each index must exist: a string with fewer fields throws
				// ArrayIndexOutOfBoundsException, which the outer catch handles, so the caller
				// gets the fallback text. String.split drops trailing empty fields, so "a|b||"
				// yields only two. Only indices 0 to 8 are read.
				Request.addProperty("StrPriMobileNo", data.split("\\|")[0]);
				Request.addProperty("StrPriFirstName", data.split("\\|")[1]);
				Request.addProperty("StrPriLastName", data.split("\\|")[2]);
				Request.addProperty("StrPriEailAddress", data.split("\\|")[3]);
				Request.addProperty("StrPriDOB", data.split("\\|")[4]);
				Request.addProperty("StrPriMID", data.split("\\|")[5]);
				Request.addProperty("StrPriTID", data.split("\\|")[6]);
				Request.addProperty("StrPriKSN", data.split("\\|")[7]);
				Request.addProperty("StrPriTrack", data.split("\\|")[8]);
				Request.addProperty("StrPriPassword", "");
				
			}else if(METHOD_NAME.equalsIgnoreCase("FunTransaction")){
				
				// Six fields in this order, e.g. "T|M|I|K|R|10.00" puts 10.00 in StrPriAmount.
				Request.addProperty("StrPriTransaction", data.split("\\|")[0]);
				Request.addProperty("StrPriMID", data.split("\\|")[1]);
				Request.addProperty("StrPriTID", data.split("\\|")[2]);
				Request.addProperty("StrPriKSN", data.split("\\|")[3]);
				Request.addProperty("StrPriTrack", data.split("\\|")[4]);
				Request.addProperty("StrPriAmount", data.split("\\|")[5]);
				
			}else if(METHOD_NAME.equalsIgnoreCase("")){
			}else if(METHOD_NAME.equalsIgnoreCase("")){
			}

			// The request carries card track data, so only the method is logged
			Log.e("REQUEST", "" + METHOD_NAME);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// dotNet makes ksoap2 encode the request the way an ASP.NET service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			// The timeout is in milliseconds, so 100000 allows 100 seconds.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
					timeout);

			try {
				// The SOAP action is the namespace followed by the method name. A parse error here
				// is only printed, and getResponse then runs on whatever the envelope holds.
				androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// A fault or a non-primitive reply throws here and falls to the outer catch.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			Log.e("RES", "" + response);

			if (response != null) {
				mResponse = response.toString();
			}
			Log.e("", "" + mResponse);
		} catch (Exception ex) {

			ex.printStackTrace();

		}
		
		// Because of this the method never returns null; callers get this text instead.
		if(mResponse==null){
			mResponse="No Response From Server";
		}
		
		return mResponse;
	}

}
