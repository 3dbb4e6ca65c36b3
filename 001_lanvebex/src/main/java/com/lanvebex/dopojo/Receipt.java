/*
 * Records one service receipt with its service name, receipt text, the file it is for and a list
 * of correlation ids.
 */
package com.lanvebex.dopojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Receipt implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceName;
	private String receipt;
	/**
	 * Starts empty; the setter replaces the list by reference and no add method exists, so callers
	 * append through the getter's list.
	 */
	private List<String> corelationIDs = new ArrayList<>();
	private String receiptforFile;
	

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getReceipt() {

		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public List<String> getCorelationIDs() {
		return corelationIDs;
	}

	public void setCorelationIDs(List<String> corelationIDs) {
		this.corelationIDs = corelationIDs;
	}

	

	public String getReceiptforFile() {
		return receiptforFile;
	}

	public void setReceiptforFile(String receiptforFile) {
		this.receiptforFile = receiptforFile;
	}

	@Override
	public String toString() {
		// The label reads "receiptForFile" although the field is receiptforFile, so output text
		// and field name differ in case.
		return "Receipt [serviceName=" + serviceName + ", receipt=" + receipt + ", receiptForFile=" + receiptforFile
				+ ", corelationIDs=" + corelationIDs + ']';
	}

}
