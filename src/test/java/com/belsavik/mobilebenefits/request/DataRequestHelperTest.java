/*
 * These tests exercise DataRequestHelper's get, postForm, post, postBytes, postFile and delete
 * against the service rule. Every request goes through send, which hands it the token from
 * DataLoader.checkConnectivity and blocks until a result callback fires on the main thread.
 * clearSession drops the token before each test, so each test that needs a session logs in itself:
 * logIn reads the login screen, fills its fields and posts it back as a form. Covered cases
 * include login, refused credentials, a claim with an uploaded receipt, download and delete, JSON
 * versus form bodies, session timeout and an unreachable service.
 */
package com.belsavik.mobilebenefits.request;

import android.os.Looper;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.manager.DataLoader;
import com.belsavik.mobilebenefits.manager.SessionManager;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import stubs.Member;

import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataRequestHelperTest
{
    /**
     * Written to a temp file, uploaded, then compared byte for byte with the download.
     */
    private static final byte[] RECEIPT = { 'J', 'P', 'G', 0, (byte) 0xFF, '\r', '\n', '-', '-' };

    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();
    private SessionManager session;

    @Before
    public void clearSession()
    {
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Every test starts logged out; the refused-login test relies on the token still being
        // null afterwards.
        session.clearAccessToken();
    }

    @Test
    public void logsInThroughTheLoginFormAndReadsTheHomeScreen() throws Exception
    {
        ServiceResult<ConsumerLoginResult> login = logIn("benefits123");
        // A successful login stores the returned token in the session.
        assertEquals(login.result.accessToken, session.getAccessToken());

        Screen home = get(AppConfig.getInstance().getHomeUri().toString(), Screen.class).data;
        assertEquals("Hello, Alex Morgan", home.heading);
        assertEquals("$1,250.00", ResourceQuery.getFirstListItemFirstLineValue("Account", home));
        // The home screen's first submit action is logout, whose address is the home address with
        // "home" replaced by "logout".
        assertEquals(AppConfig.getInstance().getHomeUri().toString().replace("home", "logout"), ResourceHelper.getFirstSubmitAction(home).uri);
    }

    @Test
    public void refusesWrongCredentialsAndRequestsWithoutToken() throws Exception
    {
        ServiceResult<ConsumerLoginResult> login = logIn("wrong");
        assertTrue(login.isLoginError());
        assertEquals("The user name or password is incorrect.", login.error.getMessage());
        assertNull(session.getAccessToken());

        // Without a token the service still answers, but with status SessionExpired and no data;
        // the result reports that as a login error.
        ServiceResult<Screen> home = get(AppConfig.getInstance().getHomeUri().toString(), Screen.class);
        assertEquals("SessionExpired", home.result.status);
        assertTrue(home.isLoginError());
        assertNull(home.data);
    }

    @Test
    public void postedClaimFormIsRecordedWithItsUploadedReceipt() throws Exception
    {
        Screen form = logInAndOpenClaimForm();
        String receiptId = upload(form).linkedResourceId;

        // The amount is typed as "12.5" and comes back formatted as 12.50 in both the message and
        // the stored claim.
        ResourceQuery.getFirstListItem("Amount", form).input.textField.setValue("12.5");
        ResourceQuery.getFirstListItem("Description", form).input.textField.setValue("Dentist");
        Form posted = form.getScreenAsForm();
        // Links the uploaded receipt to the claim under its form key, so the recorded claim
        // carries exactly that receipt id.
        posted.addKeyValuePair("ClaimOptionTemporaryReceiptImageLinkedResource", receiptId);
        ServiceResult<ConsumerLoginResult> claim = send((token, callback) -> DataRequestHelper.postForm(ResourceHelper.getFirstSubmitAction(form).uri,
                posted.toByteArray(), ConsumerLoginResult.class, true, false, callback, token));

        assertEquals("Your claim of $12.50 for Dentist was recorded with 1 receipt(s).", claim.result.message);
        Member.Claim recorded = service.member().claims.get(service.member().claims.size() - 1);
        assertEquals("12.50 Dentist", recorded.amount + " " + recorded.description);
        assertEquals(Collections.singletonList(receiptId), recorded.receiptIds);
    }

    @Test
    public void uploadIsReadBackAsBytesWithItsTypeAndDeleted() throws Exception
    {
        String uri = upload(logInAndOpenClaimForm()).linkedResourceUriAsText;

        ServiceResult<byte[]> download = get(uri, byte[].class);
        assertArrayEquals(RECEIPT, download.data);
        // The content type returned is the one given to postFile at upload.
        assertEquals("image/jpeg", download.contentType);

        ServiceResult<ConsumerLoginResult> deleted = send((token, callback) -> DataRequestHelper.delete(uri, ConsumerLoginResult.class, true, callback, token));
        // The message uses the display name given at upload, not the temp file's name.
        assertEquals("receipt.jpg was removed.", deleted.result.message);
        assertTrue(service.member().uploads.isEmpty());
    }

    @Test
    public void postedBytesGoAsJsonAndFormBytesAsAForm() throws Exception
    {
        logIn("benefits123");
        // The label endpoint for the first organizer item, built from the receipt organizer
        // address.
        String labelUri = AppConfig.getInstance().getReceiptOrganizerUri(null) + "/1/label";

        ServiceResult<ConsumerLoginResult> json = send((token, callback) -> DataRequestHelper.post(labelUri,
                "{\"label\":\"Glasses\"}".getBytes(StandardCharsets.UTF_8), ConsumerLoginResult.class, true, callback, token));
        assertEquals("Eye exam.jpg is labelled Glasses.", json.result.message);
        ServiceResult<ConsumerLoginResult> form = send((token, callback) -> DataRequestHelper.postBytes(labelUri,
                "label=Glasses".getBytes(StandardCharsets.UTF_8), ConsumerLoginResult.class, true, callback, token));
        // The endpoint accepts the JSON body sent by post and refuses the form text sent by
        // postBytes with status UnsupportedMediaType.
        assertEquals("UnsupportedMediaType", form.result.status);
    }

    @Test
    public void onlyRequestsThatKeepTheSessionAliveResetItsTimeout() throws Exception
    {
        logIn("benefits123");
        // Timeline: login, then 15 minutes later a keep-alive GET (get passes true), then 15 more
        // minutes with the session still live. That is 30 minutes after login, so the GET reset
        // the timeout.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        get(AppConfig.getInstance().getHomeUri().toString(), Screen.class);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        assertFalse(session.getIsSessionExpired());

        // The same GET with false does not reset the timeout. Six minutes later, 21 minutes have
        // passed since the last reset, and the session has expired, so the timeout lies over 15
        // and at most 21 minutes.
        DataRequestHelperTest.<Screen>send((token, callback) -> DataRequestHelper.get(AppConfig.getInstance().getHomeUri().toString(), Screen.class, false, callback, token));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        assertTrue(session.getIsSessionExpired());
    }

    @Test
    public void unreachableServiceIsReportedAsNetworkUnavailable() throws Exception
    {
        // With the service stopped the request cannot connect; that is reported as an error result
        // with the network-unavailable status.
        service.stop();

        ServiceResult<Screen> result = get(AppConfig.getInstance().getLoginUri().toString(), Screen.class);
        assertTrue(result.hasError());
        assertEquals(ServiceResult.STATUS_NETWORK_UNAVAILABLE, result.result.status);
    }

    private ServiceResult<ConsumerLoginResult> logIn(String password) throws Exception
    {
        Screen screen = get(AppConfig.getInstance().getLoginUri().toString(), Screen.class).data;
        ResourceQuery.getFirstListItem("Username", screen).input.textField.setValue("member");
        ResourceQuery.getFirstListItem("Password", screen).input.textField.setValue(password);
        // The whole login screen is serialised as form bytes, carrying the two filled fields with
        // the rest of the screen.
        return send((token, callback) -> DataRequestHelper.postForm(ResourceHelper.getFirstSubmitAction(screen).uri,
                screen.getScreenAsFormByteArray(), ConsumerLoginResult.class, true, false, callback, token));
    }

    private Screen logInAndOpenClaimForm() throws Exception
    {
        logIn("benefits123");
        Screen home = get(AppConfig.getInstance().getHomeUri().toString(), Screen.class).data;
        // The claim form is reached through the home screen's FileClaimRequestPayment item and its
        // address.
        return get(ResourceQuery.getFirstListItem("FileClaimRequestPayment", home).uri, Screen.class).data;
    }

    /** Uploads a receipt to the claim form's receipt input. */
    private ConsumerLoginResult upload(Screen claimForm) throws Exception
    {
        // The upload goes to the address of the linked resource on the receipt input of the claim
        // form.
        String uri = ResourceQuery.getFirstListItem("ClaimOptionHasAttachedReceipt", claimForm).input.linkedResource.uri;
        File file = File.createTempFile("receipt", ".jpg");
        Files.write(file.toPath(), RECEIPT);
        return DataRequestHelperTest.<ConsumerLoginResult>send((token, callback) -> DataRequestHelper.postFile(uri, file, "receipt.jpg", "image/jpeg",
                ConsumerLoginResult.class, true, callback, null, token)).result;
    }

    private static <T> ServiceResult<T> get(String uri, Class<T> type) throws Exception
    {
        // Every request made through this helper passes true, so it resets the session timeout;
        // the timeout test passes false directly to show the difference.
        return send((token, callback) -> DataRequestHelper.get(uri, type, true, callback, token));
    }

    /**
     * Sends a request as the app does, with the token DataLoader hands on, and waits for the
     * outcome, which must come on the main thread to the handler that matches it.
     */
    private static <T> ServiceResult<T> send(BiConsumer<String, ResultCallback<T>> request) throws Exception
    {
        // The callbacks add to this list; the first result is returned, and requests here expect
        // exactly one.
        List<ServiceResult<T>> results = new ArrayList<>();
        // The request gets whatever token DataLoader hands over; the failed flag is ignored, so an
        // offline case still goes through the helper.
        DataLoader.getInstance().checkConnectivity(RuntimeEnvironment.getApplication(), "", (token, failed) ->
                request.accept(token, new ActivityRequestCallback<T, List<ServiceResult<T>>>(results)
                {
                    @Override
                    public void handleGetDataIsSuccessful(ServiceResult<T> result, List<ServiceResult<T>> target)
                    {
                        // Results must be delivered on the main looper; a callback from a worker
                        // thread fails here.
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        // A result with an error must not reach the success handler.
                        assertFalse(result.hasError());
                        target.add(result);
                    }

                    @Override
                    public void handleGetDataIsUnsuccessful(ServiceResult<T> result, List<ServiceResult<T>> target)
                    {
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        target.add(result);
                    }
                }));
        // Blocks until one handler has added a result; a request that never calls back ends in
        // await's own failure.
        await(() -> !results.isEmpty());
        return results.get(0);
    }
}
