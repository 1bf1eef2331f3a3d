/*
 * Sends requests to the payment host's SOAP service and returns its single primitive reply as
 * text. Each public overload builds a SoapObject named after the caller's method, adds its
 * properties and hands it to call(). call() wraps the object in a SOAP 1.1 envelope, posts it to
 * the host's Service.asmx and reads the reply. Any failure, or an empty reply, becomes the fixed
 * text "No Response From Server", so callers always get a non-null string. The Context overload
 * ignores its context.
 */
package com.zalnetor;

import android.content.Context;
import android.util.Log;

import com.selneno.utils.ConstantDeclaration;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP client of the payment host, in the pattern of the HttpClientConstant classes. The
 * pipe-joined request travels as the property "strData"; the receipt uploads send named fields.
 * The host address comes from ConstantDeclaration.host().
 */
public class HttpClient1 {
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * HttpTransportSE takes its timeout in milliseconds, so 100000 allows 100 seconds; the field
	 * is static and shared by every instance.
	 */
	private static int timeout = 100000;

	public String getDataFromUrl(String data, String METHOD_NAME) {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("strData", data);
		return call(request, METHOD_NAME);
	}

	public String getDataFromUrl(Context context, String data, String METHOD_NAME) {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("strData", data);
		return call(request, METHOD_NAME);
	}

	/**
	 * Delegates with propic null, which leaves the photo property out of the request.
	 */
	public String getDataFromUrl(String rrn, String email, String phoneno, String transaction, String amount,
			String merchant_name, String cardno, String authcode, String card_name, String merchant_id,
			String METHOD_NAME) {
		return getDataFromUrl(null, rrn, email, phoneno, transaction, amount, merchant_name, cardno, authcode,
				card_name, merchant_id, METHOD_NAME);
	}

	public String getDataFromUrl(String propic, String rrn, String email, String phoneno, String transaction,
			String amount, String merchant_name, String cardno, String authcode, String card_name, String merchant_id,
			String METHOD_NAME) {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// Properties go into the request in the order they are added, so a request without a photo
		// carries exactly the ten fields, starting with rrn.
		if (propic != null) {
			request.addProperty("propic", propic);
		}
		request.addProperty("rrn", rrn);
		request.addProperty("email", email);
		request.addProperty("phoneno", phoneno);
		request.addProperty("transaction", transaction);
		request.addProperty("amount", amount);
		request.addProperty("merchant_name", merchant_name);
		request.addProperty("cardno", cardno);
		request.addProperty("authcode", authcode);
		request.addProperty("card_name", card_name);
		request.addProperty("merchant_id", merchant_id);
		return call(request, METHOD_NAME);
	}

	private String call(SoapObject request, String METHOD_NAME) {
		String mResponse = null;
		try {
			String url = ConstantDeclaration.host() + "/Service.asmx";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// This flag switches ksoap2 to the encoding that ASP.NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeout);
			try {
				// The SOAPAction is the namespace joined to the method name, matching the request
				// object's own namespace and name.
				androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// The cast expects a primitive reply; a complex reply throws ClassCastException, which
			// the outer catch turns into the fallback text.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			if (response != null) {
				mResponse = response.toString();
			}
		} catch (Exception ex) {
			Log.e("HttpClient1", "" + ex);
		}
		// Callers test for this text and split the reply without a null check.
		if (mResponse == null) {
			mResponse = "No Response From Server";
		}
		return mResponse;
	}
}
