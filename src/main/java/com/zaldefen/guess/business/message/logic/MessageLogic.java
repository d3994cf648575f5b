/*
 * Turns the message endpoints into asynchronous calls. Each method sets up a fresh protocol
 * process and runs it. In the response callback it turns the process status into an OperErrorCode
 * and passes it to the caller's listener inside a MessageEventArgs. Results are read from the same
 * process object that was run, which is why each process is captured as final. The list call
 * carries the parsed messages and the count call carries the counts; the delete and read-report
 * calls carry only the status.
 */
package com.zaldefen.guess.business.message.logic;

import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.message.logic.event.MessageEventArgs;
import com.zaldefen.guess.business.message.protocol.DeleteMessageProcess;
import com.zaldefen.guess.business.message.protocol.MyMessageListProcess;
import com.zaldefen.guess.business.message.protocol.MyMessageNumProcess;
import com.zaldefen.guess.business.message.protocol.ReportMessageReadProcess;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.ResponseListener;

import java.util.List;

public class MessageLogic extends BaseLogic
{
	/**
	 * createTime and size go straight to the process, and a null createTime leaves create_time out
	 * of the request. The args carry the process's list, which is empty when the server reports
	 * failure.
	 */
	public void getMyMessageList(int type, Long createTime, int size, final EventListener listener) {
		final MyMessageListProcess process = new MyMessageListProcess();
		process.setCreateTime(createTime);
		process.setSize(size);
		process.setType(type);
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				MessageEventArgs args = new MessageEventArgs(errorCode, process.getMessages());
				fireEvent(listener, args);
			}
		});
	}
	
	/**
	 * Only the ids of the given messages are sent. The listener learns whether it worked but gets
	 * no message data back.
	 */
	public void deleteAllMessage(int type, List<Message> messages, final EventListener listener) {
		final DeleteMessageProcess process = new DeleteMessageProcess();
		process.setType(type);
		process.setMessages(messages);
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				MessageEventArgs args = new MessageEventArgs(errorCode);
				fireEvent(listener, args);
			}
		});
	}
	
	public void reportReadMessage(int type, List<Message> messages, final EventListener listener) {
		final ReportMessageReadProcess process = new ReportMessageReadProcess();
		process.setType(type);
		process.setMessages(messages);
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				MessageEventArgs args = new MessageEventArgs(errorCode);
				fireEvent(listener, args);
			}
		});
	}
	
	/**
	 * The args hold whatever MessageNum the process parsed. It stays null when the result code was
	 * nonzero.
	 */
	public void getMyMessageNum(final EventListener listener) {
		final MyMessageNumProcess process = new MyMessageNumProcess();
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				MessageEventArgs args = new MessageEventArgs(errorCode, process.getMessageNum());
				fireEvent(listener, args);
			}
		});
	}
	
	/**
	 * Lets the BaseLogic factory mechanism make a new MessageLogic on request.
	 */
	public static class Factory implements BaseLogic.Factory {

		@Override
		public BaseLogic create() {

			return new MessageLogic();
		}
		
	}
}
