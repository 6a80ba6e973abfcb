/*
 * Walks the feedback screen, opened from the settings list, through its validation messages, one
 * successful send and one failed send, against the server and host that ServiceTest sets up before
 * each test. Nothing reaches the server until every check passes.
 */
package com.welrotia.jucaihu;

import android.widget.ListView;

import com.welrotia.jucaihu.helper.HttpHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends ServiceTest {

    /**
     * Long enough to pass the length check that the shorter text typed before it fails.
     */
    static final String CONTENT = "希望能够增加按月预算的功能，谢谢开发者的辛苦工作！";

    @Test
    public void feedbackIsCheckedSentAndAnswered() {
        firstRun();
        SettingList settings = start(SettingList.class);
        // Row 4 of the shortcut list is the one that opens Feedback, which next() then expects.
        tapRow((ListView) settings.findViewById(R.id.lv_shortcut_list), 4);
        Feedback feedback = next(settings, Feedback.class);
        click(feedback, R.id.btn_ok);
        assertEquals(str(R.string.feedback_email_required), toast());
        type(feedback, R.id.et_email, "someone@");
        click(feedback, R.id.btn_ok);
        assertEquals(str(R.string.feedback_email_format_incorrect), toast());
        type(feedback, R.id.et_email, "someone@mail.example");
        click(feedback, R.id.btn_ok);
        assertEquals(str(R.string.feedback_content_required), toast());
        type(feedback, R.id.et_content, "太短了");
        click(feedback, R.id.btn_ok);
        assertEquals(str(R.string.feedback_content_too_short), toast());
        // None of the rejected attempts has reached the server.
        assertTrue(server.feedback.isEmpty());

        type(feedback, R.id.et_content, CONTENT);
        click(feedback, R.id.btn_ok);
        assertEquals(str(R.string.feedback_send_success_title), dialogTitle());
        assertEquals(1, server.feedback.size());
        assertEquals(CONTENT, server.feedback.get(0).get("content"));
        assertEquals("someone@mail.example", server.feedback.get(0).get("email"));
        // A successful send clears the content field but keeps the email.
        assertEquals("", text(feedback.getWindow().getDecorView(), R.id.et_content));

        // Nothing listens on port 9 here, so the next send fails; ServiceTest sets HOST again
        // before each test, so this change does not carry over.
        HttpHelper.HOST = "http://127.0.0.1:9/";
        feedback = start(Feedback.class);
        // A newly started screen shows the email of the last send again.
        assertEquals("someone@mail.example", text(feedback.getWindow().getDecorView(), R.id.et_email));
        type(feedback, R.id.et_content, CONTENT);
        click(feedback, R.id.btn_ok);
        assertEquals(str(R.string.feedback_send_error_title), dialogTitle());
    }
}
