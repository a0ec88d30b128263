/*
 * Stores eight text fields describing a fault, each a plain String set and read with no checks;
 * the 2.1 formatter writes every non-null one as a same-named child of the detail element, in
 * field order.
 */
package com.gallazo.hula.common.messages;

import java.io.Serializable;

/**
 * The detail of a fault: what went wrong, how badly, and what to do about it.
 */
public class FaultDetail implements Serializable {

	/**
	 * Free text; no set of allowed severity values is checked here.
	 */
	private String severity;
	private String referenceId;
	private String adviceText;
	private String technicalText;
	private String exceptionInstanceId;
	/**
	 * The exception and its stack trace are kept as text, not as objects, so the detail serializes
	 * with only String fields.
	 */
	private String embeddedException;
	private String stackTrace;
	/**
	 * Null, like every field here, leaves its element out of the formatted fault.
	 */
	private String additionalDetail;

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getAdviceText() {
		return adviceText;
	}

	public void setAdviceText(String adviceText) {
		this.adviceText = adviceText;
	}

	public String getTechnicalText() {
		return technicalText;
	}

	public void setTechnicalText(String technicalText) {
		this.technicalText = technicalText;
	}

	public String getExceptionInstanceId() {
		return exceptionInstanceId;
	}

	public void setExceptionInstanceId(String exceptionInstanceId) {
		this.exceptionInstanceId = exceptionInstanceId;
	}

	public String getEmbeddedException() {
		return embeddedException;
	}

	public void setEmbeddedException(String embeddedException) {
		this.embeddedException = embeddedException;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public String getAdditionalDetail() {
		return additionalDetail;
	}

	public void setAdditionalDetail(String additionalDetail) {
		this.additionalDetail = additionalDetail;
	}
}
