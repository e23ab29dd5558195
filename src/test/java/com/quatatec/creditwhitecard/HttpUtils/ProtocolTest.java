/*
 * Checks that Protocol reports failures through HttpOK.onError with the request path and a
 * message. It covers three cases: a reply the server refuses, a reply body that is not JSON, and a
 * connection to a port where nothing listens; the last case also checks that the failure reaches a
 * screen as a toast. Each case goes through failure, which waits on the main looper through
 * ServerTest.await until onError has filled the path and message.
 */
package com.quatatec.creditwhitecard.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.lend.TheCardBankActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.Consumer;

public class ProtocolTest extends ServerTest {

    @Test
    public void refusedReplyReachesOnErrorWithPathAndMessage() {
        signIn();
        // signIn gives the call a server session, so the refusal comes from the card number's 9999
        // prefix and not from a missing login.
        String[] error = failure(ok -> Protocol.getInstance().verifyCreditCard(ok, "9999123456789012"));
        assertEquals("users/auth/verifyCreditCard", error[0]);
        assertEquals("该银行卡暂不支持", error[1]);
    }

    @Test
    public void replyThatIsNotJsonReachesOnError() {
        // a full address is posted as it stands; this one answers a PNG picture
        String address = API.BASE_URL + API.SENDGRAPHIC + "1";
        // The address is posted as given, so onError's path is the whole address. The reply
        // arrived with status 200 but could not be read as a model, which is why the message
        // starts with the status.
        String[] error = failure(ok -> Protocol.getInstance().payCard(ok, address, "SUCCESS"));
        assertEquals(address, error[0]);
        assertTrue(error[1], error[1].startsWith("HTTP 200: "));
    }

    @Test
    public void failedConnectionReachesOnErrorAndTheScreen() throws IOException {
        String server = System.getProperty(OkManager.SERVER_SETTING);
        int closed;
        // Port 0 lets the system pick a free port. The socket closes when the try block ends, so
        // nothing is listening on that port when the request is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // From here, Protocol sends requests to the closed port. The finally block puts the lender
        // server back so that later tests in this class reach it again.
        System.setProperty(OkManager.SERVER_SETTING, "http://127.0.0.1:" + closed);
        try {
            String[] error = failure(ok -> Protocol.getInstance().overViewGlobalInfo(ok));
            assertEquals("overview/globalInfo", error[0]);
            // The connection error names the address it failed on, so the port appears in the
            // message, for example ":54321".
            assertTrue(error[1], error[1].contains(":" + closed));

            // Opening the screen sends its requests to the same closed port, and the screen shows
            // the error as a toast.
            start(TheCardBankActivity.class);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains(":" + closed));
        } finally {
            System.setProperty(OkManager.SERVER_SETTING, server);
        }
    }

    /** Runs one call that must fail; answers {path, message} from onError. */
    private static String[] failure(Consumer<HttpOK> request) {
        // Slot 0 holds the path and slot 1 the message; both stay null until onError runs, and
        // await polls slot 0.
        String[] error = new String[2];
        request.accept(new HttpOK() {
            @Override
            public void onSuccess(BaseModel model, String path) {
                // Any success means the case under test did not fail.
                throw new AssertionError("unexpected success: " + path);
            }

            @Override
            public void onError(String path, String message) {
                error[0] = path;
                error[1] = message;
            }
        });
        // If onError never arrives, await gives up after ten seconds with an AssertionError.
        await(() -> error[0] != null);
        return error;
    }
}
