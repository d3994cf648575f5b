/*
 * Runs square searches for users, guesses and topics and reports each outcome to a caller's
 * listener. Every method creates a new protocol process, hands it the keyword or search entity,
 * and runs it. The anonymous ResponseListener then turns the process status into an OperErrorCode
 * and logs it. It packs the matching result list into a SquareEventArgs and fires it at the
 * listener through this logic instance.
 */
package com.zaldefen.guess.business.square.logic;

import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.business.square.protocol.SearchGuessProcess;
import com.zaldefen.guess.business.square.protocol.SearchTopicProcess;
import com.zaldefen.guess.business.square.protocol.SearchUserProcess;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.ResponseListener;
import com.zaldefen.guess.framework.util.Logger;

public class SquareSearchLogic extends BaseLogic {

	public static class Factory implements BaseLogic.Factory {

		public BaseLogic create() {
			return new SquareSearchLogic();
		}
	}

	/**
	 * Shared by all instances; it only logs the process name with its converted error code.
	 */
	private static Logger logger = new Logger(
			"com.ZaldeFen.business.logic.SquareSearchLogic");

	public void searchUser(String keyWord, final EventListener listener) {
		final SearchUserProcess process = new SearchUserProcess();
		// User search receives only a plain keyword string, so the caller passes no ordering or
		// size settings for it.
		process.setKeyWord(keyWord);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
				logger.d("SearchUserProcess" + errCode);
				// Error code first with a user list selects the constructor that fills userList;
				// the guess-list constructor takes its arguments in reverse order, since the two
				// would otherwise share one erased signature.
				SquareEventArgs squareEventArgs = new SquareEventArgs(errCode,
						process.getUserList());
				SquareSearchLogic.this.fireEvent(listener, squareEventArgs);
			}
		});
	}
	
	public void searchGuess(SquareSearchEntity squareSearchEntity, final EventListener listener){
		final SearchGuessProcess process = new SearchGuessProcess();
		// The entity must already hold the keyword, the size and any ordering values;
		// SearchGuessProcess reads them all when it builds its request JSON and does not check for
		// null.
		process.setSquareSearchEntity(squareSearchEntity);
		process.run(new ResponseListener(){
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				logger.d("SearchGuessProcess" + errorCode);
				SquareEventArgs squareEventArgs = new SquareEventArgs(process.getGuessList(),errorCode);
				SquareSearchLogic.this.fireEvent(listener, squareEventArgs);
			}
		});
	}
	
	public void searchTopic(SquareSearchEntity squareSearchEntity,final EventListener listener){
		final SearchTopicProcess process = new SearchTopicProcess();
		process.setSquareSearchEntity(squareSearchEntity);
		process.run(new ResponseListener(){
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				logger.d("SearchGuessProcess" + errorCode);
				// Topic results are attached through the setter because SquareEventArgs has no
				// topic-list constructor.
				SquareEventArgs squareEventArgs = new SquareEventArgs(errorCode);
				squareEventArgs.setTopicList(process.getTopicList());
				SquareSearchLogic.this.fireEvent(listener, squareEventArgs);
			}
		});
	}

}
