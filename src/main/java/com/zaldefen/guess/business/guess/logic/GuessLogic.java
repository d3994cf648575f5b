/*
 * Wraps each guess-related server request in a protocol process object: a method fills the process
 * through its setters and runs it with a ResponseListener, and the callback turns the process
 * status into an OperErrorCode and fires a GuessEventArgs or status event to the caller's
 * EventListener. No method returns data, so results arrive only through that listener. For query
 * types 1 and 2, the list methods split returned guesses into live and expired ones, send a
 * StopGuessProcess for expired unfinished guesses, and may repeat the request. savePic writes a
 * bitmap to a cache JPEG before uploading it, and Factory hands out instances to code that knows
 * only BaseLogic.
 */
package com.zaldefen.guess.business.guess.logic;

import android.graphics.Bitmap;

import com.zaldefen.guess.business.common.module.Comment;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.common.protocol.QiniuImageUploadProcess;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.guess.protocol.AddAnswerProcess;
import com.zaldefen.guess.business.guess.protocol.AddCommentProcess;
import com.zaldefen.guess.business.guess.protocol.AddGuessProcess;
import com.zaldefen.guess.business.guess.protocol.AddGuessProfProcess;
import com.zaldefen.guess.business.guess.protocol.GetGuessCommentProcess;
import com.zaldefen.guess.business.guess.protocol.GetGuessDetailProcess;
import com.zaldefen.guess.business.guess.protocol.GetGuessListProcess;
import com.zaldefen.guess.business.guess.protocol.GetGuessResultProcess;
import com.zaldefen.guess.business.guess.protocol.GetGuessResultToConfirmProcess;
import com.zaldefen.guess.business.guess.protocol.GetJoinUsersProcess;
import com.zaldefen.guess.business.guess.protocol.GuessDeleteProcess;
import com.zaldefen.guess.business.guess.protocol.GuessInteractProcess;
import com.zaldefen.guess.business.guess.protocol.JoinGuessProcess;
import com.zaldefen.guess.business.guess.protocol.ReportWinnerProcess;
import com.zaldefen.guess.business.guess.protocol.ShareGuessProcess;
import com.zaldefen.guess.business.guess.protocol.StopGuessProcess;
import com.zaldefen.guess.business.guess.protocol.UserDetailGuessProcess;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.ResponseListener;
import com.zaldefen.guess.util.Const;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Declares no fields of its own. Each call builds a fresh process and keeps it final so the
 * anonymous listener can read that process's status and results once the response arrives.
 */
public class GuessLogic extends BaseLogic{

