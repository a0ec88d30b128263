package com.gallazo.hula.common.messages;

/**
 * A fault carried in the body of a message in place of the payload.
 */
public interface IFault {

	String getCode();

	void setCode(String code);

	String getReasonText();

	void setReasonText(String reasonText);

	FaultDetail getDetail();

	void setDetail(FaultDetail detail);
}
