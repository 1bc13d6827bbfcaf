/*
 * Opens TaskdetailsActivity for a task id passed in the touid extra, and waits until both the
 * reward-tier list and the status text are present. The first test reads the detail fields and
 * tiers, then maps task ids of the test data to the label their button must show. The other two
 * tests tap the button. One applies through ApplymissionActivity with a WeChat id; the other
 * shares an approved join. Both check the button text and the join the server stored, found with
 * joinOf.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.row;
import static com.velnorio.fenxiangbang.activity.TaskListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** A task's details and its button by join status; applying; sharing an approved join. */
public class TaskdetailsTest extends AppTest {

	private TaskdetailsActivity open(String taskId) throws Exception {
		Intent it = new Intent(app(), TaskdetailsActivity.class).putExtra("touid", taskId).putExtra("touname", "");
		TaskdetailsActivity task = Robolectric.buildActivity(TaskdetailsActivity.class, it).setup().get();
		ListView tiers = task.findViewById(R.id.sum_taskdetail);
		// Both the tier adapter and the status text must be present before any field is read.
		waitFor(() -> tiers.getAdapter() != null && !text(task, R.id.state_taskdetail).isEmpty());
		return task;
	}

	/**
	 * Scans MEMBER's joins for the given task. It returns null when MEMBER never joined it, so
	 * calling a getter on that result would throw.
	 */
	private JSONObject joinOf(String taskId) throws Exception {
		JSONArray joins = server.joins(MEMBER);
		for (int i = 0; i < joins.length(); i++)
			if (joins.getJSONObject(i).getString("tasks_id").equals(taskId)) return joins.getJSONObject(i);
		return null;
	}

	@Test
	public void showsTheTaskAndTheButtonByJoinAndTaskStatus() throws Exception {
		loginAs(MEMBER);
		TaskdetailsActivity task = open("1");
		assertEquals("春季新品推广|进行中..|2030-12-31|128|1|1|分享春季新品介绍文章到朋友圈，按浏览量计酬。|分享",
				text(task, R.id.article_title_taskdetail, R.id.state_taskdetail, R.id.time_taskdetail,
						R.id.browse_number_taskdetail, R.id.apply_number_taskdetail, R.id.intransit_ca_taskdetail,
						R.id.explain_taskdetail, R.id.apply_taskdetail));
		ListView tiers = task.findViewById(R.id.sum_taskdetail);
		assertEquals(3, tiers.getCount());
		assertEquals("1-100|5.00", row(tiers, 0));
		assertEquals("501-1000|50.00", row(tiers, 2));

		// Pairs of task id and expected button label. Each id opens a fresh screen, and the id
		// doubles as the assertion message.
		String[][] buttons = {{"2", "报名审核中"}, {"3", "已分享审核中"}, {"4", "审核未通过"}, {"5", "不合格"},
				{"8", "已完成"}, {"7", "报名"}, {"6", "已结束"}};
		for (String[] b : buttons) assertEquals(b[0], b[1], text(open(b[0]), R.id.apply_taskdetail));
		// Task 6 has ended, so its status also reads 已结束, not only its button.
		assertEquals("已结束", text(open("6"), R.id.state_taskdetail));
	}

	@Test
	public void applyingSendsTheWeixinAndTheButtonReadsUnderReview() throws Exception {
		loginAs(MEMBER);
		// Keeps the server's reply to an empty WeChat id, so the toast after the first, empty
		// apply can be matched.
		String empty = call("/task/join", "token", token(), "id", "7", "wx", "").getString("msg");
		TaskdetailsActivity task = open("7");
		task.findViewById(R.id.apply_taskdetail).performClick();
		Intent toApply = next(task);
		ApplymissionActivity apply = Robolectric.buildActivity(ApplymissionActivity.class, toApply).setup().get();
		assertEquals("参与本任务请关注微信账号：share_task07", text(apply, R.id.weixin));

		apply.findViewById(R.id.apply_btn).performClick();
		waitForToast(empty);
		((EditText) apply.findViewById(R.id.weixin_edit)).setText("my_wx");
		apply.findViewById(R.id.apply_btn).performClick();
		waitFor(apply::isFinishing);
		// The apply screen's result is handed to the details screen by hand, and the details
		// screen then updates its button.
		shadowOf(task).receiveResult(toApply, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		assertEquals("报名审核中", text(task, R.id.apply_taskdetail));
		// The stored join keeps the typed WeChat id with status 0, which the details screen shows
		// as 报名审核中.
		assertEquals("my_wx|0", joinOf("7").getString("wx") + "|" + joinOf("7").getInt("status"));
	}

	@Test
	public void anApprovedJoinSharesToMomentsAndReadsSharedUnderReview() throws Exception {
		loginAs(MEMBER);
		TaskdetailsActivity task = open("1");
		Button button = task.findViewById(R.id.apply_taskdetail);
		button.performClick();
		waitForToast("分享成功");
		waitFor(() -> "已分享审核中".equals(button.getText().toString()));
		// Sharing moves the join to status 2, which the button shows as 已分享审核中.
		assertEquals(2, joinOf("1").getInt("status"));
	}
}