	//获取竞猜列表
	public void getGuessList(final byte orderBy, final Long deadline, final Long joinTime,final Long orderNum,
			final int queryType, final int size,final EventListener listener){
		// Pages the guess list. The deadline, joinTime, orderNum and size arguments are forwarded
		// as paging parameters, and orderBy and queryType choose the ordering and which list is
		// queried.
		final GetGuessListProcess process = new GetGuessListProcess();
		
		process.setOrderBy(orderBy);
		// orderNum is set only when non-null, while deadline and joinTime are passed on even when
		// null.
		if(orderNum != null){
			process.setOrderNum(orderNum);
		}
		process.setDeadline(deadline);
		process.setQueryType(queryType);
		process.setSize(size);
		process.setJoinTime(joinTime);
		
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				// A failed request is reported as a status event. Otherwise the event carries only
				// the list, which may be null or empty.
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				if(errorCode != OperErrorCode.Success){
					fireEvent(listener, new GuessEventArgs(errorCode));
					return;
				}
				List<Guess> guessList = process.getGuessList();
				if(guessList != null && guessList.size() > 0){
					// The returned count is kept apart from the requested size, which the
					// recursive call below reuses.
					final int count = guessList.size();
					// A guess is live when its deadline is later than the currentTime carried by
					// the guess itself, not the device clock. Expired guesses not marked finished
					// (isFinish != 1) go to deadDate, and expired finished ones land in neither
					// list. For example, deadLine 1000, currentTime 1200, isFinish 1 puts the
					// guess in neither list, so it is left out of the filtered result for types 1
					// and 2.
					List<Guess> deadDate = new ArrayList<Guess>();
					List<Guess> aliveDate = new ArrayList<Guess>();
					for(int i = 0; i < count;i++){
						Guess guess = guessList.get(i);
						if(guess.getDeadLine() - guess.getCurrentTime() > 0){
							aliveDate.add(guess);
						}else if(guess.getDeadLine() - guess.getCurrentTime() <= 0 && guess.getIsFinish() != 1){
							deadDate.add(guess);
						}
					}
					//发送竞猜到期请求
					if(deadDate.size() != 0){
						StopGuessProcess	 stopGuessProcess = new StopGuessProcess();
						stopGuessProcess.setGuessList(deadDate);
						// Runs without a listener, so its outcome is never checked here.
						stopGuessProcess.run();
					}
					
					// Only query types 1 and 2 deliver the filtered live list. Any other type
					// receives the full list, expired guesses included, although expired
					// unfinished ones were still sent to StopGuessProcess above.
					if(queryType == 1 || queryType == 2){
						if(aliveDate.size() == 0 && deadDate.size() != 0){
							// When no returned guess is live and some were just stopped, the same
							// request is issued again. A page with nothing left to stop is
							// delivered as it is.
							getGuessList(orderBy, deadline, joinTime, orderNum, queryType, size, listener);
						}else{
							GuessEventArgs guessEventArgs = new GuessEventArgs(aliveDate);
							fireEvent(listener,guessEventArgs);
						}
					}
					else{
						GuessEventArgs guessEventArgs = new GuessEventArgs(guessList);
						fireEvent(listener,guessEventArgs);
					}
				}	else {
					// A null or empty list is passed straight to the listener with no filtering
					// and no stop request.
					GuessEventArgs guessEventArgs = new GuessEventArgs(guessList);
					fireEvent(listener,guessEventArgs);
				}
			}
		});
	}
	
	//获取竞猜列表
		public void getGuessDetail(final byte orderBy, final Long deadline, final Long orderNum,
				final int queryType, final EventListener listener){
			// Follows the same live and expired split as getGuessList but takes no joinTime or
			// size. The event carries only the list.
			final GetGuessDetailProcess process = new GetGuessDetailProcess();
			
			process.setOrderBy(orderBy);
			if(orderNum != null){
				process.setOrderNum(orderNum);
			}
			process.setDeadline(deadline);
			process.setQueryType(queryType);
			
			process.run(new ResponseListener() {
				
				@Override
				public void onResponse(String requestId) {
					ProcessStatus.convertFromStatus(process.getStatus());
					List<Guess> guessList = process.getGuessList();
					// The query type is checked before the list is inspected. A null or empty
					// list, or a type other than 1 or 2, reaches the listener unchanged.
					if(queryType == 1 || queryType == 2){
						if(guessList != null && guessList.size() > 0){
							final int size = guessList.size();
							List<Guess> deadDate = new ArrayList<Guess>();
							List<Guess> aliveDate = new ArrayList<Guess>();
							for(int i = 0; i < size;i++){
								Guess guess = guessList.get(i);
								if(guess.getDeadLine() - guess.getCurrentTime() > 0){
									aliveDate.add(guess);
								}else if(guess.getDeadLine() - guess.getCurrentTime() <= 0 && guess.getIsFinish() != 1){
									deadDate.add(guess);
								}
							}
							//发送竞猜到期请求
							if(deadDate.size() != 0){
								StopGuessProcess	 stopGuessProcess = new StopGuessProcess();
								stopGuessProcess.setGuessList(deadDate);
								stopGuessProcess.run();
							}
							// Reissues the identical request when nothing returned is live but
							// some guesses were just stopped. The chain ends only when a response
							// holds a live guess or has nothing left to stop.
							if(aliveDate.size() == 0 && deadDate.size() != 0){
								getGuessDetail(orderBy, deadline, orderNum,queryType, listener);
							}else{
								GuessEventArgs guessEventArgs = new GuessEventArgs(aliveDate);
								fireEvent(listener,guessEventArgs);
							}
						}	else {
							GuessEventArgs guessEventArgs = new GuessEventArgs(guessList);
							fireEvent(listener,guessEventArgs);
						}
					}else{
						GuessEventArgs guessEventArgs = new GuessEventArgs(guessList);
						fireEvent(listener,guessEventArgs);
					}
				}
			});
		}
	
	/**
	 * This overload sends a page size but no deadline. It skips the live and expired split and
	 * sends no stop request, so the listener gets the list exactly as returned.
	 */
	public void getGuessDetail(final byte orderBy, final Long orderNum,
			final int queryType, final int size, final EventListener listener){
		final GetGuessDetailProcess process = new GetGuessDetailProcess();
		
		process.setOrderBy(orderBy);
		process.setSize(size);
		if(orderNum != null){
			process.setOrderNum(orderNum);
		}
		process.setQueryType(queryType);
		
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(process.getGuessList());
				fireEvent(listener,guessEventArgs);
			}
		});
	}
	
	/**
	 * Fetches a single guess by id, so the event carries the converted error code together with
	 * that guess.
	 */
	public void getGuessDetail(final String guessId,final int queryType,final EventListener listener){
		final UserDetailGuessProcess process = new UserDetailGuessProcess();
		
		process.setGuessId(guessId);
		process.setQueryType(queryType);
		
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode,process.getGuess());
				fireEvent(listener,guessEventArgs);
			}
		});
	}
	
	/**
	 * The caller's Guess object is updated in place through setDeadLine before it is handed to the
	 * process. The listener receives only the status, not the created guess.
	 */
	public void addGuess(Guess guess,final EventListener listener){
		final AddGuessProcess process = new AddGuessProcess();
		long deadline = guess.getDeadLine();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(deadline);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		deadline = calendar.getTimeInMillis();
		guess.setDeadLine(deadline);
		
		process.setGuess(guess);
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs eventArgs = new GuessEventArgs(errorCode);
				fireEvent(listener, eventArgs);;
			}
		});
	}
	
	/**
	 * Records an action by userId on the guess. Only the resulting status reaches the listener.
	 */
	public void interactGuess(String guessId,String userId,int action,final EventListener listener){
		final GuessInteractProcess process = new GuessInteractProcess();
		
		process.setGuessId(guessId);
		process.setAction(action);
		process.setUserId(userId);
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs eventArgs = new GuessEventArgs(errorCode);
				fireEvent(listener, eventArgs);;
			}
		});
	}
	/**
	 * Deletes by id and reports only the status.
	 */
	public void deleteGuess(String id,final EventListener listener){
		final GuessDeleteProcess process = new GuessDeleteProcess();
		process.setId(id);
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs eventArgs = new GuessEventArgs(errorCode);
				fireEvent(listener, eventArgs);;
				
			}
		});
	}
	/**
	 * The bitmap is first written as a JPEG under Const.WorkDir's imgCache folder, and only after
	 * that write succeeds does the upload start. The listener then receives either a file error or
	 * the upload result.
	 */
	public void savePic(Bitmap photo,final byte usageType, final EventListener listener){
		//copy image to cache folder.
		
        StringBuilder driPath = new StringBuilder(Const.WorkDir).append("imgCache/");
		File dir = new File(driPath.toString());
		if(!dir.exists() || !dir.isDirectory()){
			// The mkdirs result is not checked. If the folder still cannot be created, the
			// FileOutputStream below throws FileNotFoundException and the listener gets
			// FileUpLoadFailed.
			dir.mkdirs();
		}
		// A random UUID names the file, so repeated or overlapping saves write separate files
		// instead of overwriting one another.
		String imgPath = driPath.append("/").append(UUID.randomUUID().toString()).append(".jpg").toString();
		File myCaptureFile = new File(imgPath);
        OperErrorCode errCode;
        BufferedOutputStream bos = null;
		try {
			
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// Quality 80 on the 0–100 JPEG scale. The boolean returned by compress is ignored, so
			// only exceptions stop the upload.
			photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			// A write failure ends the call here. No upload is attempted and the listener receives
			// only the status event.
			errCode=OperErrorCode.FileUpLoadFailed;
			this.fireStatusEvent(listener, errCode);
			return;
		} catch (IOException e) {
			// The exception may come from flush or close after the stream was opened, so a second
			// close is tried and its own failure is swallowed.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ignored) {
				}
			}
			errCode=OperErrorCode.FileUpLoadFailed;
			this.fireStatusEvent(listener, errCode);
			return;
		}		
		
		// Reached only after the file is fully written and closed, so the upload reads a complete
		// JPEG.
		final QiniuImageUploadProcess process = new QiniuImageUploadProcess();
		
		process.run(null,usageType, myCaptureFile, new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs;
				// The uploaded file's URL is attached only on success. A failure event carries
				// just the error code.
				if (errCode==OperErrorCode.Success) {
					guessEventArgs = new GuessEventArgs(errCode,process.getResultUrl());
				} else {
					guessEventArgs = new GuessEventArgs(errCode);
				}
				fireEvent(listener, guessEventArgs);
			}
		});
	}
	
	/**
	 * 获取某条竞猜评论
	 * @param orderBy
	 * @param createTime
	 * @param guessId
	 * @param listener
	 */
	public void getGuessComment(final byte orderBy,final Long createTime,final String guessId,final EventListener listener){
		// Loads comments for one guess, paged by createTime in the given order. The event carries
		// the error code and the comment list together.
		final GetGuessCommentProcess process = new GetGuessCommentProcess();
		
		process.setOrderBy(orderBy);
		process.setCreatTime(createTime);
		process.setGuessId(guessId);
		
		
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode,process.getComments());
				fireEvent(listener, guessEventArgs);;
			}
		});
		 
	}
	
	/**
	 * Copies the guess id, text, parent id and parent nickname out of the Comment. The parent
	 * nickname is sent through setNickname, and only the status comes back.
	 */
	public void addComment(final Comment comment,final EventListener listener){
		final AddCommentProcess process = new AddCommentProcess();
		
		process.setGuessId(comment.getGuessId());
		process.setComment(comment.getComment());
		process.setParentId(comment.getParentId());
		process.setNickname(comment.getParentNickname());
		
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode);
				fireEvent(listener, guessEventArgs);;
			}
		});
	}
	
	/**
	 * All arguments are forwarded unchanged, and limitedNum may be null because it is an Integer.
	 * The listener learns only whether joining succeeded.
	 */
	public void joinGuess(String guessId,Long orderNum,Long deadline,int score,String answerId,String answer,Integer limitedNum,final EventListener listener){
		final JoinGuessProcess	 joinGuessProcess = new JoinGuessProcess();
		
		joinGuessProcess.setGuessId(guessId);
		joinGuessProcess.setOrderNum(orderNum);
		joinGuessProcess.setDeadline(deadline);
		joinGuessProcess.setScore(score);
		joinGuessProcess.setAnswerId(answerId);
		joinGuessProcess.setAnswer(answer);
		joinGuessProcess.setLimitedNum(limitedNum);
		
		joinGuessProcess.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(joinGuessProcess.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode);
				fireEvent(listener, guessEventArgs);
			}
		});
		
	}
	
