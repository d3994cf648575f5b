/*
 * Carries the outcome of a message request to listeners: an error code, plus either a message list
 * or a set of counts, depending on the constructor used. Any payload the constructor didn't set
 * stays null, so each getter returns null unless its matching constructor built the object.
 */
package com.zaldefen.guess.business.message.logic.event;

import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.business.common.module.MessageNum;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.List;

public class MessageEventArgs extends StatusEventArgs
{
	private List<Message> messageList;
	private MessageNum messageNum;
	
	public MessageEventArgs(OperErrorCode errCode) 
	{
		super(errCode);
	}
	
	public MessageEventArgs(OperErrorCode errCode, MessageNum messageNum) 
	{
		super(errCode);
		this.messageNum = messageNum;
	}
	
	public MessageEventArgs(OperErrorCode errCode, List<Message> messageList) 
	{
		super(errCode);
		this.messageList = messageList;
	}
	
	public List<Message> getMessageList() {
		return messageList;
	}
	
	public MessageNum getMessageNum() {
		return messageNum;
	}
}
