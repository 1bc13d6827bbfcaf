/*
 * Checks that both the register screen's agreement link and More → 用户协议 open FeedbackActivity with
 * the agreement text, and that back_feedback finishes it.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.fragment.MoreFragmentTest.moreTab;
import static com.velnorio.fenxiangbang.fragment.MoreFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** The register screen's link and More → 用户协议 show the agreement, which closes with 返回. */
public class AgreementTest extends AppTest {

	@Test
	public void agreementOpensFromRegisterAndFromMore() throws Exception {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		reg.findViewById(R.id.agreement).performClick();
		FeedbackActivity agreement = open(FeedbackActivity.class, next(reg));
		String text = ((TextView) agreement.findViewById(R.id.agreement_feedback)).getText().toString();
		// Only the opening of the text is checked here; the second visit compares the whole string
		// with the R.string.agreement resource.
		assertTrue(text, text.startsWith("用户协议\n\n一、欢迎使用本应用。"));
		agreement.findViewById(R.id.back_feedback).performClick();
		assertTrue(agreement.isFinishing());

		// The register part runs without a session; the More tab is reached only after
		// loginAs(USER).
		loginAs(USER);
		MainActivity main = moreTab();
		main.findViewById(R.id.agreement_user).performClick();
		assertEquals(agreement.getString(R.string.agreement), ((TextView) open(FeedbackActivity.class, next(main))
				.findViewById(R.id.agreement_feedback)).getText().toString());
	}
}
