/*
 * Works out what the current user may do with a guess. genStatusCode packs the guess's state into
 * a status code. getOperationCode shortens that code, looks it up in ruleMap and, while no rule
 * matches, rewrites it into a more general code. It then appends an evidence digit, giving a
 * five-digit operation code. The check methods compare single digits of that operation code with
 * thresholds in Dic, and checkDoParticipants also reads the status code to give the reason for a
 * refusal.
 */
package com.zaldefen.guess.business.common.util;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 竞猜状态判断工具
 * 
 * 
 */
public class GuessOperationChecker {

	/* status map */
	private final static HashMap ruleMap = new HashMap();
	/* others not do join status list */
	private final static ArrayList<String> noneList = new ArrayList<String>();
	/* formatter */
	// 以下是正则表达式
	private static Pattern pattern = null;
	private static Pattern pattern2 = null;
	static {
		// Keys are reduced or merged status codes of three, four or six characters; values are
		// four-digit operation codes that getEvidenceCode later extends to five digits.
		ruleMap.put("001", "1120");
		ruleMap.put("010011", "0000");
		ruleMap.put("010012", "0000");
		ruleMap.put("010002", "0000");
		ruleMap.put("010021", "0000");
		ruleMap.put("010022", "0000");
		ruleMap.put("010030", "1000");
		ruleMap.put("010031", "0000");
		ruleMap.put("000", "1110");
		ruleMap.put("100", "1120");
		ruleMap.put("0101", "1110");
		ruleMap.put("1101", "1120");
		ruleMap.put("0111", "1110");
		ruleMap.put("1111", "1120");
		ruleMap.put("010010", "1101");
		ruleMap.put("110010", "1120");
		ruleMap.put("010000", "1101");
		ruleMap.put("110000", "1120");
		ruleMap.put("010001", "1101");
		ruleMap.put("110001", "1120");
		ruleMap.put("010020", "1100");
		ruleMap.put("110020", "1120");
		ruleMap.put("101", "1120");
		// noneList holds relationship suffixes (status digits from position 4 on) that
		// mergeStatusCode collapses into the rule for 010011.
		initializeNoneList(noneList);
		
		// 定义一个模式，用来识别格式是否正确
		pattern = Pattern.compile("[0-2]{1}(00|01){1}[0-9]*");
		// pattern matches own guesses (position 1 is 0, position 2 is 0 or 1); pattern2 matches
		// joined codes (positions 2–3 are 01 or 11); reduceStatusCode cuts these to three and four
		// characters.
		pattern2 = Pattern.compile("[0-2]{1}[0-1]{1}(01|11){1}[0-9]*");
	}
	
	/**
	 * 生成状态码
	 * 
	 * @param guess
	 * @return
	 */
	public static String genStatusCode(Guess guess) {
		// Position 0 is 0 for unfinished, 1 for finished but unconfirmed, 2 otherwise; position 1
		// is 0 when the cached current user published it; then the answer-set flag, the join flag
		// and two relationship digits. The Cache must hold a user. Example: unfinished, by someone
		// else, no answer set, not joined, mode 0, friend gives 010000.
		StringBuffer statusCode = new StringBuffer();
		/* finish judge */
		if (guess.getIsFinish() == 0) {
			statusCode
					.append("0");
		} else {
			/* announced judge */
			switch (guess.getIsConfirm()) {
			case 0:
				statusCode
						.append("1");
				break;
			case 1:
				statusCode
						.append("2");
				break;
			default:
				statusCode
						.append("2");
			}
		}

		/* publish by self judge */
		if (guess.getUserId().equals(
				Cache.getInstance().getUser().getUserId())) {
			statusCode.append("0");
		} else {
			statusCode.append("1");
		}

		statusCode.append(guess.getIsSetCorrectAnswer());

		/* join guess judge */
		statusCode.append(guess.getIsJoin());

		/* open mode judge */
		switch (guess.getOpenMode()) {
		// Mode 0 gives 00 for a friend, 11 or 21 for a fan or non-fan above grade 1, else 30; mode
		// 1 gives 01 or 02 for an invited or uninvited friend, then 12, 22 or 31.
		case 0:
			if (guess.getIsFriend() == 1)
				statusCode.append("00");
			else if (guess.getGrade() > 1) {
				if (guess.getIsFans() == 1)
					statusCode.append("11");
				else
					statusCode.append("21");
			} else
				statusCode.append("30");
			break;
		case 1:
			if (guess.getIsFriend() == 1) {
				if (guess.getIsInvited() == 1)
					statusCode.append("01");
				else
					statusCode.append("02");
			} else if (guess.getGrade() > 1) {
				if (guess.getIsFans() == 1)
					statusCode.append("12");
				else
					statusCode.append("22");
			} else
				statusCode.append("31");
			break;
		// Mode 2 ignores friendship and grade; only the fan flag decides.
		case 2:
			if (guess.getIsFans() == 1)
				statusCode.append("10");
			else
				statusCode.append("20");
			break;
		// Unknown modes fall back to 00, the same digits as a friend in mode 0.
		default:
			statusCode.append("00");
		}

		return statusCode.toString();
	}

