/*
 * Builds one logic instance per Type on first request and returns that same instance to every
 * later caller. The constructor fills the factory map once. get then looks in the instance map and
 * calls the factory only on a miss, storing what it creates. Both maps belong to the single static
 * instance, and get is synchronized, so two threads asking for a new type at once still create it
 * only once.
 */
package com.zaldefen.guess.business.common.logic;

import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.message.logic.MessageLogic;
import com.zaldefen.guess.business.square.logic.SquareHotLogic;
import com.zaldefen.guess.business.square.logic.SquareSearchLogic;
import com.zaldefen.guess.business.store.logic.ShoppingLogic;
import com.zaldefen.guess.business.task.logic.TaskLogic;
import com.zaldefen.guess.business.user.logic.LabelLogic;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.framework.logic.BaseLogic;

import java.util.EnumMap;
import java.util.Map;

/**
 * Creates each logic once, through its Factory, and hands out that one instance.
 */
public class LogicFactory {
	/**
	 * Each constant needs a matching put in the constructor; without one, get calls create on null
	 * and throws a NullPointerException.
	 */
	public enum Type {
		User, Guess, Message, Task, Store, SquareHot, SquareSearch, Label
	}

	private static final LogicFactory self = new LogicFactory();

	private final Map<Type, BaseLogic.Factory> factories = new EnumMap<Type, BaseLogic.Factory>(Type.class);
	private final Map<Type, BaseLogic> logics = new EnumMap<Type, BaseLogic>(Type.class);

	private LogicFactory() {
		factories.put(Type.User, new UserLogic.Factory());
		factories.put(Type.Guess, new GuessLogic.Factory());
		factories.put(Type.Message, new MessageLogic.Factory());
		factories.put(Type.Task, new TaskLogic.Factory());
		factories.put(Type.Store, new ShoppingLogic.Factory());
		factories.put(Type.SquareHot, new SquareHotLogic.Factory());
		factories.put(Type.SquareSearch, new SquareSearchLogic.Factory());
		factories.put(Type.Label, new LabelLogic.Factory());
	}

	public static LogicFactory self() {
		return self;
	}

	public synchronized BaseLogic get(Type type) {
		BaseLogic logic = logics.get(type);
		if (logic == null) {
			logic = factories.get(type).create();
			logics.put(type, logic);
		}
		return logic;
	}
}
