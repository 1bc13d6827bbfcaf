/*
 * Opens SignatureActivity as MEMBER and waits for the intro loaded from the server to fill the
 * text box. It then replaces the text and submits. The screen must finish, and the server's
 * data.info.info.intro must hold the new text.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** SignatureActivity shows the current intro and saves a new one. */
public class SignatureActivityTest extends AppTest {

	@Test
	public void showsAndSavesTheSignature() throws Exception {
		loginAs(MEMBER);
		SignatureActivity signature = Robolectric.setupActivity(SignatureActivity.class);
		EditText content = (EditText) signature.findViewById(R.id.content_signature);
		// Typing only after the loaded intro appears keeps a late load from overwriting the new
		// text.
		waitFor(() -> content.getText().toString().equals("认真完成每一个分享任务"));
		content.setText("每天分享一篇好文章");
		signature.findViewById(R.id.signature_btn).performClick();
		waitForToast("设置签名成功");
		assertTrue(signature.isFinishing());
		assertEquals("每天分享一篇好文章", call("/user/info", "token", token()).getJSONObject("data")
				.getJSONObject("info").getJSONObject("info").getString("intro"));
	}
}