	/**
	 * 经过精减的status code
	 * 
	 * @param statusCode
	 * @return
	 */
	private static String reduceStatusCode(String statusCode) {
		// Example: 000030 matches pattern and becomes 000; 010100 matches pattern2 and becomes
		// 0101; 010000 matches neither and stays whole.
		if (pattern.matcher(statusCode).matches()) {
			statusCode = statusCode.substring(0, 3);
		} else if (pattern2.matcher(statusCode).matches()) {
			statusCode = statusCode.substring(0, 4);
		}
		return statusCode;
	}
	
	/* check operation from statusCode */
	public static String getOperationCode(String statusCode) {
		// Example: 010000 maps straight to 1101 and gets evidence 0, giving 11010; 210000 has no
		// rule, is merged to 110000 and maps to 1120, giving 11201.
		String s = reduceStatusCode(statusCode);
		String opCode = (String) ruleMap.get(s);
		if (StringUtil.isEmpty(opCode)) {
			String newStatusCode = mergeStatusCode(s);
			opCode = (String) ruleMap.get(newStatusCode);
			// Each pass generalises the code by one step of mergeStatusCode until ruleMap has an
			// entry.
			while (StringUtil.isEmpty(opCode)) {
				newStatusCode = mergeStatusCode(newStatusCode);
				opCode = (String) ruleMap.get(newStatusCode);
			}
		}
		// The evidence digit is taken from the reduced code, not the merged one.
		return opCode + getEvidenceCode(s, opCode);
	}

	/**
	 * get evidence code
	 * 
	 * @param statusCode
	 * @param opCode
	 * @return
	 */
	private static String getEvidenceCode(String statusCode, String opCode) {
		// Own guesses (position 1 is 0) get 2, unfinished guesses by others get 0, and the rest
		// copy the first operation digit, or an empty string when opCode is empty.
		return statusCode.charAt(1) == (new String("0")).charAt(0) ? "2"
				: statusCode.charAt(0) == (new String("0")).charAt(0) ? "0"
						: StringUtil.isEmpty(opCode) ? "" : opCode.substring(0,
								1);
	}

	/* merge the statusCode */
	private static String mergeStatusCode(String statusCode) {
		// Rewrites in priority order: a leading 2 becomes 1 and the code is reduced again; an
		// answer-set but unjoined code (positions 2–3 are 10) drops the answer flag, e.g. 011012
		// to 010012; suffixes in noneList become 010011; a 30 suffix becomes 010030; anything else
		// yields an empty string.
		String newStatusCode = "";
		if (statusCode.startsWith("2")) {
			newStatusCode = reduceStatusCode(statusCode.replaceFirst("2", "1"));
		} else if (statusCode.substring(2, 4).equals("10")) {
			newStatusCode = statusCode.substring(0, 2) + "00"
					+ statusCode.substring(4);
		} else if (noneList.contains(statusCode.substring(4))) {
			newStatusCode = "010011";
		} else if (statusCode.endsWith("30")) {
			newStatusCode = "010030";
		}
		return newStatusCode;
	}

