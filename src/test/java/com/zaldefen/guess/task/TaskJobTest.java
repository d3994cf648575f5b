/*
 * Tests the task and reward-task features against the test server: each test creates a user, logs
 * in, reports task progress straight to the server, then checks the result on the rendered screens
 * or through TaskLogic. Reads from the screens wait with idleUntil, since lists fill
 * asynchronously. The claim, tasks and rewardTasks helpers each wrap one listener-based TaskLogic
 * call with awaitEvent and return its error code or list, so the calls in a test run strictly one
 * after another. Balances are checked on the server's user records, not in the app.
 */
package com.zaldefen.guess.task;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.RewardTask;
import com.zaldefen.guess.business.common.module.Task;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.task.logic.TaskLogic;
import com.zaldefen.guess.business.task.ui.MyRewardTaskActivity;
import com.zaldefen.guess.business.task.ui.RewardTaskActivity;
import com.zaldefen.guess.business.task.ui.TaskForUserActivity;
import com.zaldefen.guess.business.task.ui.UserTaskActivity;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Tasks and claiming rewards, reward tasks. */
public class TaskJobTest extends AppTest {
	/**
	 * Fetched from the shared factory and cast once per test instance; every direct TaskLogic call
	 * in the helpers below goes through it.
	 */
	private final TaskLogic logic = (TaskLogic) LogicFactory.self().get(LogicFactory.Type.Task);

	/** My tasks -> every day -> the finished login task's reward is claimed. */
	@Test
	public void claimsTheRewardOfAFinishedTask() throws Exception {
		String me = server.newUser("13800000001", "secret", "小明");
		loginAs(me);
		// One login action recorded on the server before the screen is built, so the daily login
		// task reads 1/1 when the grid loads.
		server.taskProgress(me, "login");
		UserTaskActivity mine = Robolectric.buildActivity(UserTaskActivity.class).setup().get();
		mine.findViewById(R.id.every_day_task).performClick();
		// open(mine) yields the TaskForUserActivity that the tap on the every-day tab started.
		TaskForUserActivity screen = open(mine);
		GridView grid = (GridView) screen.findViewById(R.id.task_grid_view);
		// The grid fills after the server answers; reading a child before all four cells exist
		// would fail.
		idleUntil(() -> grid.getChildCount() == 4);
		assertEquals("每日登录", text(grid.getChildAt(0), R.id.task_name));
		assertEquals("1/1", text(grid.getChildAt(0), R.id.task_progress));
		// Tapping the finished task's cell claims its reward; the wait below ends only when the
		// server balance reaches 5.
		grid.getChildAt(0).performClick();
		idleUntil(() -> server.users.get(me).optLong("score_balance") == 5);
	}

	/** A reward is claimed once, only when its task is finished; one action counts toward every task of its code. */
	@Test
	public void rewardsAreClaimedOnceWhenFinished() throws Exception {
		String me = server.newUser("13800000001", "secret", "小明");
		loginAs(me);
		// With no progress at all, the claim is refused with NoDataFound.
		assertEquals(OperErrorCode.NoDataFound, claim(1, "join_guess"));
		server.taskProgress(me, "join_guess");
		// Still NoDataFound with type 1 after one action, while claim(0, ...) below succeeds, so
		// the type passed to receiveReward picks which task list the claim is made against.
		assertEquals(OperErrorCode.NoDataFound, claim(1, "join_guess"));
		List<Task> daily = tasks(1);
		// One join_guess action shows in both lists: daily row 1 has finished value 1 and status
		// 1, and row 2 of the type 0 list has status 2.
		assertEquals(1, daily.get(1).getFinishedValue());
		assertEquals(1, daily.get(1).getStatus());
		assertEquals(2, tasks(0).get(2).getStatus());
		assertEquals(OperErrorCode.Success, claim(0, "join_guess"));
		// A second claim of the same reward returns GoodIsRepeat instead of a second Success.
		assertEquals(OperErrorCode.GoodIsRepeat, claim(0, "join_guess"));
		// After the successful claim the task's receive status reads 1.
		assertEquals(1, tasks(0).get(2).getReceiveStatus());
		assertEquals(20, server.users.get(me).optLong("score_balance"));
	}

