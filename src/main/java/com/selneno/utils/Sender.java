/*
 * Holds one sender's contact and KYC details as plain strings: mobile number, name, two address
 * lines, city, state, pincode, email, the Updare value, and two KYC type and number pairs. The
 * constructor fills every field at once and each field has a getter and setter, so the object
 * carries no checks or derived state.
 */
package com.selneno.utils;

public class Sender{
	/**
	 * Fields are package-private, so code in com.selneno.utils can read or change them without
	 * going through the accessors.
	 */
	String MobileNumber;
	String Name;
	String Add1;
	String Add2;
	String City;
	String Kyc1;
	String Kyc2;
	String Kyc1no;
	String Kyc2no;
	String State;
	String Pincode;
	String Updare;
	String EmailId;
	/**
	 * Argument order differs from field order: state, pincode, updare and emailId come before the
	 * KYC values, and each KYC type is followed by its number (Kyc1, Kyc1no, Kyc2, Kyc2no), so
	 * positional calls must follow this list.
	 */
	public Sender(String mobileNumber, String name, String add1,
			String add2, String city, String state, String pincode, String updare, String emailId, String Kyc1, String Kyc1no, String Kyc2, String Kyc2no) {
		super();
		MobileNumber = mobileNumber;
		Name = name;
		Add1 = add1;
		Add2 = add2;
		City = city;
		State = state;
		Pincode = pincode;
		Updare = updare;
		EmailId = emailId;
		this.Kyc1 = Kyc1;
		this.Kyc1no = Kyc1no;
		this.Kyc2 = Kyc2;
		this.Kyc2no = Kyc2no;
		
	}
	
	public String getUpdare() {
		return Updare;
	}


	public String getEmailId() {
		return EmailId;
	}
	
	public void setEmailId(String emailId) {
		EmailId = emailId;
	}

	public String getKyc1() {
		return Kyc1;
	}
	public void setKyc1(String kyc1) {
		Kyc1 = kyc1;
	}
	public String getKyc2() {
		return Kyc2;
	}
	public void setKyc2(String kyc2) {
		Kyc2 = kyc2;
	}
	public String getKyc1no() {
		return Kyc1no;
	}
	public void setKyc1no(String kyc1no) {
		Kyc1no = kyc1no;
	}
	public String getKyc2no() {
		return Kyc2no;
	}
	public void setKyc2no(String kyc2no) {
		Kyc2no = kyc2no;
	}
	public String getPincode() {
		return Pincode;
	}
	public String getCity() {
		return City;
	}
	public String getState() {
		return State;
	}
	public String getAdd2() {
		return Add2;
	}
	public String getAdd1() {
		return Add1;
	}
	public String getName() {
		return Name;
	}
	public String getMobileNumber() {
		return MobileNumber;
	}
	
	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setAdd1(String add1) {
		Add1 = add1;
	}

	public void setAdd2(String add2) {
		Add2 = add2;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setState(String state) {
		State = state;
	}

	public void setPincode(String pincode) {
		Pincode = pincode;
	}
	public void setUpdare(String updare) {
		Updare = updare;
	}
	
}