	/* initialize none list */
	private static void initializeNoneList(List<String> noneList) {
		noneList.add("11");
		noneList.add("12");
		noneList.add("02");
		noneList.add("21");
		noneList.add("22");
		noneList.add("31");
	}

	/* check operations */
	public static boolean checkAddEvidence(String opCode) {
		// Operation digits are, in order: see question, see participants, see participants'
		// answers, may join, evidence; adding evidence needs the last digit to be at least 2,
		// while seeing it needs 1.
		return !StringUtil.isEmpty(opCode)
				&& opCode.length() == 5
				&& Integer.parseInt(opCode.substring(4)) >= Dic.CAN_ADD_EVI;
	}

	public static boolean checkSeeEvidence(String opCode) {
		return !StringUtil.isEmpty(opCode)
				&& opCode.length() == 5
				&& Integer.parseInt(opCode.substring(4)) >= Dic.CAN_SEE_EVI;
	}

	public static boolean checkSeeQuestion(String opCode) {
		return !StringUtil.isEmpty(opCode) && opCode.length() == 5
				&& Integer.parseInt(opCode.substring(0, 1)) >= Dic.CAN_SEE_QUES
				|| false;
	}

	public static boolean checkSeeParticipants(String opCode) {
		return !StringUtil.isEmpty(opCode) && opCode.length() == 5
				&& Integer.parseInt(opCode.substring(1, 2)) >= Dic.CAN_SEE_PART
				|| false;
	}

	/**
	 * Returns CAN_DO_PART when the join digit allows it; otherwise the reason comes from the full
	 * status code, checked in order: own guess, finished, already joined, then the relationship
	 * suffix. It reads from position 4, so it needs the unreduced code.
	 */
	public static int checkDoParticipants(String opCode, String statusCode) {
		if (Integer.parseInt(opCode.substring(3, 4)) >= Dic.CAN_DO_PART)
			return Dic.CAN_DO_PART;

		if (statusCode.substring(1, 2).equals("0")) {
			return Dic.SELF_PUB;
		} else if (Integer.parseInt(statusCode.substring(0, 1)) > 0) {
			return Dic.IS_FINISHED;
		} else {
			if ("1".equals(statusCode.substring(3, 4)))
				return Dic.IS_JOINED;
			/*
			 * other can not do join cases
			 */
			switch (statusCode.substring(4)) {
			case "11":
			case "12":
			case "21":
			case "22":
			case "30":
			case "31":
				return Dic.IS_STRANGER;
			case "02":
				return Dic.NOT_INVITE;
			case "20":
				return Dic.NOT_FANS;
			}
		}
		return Dic.NOT_DO_PART;
	}

	public static boolean checkSeeParticipantsAnswer(String opCode) {
		return !StringUtil.isEmpty(opCode)
				&& opCode.length() == 5
				&& Integer.parseInt(opCode.substring(2, 3)) >= Dic.CAN_SEE_PART_ANSWER;
	}

	/**
	 * Reads the Guess directly: finished guesses or guesses of type 4 expose the answer.
	 */
	public static boolean canSeeAnswer(Guess guess) {
		return guess.getIsFinish() == 1 || guess.getType() == 4;
	}

	/* static dictionary */
	public static class Dic {
		/**
		 * The first six values are minimum digits compared with operation-code positions; the rest
		 * are refusal reasons from checkDoParticipants, with NOT_DO_PART as the fallback.
		 */
		public static int CAN_ADD_EVI = 2;
		public static int CAN_SEE_EVI = 1;
		public static int CAN_SEE_QUES = 1;
		public static int CAN_SEE_PART = 1;
		public static int CAN_SEE_PART_ANSWER = 2;
		public static int CAN_DO_PART = 1;
		public static int SELF_PUB = 3;
		public static int IS_FINISHED = 2;
		public static int IS_JOINED = 4;
		public static int NOT_FANS = 5;
		public static int NOT_INVITE = 6;
		public static int IS_STRANGER = 7;
		public static int NOT_DO_PART = 0;
	}

}