	/** The drawer's reward tasks list what the server has; my tasks -> reward tasks lists the ones I took. */
	@Test
	public void listsRewardTasksAndMine() throws Exception {
		String me = server.newUser("13800000001", "secret", "小明");
		loginAs(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The drawer's reward-task image opens the full reward task list.
		main.findViewById(R.id.img_to_task_long_time).performClick();
		RewardTaskActivity all = open(main);
		ListView allList = (ListView) all.findViewById(R.id.reward_list_view);
		// shown returns the whole list of names, so an extra, missing or reordered task keeps the
		// wait going.
		idleUntil(() -> shown(allList).equals(Arrays.asList("发布竞猜领积分", "分享竞猜领积分")));

		// After one share action the share reward task is expected among the tasks this user has
		// taken.
		server.taskProgress(me, "share");
		UserTaskActivity mine = Robolectric.buildActivity(UserTaskActivity.class).setup().get();
		mine.findViewById(R.id.reward_task).performClick();
		MyRewardTaskActivity taken = open(mine);
		ListView takenList = (ListView) taken.findViewById(R.id.reward_list_view);
		idleUntil(() -> shown(takenList).equals(Arrays.asList("分享竞猜领积分")));
	}

	/** A reward task's places run out; both lists page by create time. */
	@Test
	public void rewardPlacesRunOutAndListsPage() throws Exception {
		// Three users, each with one publish action.
		for (int i = 1; i <= 3; i++) {
			server.taskProgress(server.newUser("1380000000" + i, "secret", "用户" + i), "publish_guess");
		}
		// The strings "3" and "1" are used as the ids of the third and first users created above.
		loginAs("3");
		// The third publisher has no reward task in its own list, as the places have run out.
		assertEquals(0, rewardTasks(true, null).size());
		loginAs("1");
		server.taskProgress("1", "publish_guess");
		// The first user's own list has one entry after a second publish.
		assertEquals(1, rewardTasks(true, null).size());
		// Page size 1 and a null create time give the first page of the full list, the publish
		// task; passing its create time then gives the share task as the next page.
		List<RewardTask> first = rewardTasks(false, null);
		assertEquals(1, first.size());
		assertEquals("发布竞猜领积分", first.get(0).getName());
		assertEquals("分享竞猜领积分", rewardTasks(false, first.get(0).getCreateTime()).get(0).getName());
	}

	/** The names a reward list shows between its header and footer. */
	private static List<String> shown(ListView list) {
		// count and row come from the shared test base; each row is cast to TextView, so rows must
		// be plain text views.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < count(list); i++) {
			names.add(((TextView) row(list, i)).getText().toString());
		}
		return names;
	}

	private OperErrorCode claim(int type, String code) throws Exception {
		// Blocks until receiveReward calls back, so successive claims see each other's effect on
		// the server.
		StatusEventArgs answer = awaitEvent(listener -> logic.receiveReward(type, code, listener));
		return answer.getErrCode();
	}

	private List<Task> tasks(int type) throws Exception {
		// type goes through unchanged; the tests use 1 for the daily list and 0 for the other
		// list.
		UserEventArgs answer = awaitEvent(listener -> logic.getTaskList(type, listener));
		return answer.getTaskList();
	}

	/** Mine (pages of 20) or all (pages of 1) created before the create time. */
	private List<RewardTask> rewardTasks(boolean mine, Long createTime) throws Exception {
		// Page size is 20 for my list and 1 for the full list, which lets one test walk the full
		// list an entry at a time.
		UserEventArgs answer = awaitEvent(listener -> {
			if (mine) {
				logic.getMyRewardTaskList(createTime, 20, listener);
			} else {
				logic.getRewardTaskList(createTime, 1, listener);
			}
		});
		return answer.getRewardTaskList();
	}
}
