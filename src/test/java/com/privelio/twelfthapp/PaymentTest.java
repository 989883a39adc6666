/*
 * Covers buying chapters from a subject's chapter list. offers leads from a locked chapter through
 * the no-keys dialog to the offer dialog. buy then picks chapters, checks their total, pays, and
 * waits for one acknowledgement and one refreshed chapter list. A payment with no response code
 * set is acknowledged as cancelled and unlocks nothing, while response code "01" is acknowledged
 * as success and unlocks only the chapter bought. A pending acknowledgement stored in
 * DatabasePayment is sent again when the chapter list opens, until it gets through.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmPGService;
import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.utils.DatabasePayment;
import com.privelio.twelfthapp.utils.UrlHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying chapters from the chapter list through the Paytm stand-in. */
public class PaymentTest extends ReadingFlowBase {

    /**
     * Reads the text of a TextView inside a dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Finds the lock icon on the named chapter's row. It is visible while the chapter is locked
     * and GONE once it is bought.
     */
    private static View lock(Activity chapters, String chapter) {
        return chapterRow(chapters, chapter).findViewById(R.id.lockIcon);
    }

    /** Locked chapter -> no keys -> Buy -> offers; returns the offer dialog once amounts are shown. */
    private static Dialog offers(Activity chapters) {
        // Tapping the locked chapter's reading mode and confirming tries to use a key. With none
        // left, the no-keys dialog opens, and its Buy button opens the offers.
        chapterRow(chapters, "Current Electricity").findViewById(R.id.readingMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        AppHost.idleUntil(() -> AppHost.screenTexts(chapters).contains("No keys left"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buySubject).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer amounts come from a request, so the dialog is returned only once their layout
        // is visible.
        AppHost.idleUntil(() -> offer.findViewById(R.id.offerLayout).getVisibility() == View.VISIBLE);
        return offer;
    }

    /** Picks chapters (checking their total), buys them and waits for the refreshed list. */
    private void buy(Dialog offer, String total, String... picked) {
        offer.findViewById(R.id.buyChapter).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        for (String chapter : picked) {
            // Each tapped row is added to the selection and its cost is added to the total shown.
            row(() -> select.findViewById(R.id.recyclerViewChaptersList), chapter).findViewById(R.id.chapterListLayout).performClick();
        }
        assertEquals(total, text(select, R.id.totalAmount));
        // Both counts are taken before paying, so the wait below needs exactly one new
        // acknowledgement and one new chapter list.
        int acks = server.received("payment_acknowledgement_12_v2").size();
        int lists = server.received("chapter_12_v4").size();
        select.findViewById(R.id.buySubject).performClick();
        AppHost.idleUntil(() -> server.received("payment_acknowledgement_12_v2").size() == acks + 1
                && server.received("chapter_12_v4").size() == lists + 1);
        // Waits until the dialog shown last has closed after the purchase.
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Counts back from the end of the list: 0 gives the newest body and 1 the one before it.
     */
    private static JSONObject last(List<JSONObject> bodies, int back) {
        return bodies.get(bodies.size() - 1 - back);
    }

    @Test
    public void unpaidPurchaseSendsCancelledAcknowledgementAndUnlocksNothing() throws Exception {
        Activity chapters = openSubject(signedInHome().get(), "Physics");
        Dialog offer = offers(chapters);
        assertEquals("Rs. 199/- \n25% Offer Amount = Rs.150/-", text(offer, R.id.subjectOfferText));
        assertEquals("Rs. 999/- \n40% Offer Amount = Rs.600/-", text(offer, R.id.appOfferText));
        assertEquals("Biology - Maths Unlock", text(offer, R.id.unlockGroupText));

        offer.findViewById(R.id.buyChapter).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        // A chapter with no cost shows a toast and is not added to the selection, so the dialog is
        // closed and a fresh one is opened.
        row(() -> select.findViewById(R.id.recyclerViewChaptersList), "Electromagnetic Induction and Alternating Current")
                .findViewById(R.id.chapterListLayout).performClick();
        assertEquals("Chapter Cost Unavailable", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.closeButton).performClick();
        // The two chapters cost 35 together. The other test shows Current Electricity alone costs
        // 15, so Magnetism costs 20.
        buy(offers(chapters), "35", "Current Electricity", "Magnetism and Magnetic Effects of Electric Current");

        List<JSONObject> checksums = server.received("payment_12_v2");
        // Each payment makes two checksum requests, generate and then verify, so generate is the
        // second newest.
        JSONObject generate = last(checksums, 1);
        assertEquals("generatechecksum", generate.optString("action"));
        assertEquals("35", generate.optString("TXN_AMOUNT"));
        // The chosen chapters are sent as a JSON string of ids 2 and 3.
        assertEquals("[{\"chapter_id\":\"2\"},{\"chapter_id\":\"3\"}]", generate.optString("chapter_id"));
        assertEquals("verifychecksum", last(checksums, 0).optString("action"));
        JSONObject ack = last(server.received("payment_acknowledgement_12_v2"), 0);
        // No response code was set in this test, and the acknowledgement reports the payment as
        // cancelled.
        assertEquals("cancelled", ack.optString("payment_status"));
        // The acknowledgement's trans_id is the order id sent with generatechecksum.
        assertEquals(generate.optString("ORDER_ID"), ack.optString("trans_id"));
        assertEquals(View.VISIBLE, lock(chapters, "Current Electricity").getVisibility());
        // No acknowledgement is left pending once the server has received it.
        assertEquals(0, new DatabasePayment(RuntimeEnvironment.getApplication()).checkDuplicate("pending"));
    }

    @Test
    public void paidPurchaseUnlocksTheChapter() throws Exception {
        Activity chapters = openSubject(signedInHome().get(), "Physics");
        // Set before buying, so this payment's result carries "01" and is acknowledged as success.
        PaytmPGService.setNextResponseCode("01");
        buy(offers(chapters), "15", "Current Electricity");
        assertEquals("success", last(server.received("payment_acknowledgement_12_v2"), 0).optString("payment_status"));
        AppHost.idleUntil(() -> lock(chapters, "Current Electricity").getVisibility() == View.GONE);
        // Only the chapter that was bought is unlocked.
        assertEquals(View.VISIBLE, lock(chapters, "Magnetism and Magnetic Effects of Electric Current").getVisibility());
    }

    @Test
    public void pendingAcknowledgementIsResentWhenChapterListOpens() throws Exception {
        Activity home = signedInHome().get();
        // Uses "ORDER1" plus the tail of a fresh number from index 6, so every run has a new order
        // id.
        String order = "ORDER1" + newMobile().substring(6);
        // Registers the order with the server first, so the stored acknowledgement refers to a
        // known order.
        AppHost.post("payment_12_v2", new JSONObject().put("action", "generatechecksum").put("ORDER_ID", order)
                .put("TXN_AMOUNT", "15").put("type", "chapter").put("chapter_id", "[{\"chapter_id\":\"2\"}]"), prefs().getAccessToken());
        HashMap<String, String> ack = new HashMap<>();
        ack.put("action", "acknowledgement");
        ack.put("payment_status", "success");
        ack.put("trans_id", order);
        ack.put("reason", "Txn Success");
        ack.put("type", "chapter");
        ack.put("chapter_id", "[{\"chapter_id\":\"2\"}]");
        DatabasePayment payments = new DatabasePayment(RuntimeEnvironment.getApplication());
        // The pending acknowledgement is stored as the HashMap's toString text of its fields.
        payments.addToDatabase("pending", ack.toString());

        // With the acknowledgement URL unreachable, opening the chapter list tries to resend it
        // and fails. The URL is then restored for the second open.
        String ackUrl = UrlHelper.postPaymentAck;
        UrlHelper.postPaymentAck = "http://127.0.0.1:1/"; // nothing listens there: the acknowledgement fails
        chapterRow(openSubject(home, "Physics"), "Current Electricity");
        UrlHelper.postPaymentAck = ackUrl;
        // The failed resend leaves the acknowledgement still pending.
        assertEquals(1, payments.checkDuplicate("pending"));
        // The second open resends it with the real URL. The server then unlocks the chapter, and
        // the pending row is removed.
        Activity chapters = openSubject(home, "Physics");
        AppHost.idleUntil(() -> lock(chapters, "Current Electricity").getVisibility() == View.GONE);
        assertEquals(order, last(server.received("payment_acknowledgement_12_v2"), 0).optString("trans_id"));
        assertEquals(0, payments.checkDuplicate("pending"));
    }
}
