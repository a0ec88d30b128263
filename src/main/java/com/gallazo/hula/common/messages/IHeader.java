/*
 * Declares the routing and correlation fields as get and set pairs, so parsers and formatters of
 * any version can work through one type.
 */
package com.gallazo.hula.common.messages;

import java.util.Date;
import java.util.List;

/**
 * The routing and correlation fields that every WFXML version carries in its header.
 */
public interface IHeader {

	String getService();

	void setService(String service);

	String getAction();

	void setAction(String action);

	String getSessionId();

	void setSessionId(String sessionId);

	String getOriginatorId();

	void setOriginatorId(String originatorId);

	String getModality();

	void setModality(String modality);

	String getContextType();

	void setContextType(String contextType);

	String getMessageId();

	void setMessageId(String messageId);

	/**
	 * Holds the 2.0 masterSessionId after parsing.
	 */
	String getCorrelationId();

	void setCorrelationId(String correlationId);

	String getHostName();

	void setHostName(String hostName);

	String getActivitySequenceNbr();

	void setActivitySequenceNbr(String activitySequenceNbr);

	String getActivitySourceId();

	void setActivitySourceId(String activitySourceId);

	String getSubActivitySourceId();

	void setSubActivitySourceId(String subActivitySourceId);

	String getBillingAU();

	void setBillingAU(String billingAU);

	String getInitiatorId();

	void setInitiatorId(String initiatorId);

	String getInvokerId();

	void setInvokerId(String invokerId);

	Date getCreationTimestamp();

	void setCreationTimestamp(Date creationTimestamp);

	/**
	 * An int, so an implementation has no unset state to report; Header gives 0.
	 */
	int getBehaviorVersion();

	void setBehaviorVersion(int behaviorVersion);

	/**
	 * @return the keywords in the order they were added; empty, never null, on a new header
	 */
	List getKeywords();

	/**
	 * Indexes the order of getKeywords, as the 2.1 formatter relies on when it loops from 0 to its
	 * size.
	 */
	String getKeyword(int index);

	void addKeyword(String keyword);

	/**
	 * Read-only here: code holding only this interface cannot set the header's tag name.
	 */
	String getTagName();
}
