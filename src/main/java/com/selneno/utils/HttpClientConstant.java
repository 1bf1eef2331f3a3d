/*
 * Sends one SOAP 1.1 call per getDataFromUrl invocation to the remittance web service on the app's
 * host and returns the reply as text. The caller passes an operation name and one pipe-separated
 * string; the method splits it and maps positions to the parameters that operation expects,
 * switching to a second endpoint only for DoProcess. The envelope uses .NET encoding, is sent with
 * a 100 second timeout, and its primitive response becomes the returned string. Any failure is
 * printed and swallowed, so callers get the fixed text No Response From Server instead of an
 * exception.
 */
package com.selneno.utils;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HttpClientConstant {
    /**
     * Serves as the request namespace and, joined with the method name, as the SOAPAction passed
     * to call.
     */
    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * Built once at class load from host(), so the host resources must be readable by the time
     * this class is first used.
     */
    private static String URL = ConstantDeclaration.host() + "/DomesticRemittanceService.asmx";
    /**
     * Milliseconds for HttpTransportSE, so 100 seconds per call.
     */
    private static int timeout = 100000;


    /**
     * Fields are read by position after splitting on the pipe character; String.split drops
     * trailing empty fields, so an empty last field counts as missing. A missing index throws,
     * which the outer catch turns into the No Response From Server result. METHOD_NAME is matched
     * ignoring case, and an unlisted name sends a request with no parameters.
     */
    public String getDataFromUrl(String data, String METHOD_NAME) {


        String xml = null;

        try {

            // DoProcess is served by a different endpoint; other calls keep the default one
            String endpoint = URL;
            if (METHOD_NAME.equalsIgnoreCase("DoProcess")) {
                endpoint = ConstantDeclaration.host() + "/ISO8583WS.asmx";

            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Expects user name, password, MID and TID at index 0 to 3.
            if (METHOD_NAME.equalsIgnoreCase("ValidateUser")) {

                Log.e("NAME", "" + data.split("\\|")[0]);

                request.addProperty("txtUserName", (data.split("\\|")[0]));
                request.addProperty("password", (data.split("\\|")[1]));
                request.addProperty("MID", (data.split("\\|")[2]));
                request.addProperty("TID", (data.split("\\|")[3]));

                Log.e("MID", "" + data.split("\\|")[2]);
                Log.e("TID", "" + data.split("\\|")[3]);

            }
            else if (METHOD_NAME.equalsIgnoreCase("CheckSenderRegistration")) {

                request.addProperty("remMobile", (data.split("\\|")[0]));
            }
            else if (METHOD_NAME.equalsIgnoreCase("RemitterRegistration")) {

                request.addProperty("SID", (data.split("\\|")[0]));
                request.addProperty("DSTID", (data.split("\\|")[1]));
                request.addProperty("RID", (data.split("\\|")[2]));
                request.addProperty("remMobile", (data.split("\\|")[3]));
                request.addProperty("Remittername", (data.split("\\|")[4]));

                request.addProperty("remAddress1", (data.split("\\|")[5]));
                request.addProperty("remAddress2", (data.split("\\|")[6]));
                request.addProperty("remCity", (data.split("\\|")[7]));
                request.addProperty("remState", (data.split("\\|")[8]));
                request.addProperty("remPin", (data.split("\\|")[9]));
                if (data.split("\\|")[10].equalsIgnoreCase("PHONE")) {
                    request.addProperty("remphone", ("null"));
                }
                request.addProperty("rememailInput", (data.split("\\|")[11]));
                if (data.split("\\|")[12].equalsIgnoreCase("FAXNO")) {
                    request.addProperty("remfaxnumber", ("null"));
                }
                // Index 13 selects the ID proof type: KYC 1 sends empty proofID and ProofNo; PAN,
                // VoterID, PassPort or Licence send that type with index 14 as ProofNo; any other
                // value sends proofID with no ProofNo at all.
                if (data.split("\\|")[13].equalsIgnoreCase("KYC 1")) {
                    request.addProperty("proofID", "");
                    request.addProperty("ProofNo", "");
                } else {
                    request.addProperty("proofID", (data.split("\\|")[13]));
                }

                if (data.split("\\|")[13].equalsIgnoreCase("PAN")) {
                    request.addProperty("ProofNo", (data.split("\\|")[14]));
                } else if (data.split("\\|")[13].equalsIgnoreCase("VoterID")) {
                    request.addProperty("ProofNo", (data.split("\\|")[14]));
                } else if (data.split("\\|")[13].equalsIgnoreCase("PassPort")) {
                    request.addProperty("ProofNo", (data.split("\\|")[14]));
                } else if (data.split("\\|")[13].equalsIgnoreCase("Licence")) {
                    request.addProperty("ProofNo", (data.split("\\|")[14]));
                }


                // Index 15 and 16 follow the same rule for the address proof, with KYC 2 as the
                // empty case.
                if (data.split("\\|")[15].equalsIgnoreCase("KYC 2")) {
                    request.addProperty("AddproofID", "");
                    request.addProperty("AddProofNo", "");
                } else {
                    request.addProperty("AddproofID", (data.split("\\|")[15]));
                }
                if (data.split("\\|")[15].equalsIgnoreCase("PAN")) {
                    request.addProperty("AddProofNo", (data.split("\\|")[16]));
                } else if (data.split("\\|")[15].equalsIgnoreCase("VoterID")) {
                    request.addProperty("AddProofNo", (data.split("\\|")[16]));
                } else if (data.split("\\|")[15].equalsIgnoreCase("PassPort")) {
                    request.addProperty("AddProofNo", (data.split("\\|")[16]));
                } else if (data.split("\\|")[15].equalsIgnoreCase("Licence")) {
                    request.addProperty("AddProofNo", (data.split("\\|")[16]));
                }

                request.addProperty("LoginCode", (data.split("\\|")[17]));


            } else if (METHOD_NAME.equalsIgnoreCase("UpdateRemitterDetails")) {

                // Same 18-field layout as RemitterRegistration, except that ProofNo and AddProofNo
                // are always sent from index 14 and 16 whatever the proof type, and KYC 1 or KYC 2
                // only blanks the type fields.
                request.addProperty("SID", (data.split("\\|")[0]));
                request.addProperty("DSTID", (data.split("\\|")[1]));
                request.addProperty("RID", (data.split("\\|")[2]));
                request.addProperty("remMobile", (data.split("\\|")[3]));
                request.addProperty("Remittername", (data.split("\\|")[4]));

                request.addProperty("remAddress1", (data.split("\\|")[5]));
                request.addProperty("remAddress2", (data.split("\\|")[6]));
                request.addProperty("remCity", (data.split("\\|")[7]));
                request.addProperty("remState", (data.split("\\|")[8]));
                request.addProperty("remPin", (data.split("\\|")[9]));
                if (data.split("\\|")[10].equalsIgnoreCase("PHONE")) {
                    request.addProperty("remphone", ("null"));
                }
                request.addProperty("rememailInput", (data.split("\\|")[11]));
                if (data.split("\\|")[12].equalsIgnoreCase("FAXNO")) {
                    request.addProperty("remfaxnumber", ("null"));
                }
                if (data.split("\\|")[13].equalsIgnoreCase("KYC 1")) {
                    request.addProperty("proofID", (""));
                } else {
                    request.addProperty("proofID", (data.split("\\|")[13]));
                }


                request.addProperty("ProofNo", (data.split("\\|")[14]));
                if (data.split("\\|")[15].equalsIgnoreCase("KYC 2")) {
                    request.addProperty("AddproofID", (""));
                } else {
                    request.addProperty("AddproofID", (data.split("\\|")[15]));
                }
                request.addProperty("AddProofNo", (data.split("\\|")[16]));

                request.addProperty("LoginCode", (data.split("\\|")[17]));
            } else if (METHOD_NAME.equalsIgnoreCase("BeneficiaryRegistration")) {

                // Needs at least 15 fields; index 6 and 11 are never read and B_Mobile_N is always
                // empty. Index 4, 5 and 7 are markers: MMID sends a fixed txtR_MMID, SenderName an
                // empty txtR_Name, BMMID an empty B_MMID, and other values omit those parameters.
                request.addProperty("SID", (data.split("\\|")[0]));
                request.addProperty("DSTID", data.split("\\|")[1]);
                request.addProperty("RID", (data.split("\\|")[2]));
                request.addProperty("txtR_Mobile_N", (data.split("\\|")[3]));
                if (data.split("\\|")[4].equalsIgnoreCase("MMID")) {
                    request.addProperty("txtR_MMID", ("8813001"));
                }
                if (data.split("\\|")[5].equalsIgnoreCase("SenderName")) {
                    request.addProperty("txtR_Name", ("" ));
                }
                request.addProperty("B_Mobile_N", (""));
                if (data.split("\\|")[7].equalsIgnoreCase("BMMID")) {
                    request.addProperty("B_MMID", (""));
                }

                // An empty name at index 8 sends an empty B_Name with Process set to
                // BenValidation; a filled name is sent as B_Name with an empty Process.
                if (data.split("\\|")[8].equalsIgnoreCase("")) {
                    request.addProperty("B_Name", (""));
                } else {
                    request.addProperty("B_Name", (data.split("\\|")[8]));
                }
                request.addProperty("AccountNo", (data.split("\\|")[9]));
                request.addProperty("IFSCCode", (data.split("\\|")[10]));
                if (data.split("\\|")[8].equalsIgnoreCase("")) {
                    request.addProperty("Process", ("BenValidation"));
                } else {
                    request.addProperty("Process", (""));
                }
                request.addProperty("Username", (data.split("\\|")[12]));
                request.addProperty("validateBeneficiary", (data.split("\\|")[13]));
                request.addProperty("Remarks", (data.split("\\|")[14]));


            } else if (METHOD_NAME.equalsIgnoreCase("ViewDetails")) {

                request.addProperty("ViewData", (data.split("\\|")[0]));
                request.addProperty("LoginCode", (data.split("\\|")[1]));


            } else if (METHOD_NAME.equalsIgnoreCase("ViewBenDetails")) {
                request.addProperty("RemitterMobileNo", (data.split("\\|")[0]));
                request.addProperty("RetailerCode", (data.split("\\|")[1]));

            } else if (METHOD_NAME.equalsIgnoreCase("GetAvailableBalance")) {
                request.addProperty("UserType", (data.split("\\|")[0]));
                request.addProperty("UserID", (data.split("\\|")[1]));
            } else if (METHOD_NAME.equalsIgnoreCase("RemoveBen")) {
                // Index 1, 2 and 5 are markers: when a field equals its parameter name an empty
                // value is sent, otherwise that parameter is omitted. Account number and IFSC come
                // from index 3 and 4.
                request.addProperty("Rem_MobNo", (data.split("\\|")[0]));
                if (data.split("\\|")[1].equalsIgnoreCase("Ben_MobNo"))
                    request.addProperty("Ben_MobNo", (""));

                if (data.split("\\|")[2].equalsIgnoreCase("Ben_MMID"))
                    request.addProperty("Ben_MMID", (""));
                request.addProperty("AccNo", (data.split("\\|")[3]));
                request.addProperty("IFSC_Code", (data.split("\\|")[4]));
                if (data.split("\\|")[5].equalsIgnoreCase("Ben_Name")) {
                    request.addProperty("Ben_Name", (""));
                }
            } else if (METHOD_NAME.equalsIgnoreCase("ProccessDMTTxn")) {

                // Fields are mobile, account, amount, a marker, login code and remarks. TXN_TYPE
                // is sent as P2A only when index 3 holds the marker TXN_TYPE; otherwise it is left
                // out.
                request.addProperty("REM_MOBILENO", (data.split("\\|")[0]));
                request.addProperty("BEN_ACCNO", (data.split("\\|")[1]));
                request.addProperty("AMOUNT", (data.split("\\|")[2]));
                if (data.split("\\|")[3].equalsIgnoreCase("TXN_TYPE")) {
                    request.addProperty("TXN_TYPE", ("P2A"));
                }
                request.addProperty("LOGIN_CODE", (data.split("\\|")[4]));
                request.addProperty("Remarks", (data.split("\\|")[5]));

            }  else if (METHOD_NAME.equalsIgnoreCase("ViewRemitterDetails")) {
                request.addProperty("MobileNo", (data.split("\\|")[0]));

            }else if (METHOD_NAME.equalsIgnoreCase("getUserProfileDetails")) {
                request.addProperty("loginCode", (data.split("\\|")[0]));

            }else if (METHOD_NAME.equalsIgnoreCase("ChangePassword")) {
                // The confirmation is forwarded as given; nothing here checks that it equals the
                // new password.
                request.addProperty("oldpassword", (data.split("\\|")[0]));
                request.addProperty("Newpassword", (data.split("\\|")[1]));
                request.addProperty("confirmPassword", (data.split("\\|")[2]));
                request.addProperty("loginCode", (data.split("\\|")[3]));

            }else if (METHOD_NAME.equalsIgnoreCase("SendOTPToMobile")) {
                request.addProperty("Mobile", (data.split("\\|")[0]));
                request.addProperty("type", (data.split("\\|")[1]));

            }else if (METHOD_NAME.equalsIgnoreCase("validateOtp")) {
                request.addProperty("mobileno", (data.split("\\|")[0]));
                request.addProperty("OTP", (data.split("\\|")[1]));

            }else if (METHOD_NAME.equalsIgnoreCase("ResetPassword")) {
                request.addProperty("MOBcode", (data.split("\\|")[0]));
                request.addProperty("Newpassword", (data.split("\\|")[1]));

            }
            else if (METHOD_NAME.equalsIgnoreCase("GetProcessingFee")) {

                request.addProperty("TxnAmt", (data.split("\\|")[0] ));

            }

            else if (METHOD_NAME.equalsIgnoreCase("DoProcess")) {

                // Only the first field is sent, so a pipe inside the client string would cut it
                // short.
                request.addProperty("clientString", (data.split("\\|")[0] ));

            }

            // the request itself may carry passwords, so only the method is logged
            Log.e("REQUEST", "" + METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // Switches ksoap2 to the element encoding that .NET web services such as these .asmx
            // endpoints expect.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    endpoint, timeout);


            // XML parse errors from the call are printed and execution still reaches getResponse;
            // I/O errors and timeouts go straight to the outer catch.
            try {
                androidHttpTransport.call(
                        NAMESPACE + METHOD_NAME, envelope);
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            }
            // The cast accepts only a simple-valued reply; a complex object fails it and ends in
            // the outer catch.
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            Log.e("RES", "" + result);

            if (result != null) {
                xml = result.toString();
            }

            Log.e("", "" + xml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null here covers both a caught exception and a null response, and callers detect either
        // case by comparing with this literal text.
        if (xml == null)
            return "No Response From Server";
        return xml;

    }

}
