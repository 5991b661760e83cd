/*
 * Tests the free-token screens reached from the home tab: like, share and invite on
 * GetFacebookToken, then the way back. openFreeTokens() walks Home, GetTokens and
 * GetFacebookToken, and keeps the GetTokens screen in a field. The invite dialog's answer is
 * chosen by the system property named by WebDialog.ANSWER_PROPERTY. tearDown clears that property
 * so an answer set in one test cannot carry into the next.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.widget.WebDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Free tokens, from the home tab through GetTokens to GetFacebookToken. */
@RunWith(RobolectricTestRunner.class)
public class FreeTokensTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set by openFreeTokens so a test can still tap im1 after the Facebook screen has closed.
     */
    private GetTokens tokens;

    @After
    public void tearDown() {
        java.lang.System.clearProperty(WebDialog.ANSWER_PROPERTY);
    }

    private GetFacebookToken openFreeTokens() {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.home_get_tokens_button);
        tokens = (GetTokens) host.next(GetTokens.class);
        host.click(tokens, R.id.get_free_tokens);
        return (GetFacebookToken) host.next(GetFacebookToken.class);
    }

    @Test
    public void likeShareAndInviteFromTheHomeTab() {
        GetFacebookToken facebook = openFreeTokens();

        host.click(facebook, R.id.like);
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Like opens the studio's page with a plain view intent.
        assertEquals("http://www.facebook.com/examplegamesstudio", page.getDataString());

        host.click(facebook, R.id.share);
        // Share is checked by the first log entry under the FacebookDialog tag, which names the
        // shared link.
        assertEquals("Shared link: http://localhost:8765/", ShadowLog.getLogsForTag("FacebookDialog").get(0).msg);

        host.click(facebook, R.id.invite);
        // With no answer property set, the invite succeeds and says "Request sent".
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());

        host.click(facebook, R.id.cancel_buttons);
        host.finish(facebook);
        host.click(tokens, R.id.im1);
        assertTrue(tokens.isFinishing());
    }

    /** A cancelled request, or one closed with nothing sent, says so; another error says nothing. */
    @Test
    public void inviteNotSent() {
        GetFacebookToken facebook = openFreeTokens();
        for (String answer : new String[]{"cancel", "closed"}) {
            // Toasts are reset on each pass so the latest one belongs to this answer, and the
            // answer is passed as the assertion message to name a failing case.
            ShadowToast.reset();
            java.lang.System.setProperty(WebDialog.ANSWER_PROPERTY, answer);
            host.click(facebook, R.id.invite);
            assertEquals(answer, "Request cancelled", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        java.lang.System.setProperty(WebDialog.ANSWER_PROPERTY, "error");
        host.click(facebook, R.id.invite);
        // After the reset, an error must leave no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
