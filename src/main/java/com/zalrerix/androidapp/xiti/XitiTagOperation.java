/*
 * A queue element that wraps one XitiRequest, which RequestSender reads back with getOperation.
 */
package com.zalrerix.androidapp.xiti;

public class XitiTagOperation {
	
	private XitiRequest operation;
	
	public XitiTagOperation(XitiRequest aRequest) {
		operation = aRequest;
		
	}

	public XitiRequest getOperation() {
		return operation;
	}

}
