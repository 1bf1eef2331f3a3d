/*
 * Serializable value holder for one transaction notification. It is filled in one step by the
 * ten-argument constructor and read back through getters, and each field can be changed afterwards
 * through its setter. TranType is kept as a boolean and TranAmount as a float, while the date,
 * time and refund flag stay as the strings received.
 */
package com.PELVIVO;

import java.io.Serializable;

public class NotificationModel implements Serializable {

	String TransactionCode;
	boolean TranType;
	String TranDate;
	float TranAmount;
	String Description;
	String BenificiaryCust;
	String TranTime;
	/**
	 * Holds whatever the caller passes as approvalCode; NotificationDialog passes the "RRN" value
	 * here.
	 */
	String ApprovalCode;
	String isRefund;
	String BenificiaryCustID;
	

	public String getBenificiaryCustID() {
		return BenificiaryCustID;
	}

	public void setBenificiaryCustID(String benificiaryCustID) {
		BenificiaryCustID = benificiaryCustID;
	}

	/**
	 * The parameter order differs from the field declarations: IsRefund comes before approvalCode.
	 * Callers must follow this signature, not the field list.
	 */
	public NotificationModel(String transactionCode, boolean tranType, String tranDate, float tranAmount,
			String description, String benificiaryCust, String tranTime,String IsRefund,String approvalCode,
			String benificiaryCustID) {
		super();
		TransactionCode = transactionCode;
		TranType = tranType;
		TranDate = tranDate;
		TranAmount = tranAmount;
		Description = description;
		BenificiaryCust = benificiaryCust;
		TranTime = tranTime;
		isRefund=IsRefund;
		ApprovalCode=approvalCode;
		BenificiaryCustID = benificiaryCustID;
	}

	public String getTranTime() {
		return TranTime;
	}

	public void setTranTime(String tranTime) {
		TranTime = tranTime;
	}

	public String getApprovalCode() {
		return ApprovalCode;
	}

	public void setApprovalCode(String approvalCode) {
		ApprovalCode = approvalCode;
	}

	public String getTransactionCode() {
		return TransactionCode;
	}

	public void setTransactionCode(String transactionCode) {
		TransactionCode = transactionCode;
	}

	public boolean getTranType() {
		return TranType;
	}

	public void setTranType(boolean tranType) {
		TranType = tranType;
	}

	public String getTranDate() {
		return TranDate;
	}

	public void setTranDate(String tranDate) {
		TranDate = tranDate;
	}

	public float getTranAmount() {
		return TranAmount;
	}

	public void setTranAmount(float tranAmount) {
		TranAmount = tranAmount;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getBenificiaryCust() {
		return BenificiaryCust;
	}

	public void setBenificiaryCust(String benificiaryCust) {
		BenificiaryCust = benificiaryCust;
	}


	/**
	 * Returns the string stored from the IsRefund argument; it is never parsed to a boolean.
	 */
	public String getIsRefund() {
		return isRefund;
	}

	public void setIsRefund(String isRefund) {
		this.isRefund = isRefund;
	}
	

}