public void getUserToConfirm(String guessId,final EventListener listener){
		
		// Fetches the guess whose result is awaiting confirmation and returns it with the status.
		final GetGuessResultToConfirmProcess process = new GetGuessResultToConfirmProcess();
		
		process.setGuessId(guessId);

		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode,process.getGuess());
				fireEvent(listener, guessEventArgs);;
			}
		});
		
	}
	
	/**
	 * Sends winners and users who answered correctly as two separate lists for the same guess.
	 * Only the status is reported.
	 */
	public void reportWinners(String guessId,List<User> winners,List<User> rightAnswers,final EventListener listener){
		final ReportWinnerProcess process = new ReportWinnerProcess();
		
		process.setGuessId(guessId);
		process.setUserList(winners);
		process.setAnswerRightUserList(rightAnswers);
		
		process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode);
				fireEvent(listener, guessEventArgs);;
			}
		});
	
	}
	
	 public void getGuessResult(String guessId,final EventListener listener){
		 	// Retrieves a guess's result, delivered as a Guess alongside the error code.
		 	final GetGuessResultProcess process = new GetGuessResultProcess();
		 	
		 	process.setGuessId(guessId);
		 	
		 	process.run(new ResponseListener() {
				
				@Override
				public void onResponse(String requestId) {
					OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
					GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode,process.getGuess());
					fireEvent(listener, guessEventArgs);;
				}
			});
	 }
	 
	 public void addAnswer(String guessId,String answer,final EventListener listener){
		 	// Submits an answer text for the guess and reports only the status.
		 	final AddAnswerProcess process = new AddAnswerProcess();
		 	
		 	process.setGuessId(guessId);
		 	process.setAnswer(answer);
		 	
		 	process.run(new ResponseListener() {
				
				@Override
				public void onResponse(String requestId) {
					OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
					GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode);
					fireEvent(listener, guessEventArgs);;
				}
			});
	 }
	 
	 /**
	  * 添加guess的证据支持
	  * 
	  * @param guessId guess的id
	  * @param evidences 证据列表
	  * @param listener 结果处理器
	  */
	 public void addProf(String guessId,List<GuessEvidence> evidences,final EventListener listener){
		 // The evidence list produced by the process is attached to the event whatever the status,
		 // so on failure it may be null or empty.
		 final AddGuessProfProcess process = new AddGuessProfProcess();
		 process.setGuessId(guessId);
		 process.setEvidenceList(evidences);
		 
		 process.run(new ResponseListener() {
				
				@Override
				public void onResponse(String requestId) {
					OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
					GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode);
					guessEventArgs.setEvidences(process.getResultEvidenceList());
					fireEvent(listener, guessEventArgs);;
				}
			});
	 }
	 
	 public void getJoinUsers(String guessId,Long joinTime,int size,int queryType,final EventListener listener){
		 // joinTime is sent as the createTime paging cursor. The returned user list is attached
		 // even when the status is not Success.
		 final GetJoinUsersProcess process = new GetJoinUsersProcess();
		 process.setGuessId(guessId);
		 process.setCreateTime(joinTime);
		 process.setSize(size);
		 process.setQueryType(queryType);
		 process.run(new ResponseListener() {
			
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				GuessEventArgs guessEventArgs = new GuessEventArgs(errorCode);
				guessEventArgs.setUserList(process.getUserList());
				fireEvent(listener, guessEventArgs);;
			}
		});
	 }

	 /**
	  * 统计分享竞猜
	  * 
	  * @param guessId 竞猜的id
	  * @param listener 结果处理器 
	  */
	public void shareGuess(String guessId, final EventListener listener) {
		// Reports through fireStatusEvent rather than a GuessEventArgs, so the listener receives
		// only the error code.
		final ShareGuessProcess process = new ShareGuessProcess();
		process.setGuessId(guessId);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				fireStatusEvent(listener, errorCode);
			}

		});
	}
	/**
	 * Lets code that holds only a BaseLogic.Factory obtain a new GuessLogic on each create() call.
	 */
	public static class Factory implements BaseLogic.Factory{

		@Override
		public BaseLogic create() {
			return new GuessLogic();
		}
	
	}
	
	
}
