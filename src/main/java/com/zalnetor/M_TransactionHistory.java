/*
 * Holds one transaction-history entry: its code, type flag, date, time, amount, description,
 * beneficiary, approval code, refund flag and refund mode, all set in one constructor and read or
 * changed through getters and setters. Implementing Serializable lets an entry travel in an Intent
 * or Bundle extra.
 */
package com.zalnetor;

import java.io.Serializable;

public class M_TransactionHistory implements Serializable
{
	String TransactionCode;
	/**
	 * A boolean, so only two transaction types can be told apart.
	 */
	boolean TranType;
	String TranDate;
	/**
	 * The amount is a float, so decimal values such as 0.10 are held only approximately.
	 */
	float TranAmount;
	String Description;
	String BenificiaryCust;
	String TranTime;
	String ApprovalCode;
	/**
	 * The refund flag is kept as a string, not a boolean.
	 */
	String isRefund;
	String refundMode;

	/**
	 * Takes isRefund before approvalCode, unlike the field order, so callers must pass these two
	 * strings in the parameter order shown.
	 */
	public M_TransactionHistory(String transactionCode, boolean tranType, String tranDate, float tranAmount, String description, String benificiaryCust, String tranTime, String isRefund,String approvalCode,String refundMode) {
		TransactionCode = transactionCode;
		TranType = tranType;
		TranDate = tranDate;
		TranAmount = tranAmount;
		Description = description;
		BenificiaryCust = benificiaryCust;
		TranTime = tranTime;
		this.isRefund = isRefund;
		ApprovalCode = approvalCode;
		this.refundMode = refundMode;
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

	public String getIsRefund() {
		return isRefund;
	}

	public void setIsRefund(String isRefund) {
		this.isRefund = isRefund;
	}


	public String getRefundMode() {
		return refundMode;
	}

	public void setRefundMode(String refundMode) {
		this.refundMode = refundMode;
	}
}
