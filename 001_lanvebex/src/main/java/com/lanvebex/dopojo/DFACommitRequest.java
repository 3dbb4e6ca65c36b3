/*
 * Gathers what a commit sends: one ConversionSpecifications, the receipts from services and the
 * resulting TargetObject files. Both lists start empty so the add methods work without calling a
 * setter first.
 */
package com.lanvebex.dopojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DFACommitRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until set, and toString then prints "null" for it.
	 */
	private ConversionSpecifications conversionSpecification;
	private List<Receipt> receipts = new ArrayList<>();
	private List<TargetObject> derivedoutputfiles = new ArrayList<>();

	public ConversionSpecifications getConversionSpecification() {
		return conversionSpecification;
	}

	public void setConversionSpecification(ConversionSpecifications conversionSpecification) {
		this.conversionSpecification = conversionSpecification;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}

	/**
	 * The given list replaces the current one by reference, so later addReceipt calls append into
	 * the caller's list; a null list makes addReceipt throw NullPointerException.
	 */
	public void setReceipts(List<Receipt> receipts) {
		this.receipts = receipts;
	}

	public void addReceipt(Receipt receipt) {
		receipts.add(receipt);
	}

	public List<TargetObject> getDerivedoutputfiles() {
		return derivedoutputfiles;
	}

	/**
	 * The same holds here as for receipts: addDerivedoutputfiles appends into whatever list was
	 * last set.
	 */
	public void setDerivedoutputfiles(List<TargetObject> derivedoutputfiles) {
		this.derivedoutputfiles = derivedoutputfiles;
	}

	public void addDerivedoutputfiles(TargetObject trobject) {
		derivedoutputfiles.add(trobject);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DFACommitRequest [conversionSpecification=").append(conversionSpecification).append(", receipts=")
				.append(receipts).append(", derivedoutputfiles=").append(derivedoutputfiles).append("]");
		return sb.toString();
	}

}
