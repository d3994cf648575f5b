/*
 * Starts the square's hot-content and topic requests and hands each result to a caller's listener.
 * Each public method builds a new protocol process, copies the caller's search entity into it
 * where one is needed, and runs it with an anonymous ResponseListener. When the response arrives,
 * the callback converts the status the process recorded into an OperErrorCode and logs it. It then
 * wraps the parsed data in a SquareEventArgs and passes it to fireEvent with the listener. Every
 * call creates its own process, so two requests never share a result list.
 */
package com.zaldefen.guess.business.square.logic;

import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.business.square.protocol.GetCategoryGuessProcess;
import com.zaldefen.guess.business.square.protocol.GetHotInfoProcess;
import com.zaldefen.guess.business.square.protocol.GetTopicGuessProcess;
import com.zaldefen.guess.business.square.protocol.GetTopicListProcess;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.ResponseListener;
import com.zaldefen.guess.framework.util.Logger;

/**
 * 广场热点逻辑
 * 
 * **/
public class SquareHotLogic extends BaseLogic{

	/**
	 * Creates instances for the BaseLogic factory mechanism; each create call returns a new,
	 * independent SquareHotLogic.
	 */
	public static class Factory implements BaseLogic.Factory {

		public BaseLogic create() {
			return new SquareHotLogic();
		}
	}

	/**
	 * Shared by all instances; it only writes debug lines naming the finished process and its
	 * error code.
	 */
	private static Logger logger = new Logger("com.ZaldeFen.business.logic.SquareHotLogic");
	
	/**
	 * 查找最热信息
	 */
	public void getSquareHotInfo(final EventListener listener) {
			// Declared final so the anonymous callback below can read this process's status and
			// parsed square after the response arrives.
			final GetHotInfoProcess process = new GetHotInfoProcess();
			process.run(new ResponseListener(){
				@Override
				public void onResponse(String requestId) {
					// The error code comes from the process status, so the listener is notified
					// even on a non-zero result code, with the data left at its initial empty
					// state.
					OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
					logger.d("GetHotInfoProcess" + errCode);
					SquareEventArgs squareEventArgs = new SquareEventArgs(errCode,
							process.getMultiSquare());
					// Qualified with SquareHotLogic.this because the call sits inside the
					// anonymous ResponseListener.
					SquareHotLogic.this.fireEvent(listener, squareEventArgs);
				}
			});
	}
	/**
	 * 获取某个话题下的竞猜列表
	 */
	public void getTopicGuessList(SquareSearchEntity squareSearchEntity,final EventListener listener){
		final GetTopicGuessProcess process = new GetTopicGuessProcess();
		// The entity must be non-null: the topic-guess process dereferences it without a check
		// when it builds its request parameters.
		process.setSquareSearchEntity(squareSearchEntity);
		process.run(new ResponseListener(){
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				logger.d("GetTopicGuessProcess" + errorCode);
				// The list comes first and the error code second, which selects the guess-list
				// constructor; the user-list constructor takes the same kinds of arguments in the
				// opposite order.
				SquareEventArgs eventArgs = new SquareEventArgs(process.getGuessList(),errorCode);
				SquareHotLogic.this.fireEvent(listener, eventArgs);
			}
		});
	}
	/**
	 * 获取某个类别下的竞猜列表
	 */
	public void getCategoryGuessList(SquareSearchEntity squareSearchEntity,final EventListener listener){
		final GetCategoryGuessProcess process = new GetCategoryGuessProcess ();
		// The category process starts with a default entity, but one passed in here replaces it,
		// so it must not be null.
		process.setSquareSearchEntity(squareSearchEntity);
		process.run(new ResponseListener(){
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				logger.d("GetCategoryGuessProcess" + errorCode);
				SquareEventArgs eventArgs = new SquareEventArgs(process.getGuessList(), errorCode);
				SquareHotLogic.this.fireEvent(listener, eventArgs);
			}
		});
	}
	/**
	 * 获取话题列表
	 */
	public void getTopicList(SquareSearchEntity squareSearchEntity,final EventListener listener){
		final GetTopicListProcess process = new GetTopicListProcess();
		process.setSquareSearchEntity(squareSearchEntity);
		process.run(new ResponseListener(){

			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				logger.d("GetTopicListProcess" + errorCode);
				// SquareEventArgs has no constructor that takes a topic list, so the event is
				// built with only the error code and the list is attached through the setter.
				SquareEventArgs eventArgs = new SquareEventArgs(errorCode);
				eventArgs.setTopicList(process.getTopicList());
				SquareHotLogic.this.fireEvent(listener, eventArgs);
			}
		});
	}
}
