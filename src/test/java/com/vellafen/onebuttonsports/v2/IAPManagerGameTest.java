/*
 * Robolectric tests check IAPManagerGame's purchase flow by the messages it sends to Unity,
 * collected in UnityPlayer.s_Messages, and by the calls a Recorder delegate receives. setUp
 * empties that list, resets the IabHelper store, sets the store prices of the two products, builds
 * the activity, adds a Google account and calls Init, so each test starts with Init's inventory
 * message already sent. A purchase runs through RequestProduct, then the purchase screen it starts
 * is answered through the activity's shadow; it pays only if approveNextPayment was called before.
 * The network is switched through the ConnectivityManager shadow for the offline restore path.
 */
package com.vellafen.onebuttonsports.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;
import com.zenlelor.iap.AppConfig;
import com.zenlelor.iap.Google_v3.IabHelper;
import com.zenlelor.iap.IAPManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerGameTest
{
    private static final String NOADS = "com.vellafen.onebuttonsports.v2.noads";
    private static final String COINS = "com.vellafen.onebuttonsports.v2.coins";
    /**
     * SUCCEEDED is only a prefix: tests append the product id and ")"; FAILED is a whole message
     * with an empty product id.
     */
    private static final String SUCCEEDED = "GoogleIABManager.purchaseSucceeded(";
    private static final String FAILED = "GoogleIABManager.purchaseFailed(purchase failed for product: )";

    private ActivityController<TemplateActivity> m_Controller;
    private TemplateActivity m_Activity;

    @Before
    public void setUp()
    {
        UnityPlayer.s_Messages.clear();
        IabHelper.resetStore();
        // These store prices differ from the prices in the app's own product list, so the tests
        // can tell which source a message took its prices from.
        IabHelper.setPrice(NOADS, "1,79 €");
        IabHelper.setPrice(COINS, "0,89 €");
        m_Controller = Robolectric.buildActivity(TemplateActivity.class).setup();
        m_Activity = m_Controller.get();
        // withoutGoogleAccountNoPurchaseFlowAndRestoreFails removes this account to take the path
        // without one.
        shadowOf(AccountManager.get(m_Activity)).addAccount(new Account("player@example.com", "com.google"));
        // Init sends the inventory message that the first test reads without clearing the list
        // first.
        IAPManagerGame.Init();
    }

    /**
     * Clears the messages, starts a purchase, answers its screen if one was started, and returns a
     * copy so later clears leave the result alone.
     */
    private List<String> request(String productId, int resultCode)
    {
        UnityPlayer.s_Messages.clear();
        IAPManagerGame.RequestProduct(productId, "payload");
        ShadowActivity.IntentForResult screen = shadowOf(m_Activity).getNextStartedActivityForResult();
        // RequestProduct does not always start a screen, for example for an unknown product or
        // without an account.
        if (screen != null)
        {
            shadowOf(m_Activity).receiveResult(screen.intent, resultCode, new Intent());
        }
        return new ArrayList<String>(UnityPlayer.s_Messages);
    }

    private List<String> checkProductsState()
    {
        UnityPlayer.s_Messages.clear();
        IAPManagerGame.checkProductsState();
        return new ArrayList<String>(UnityPlayer.s_Messages);
    }

    private void setNetwork(NetworkInfo network)
    {
        shadowOf(m_Activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    @Test
    public void initListsProductsAndSendsStorePrices() throws Exception
    {
        assertEquals(Arrays.asList(NOADS, COINS), Arrays.asList(IAPManagerGame.iapList));
        assertEquals("No Ads", IAPManager.getProductById(NOADS).title);
        // The app list keeps NOADS before COINS with its own title and a dollar price, while the
        // message below carries the store's euro prices.
        assertEquals("$0.99", IAPManager.getProductById(COINS).price);

        assertEquals(1, UnityPlayer.s_Messages.size());
        String message = UnityPlayer.s_Messages.get(0);
        String prefix = "GoogleIABManager.queryInventorySucceeded(";
        assertTrue(message, message.startsWith(prefix));
        // Strips the method prefix and the closing parenthesis to parse the JSON argument, which
        // is keyed by product id.
        JSONObject json = new JSONObject(message.substring(prefix.length(), message.length() - 1));
        assertEquals("1,79 €", json.getJSONObject(NOADS).getString("price"));
        assertEquals("0,89 €", json.getJSONObject(COINS).getString("price"));
    }

    @Test
    public void unpaidPurchaseFails()
    {
        // No approveNextPayment here, so even RESULT_OK from the screen gives FAILED.
        assertEquals(Arrays.asList(FAILED), request(COINS, Activity.RESULT_OK));
    }

    @Test
    public void paidConsumableSucceedsAndIsConsumed()
    {
        // The approved payment makes RESULT_OK give the success message for COINS.
        IabHelper.approveNextPayment();
        assertEquals(Arrays.asList(SUCCEEDED + COINS + ")"), request(COINS, Activity.RESULT_OK));
        // consumed: the store opens the purchase screen for it again, and nothing is restored
        IAPManagerGame.RequestProduct(COINS, "payload");
        assertNotNull(shadowOf(m_Activity).getNextStartedActivityForResult());
    }

    @Test
    public void checkProductsStateRestoresOwnedKeptProduct()
    {
        IabHelper.approveNextPayment();
        request(NOADS, Activity.RESULT_OK);
        // NOADS, once bought, is reported as purchased by checkProductsState.
        assertEquals(Arrays.asList(SUCCEEDED + NOADS + ")"), checkProductsState());
    }

    @Test
    public void checkProductsStateOfflineAnswersFromSavedPrefs()
    {
        // The active network is saved so it can be put back after the offline check.
        NetworkInfo online = m_Activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        setNetwork(null);
        // Offline and never bought, NOADS is reported as refunded or cancelled.
        assertEquals(Arrays.asList("GoogleIABManager.purchaseFailed(refunded or user cancelled the transaction for product: "
                + NOADS + ")"), checkProductsState());

        setNetwork(online);
        IabHelper.approveNextPayment();
        request(NOADS, Activity.RESULT_OK);
        // Run once online after the purchase, so the owned state is stored before Init starts
        // again.
        checkProductsState();
        // a new start reads the saved state
        IAPManagerGame.Init();
        setNetwork(null);
        assertEquals(Arrays.asList(SUCCEEDED + NOADS + ")"), checkProductsState());
    }

    @Test
    public void getPricingInfoGivesStorePricesToDelegate()
    {
        Recorder recorder = new Recorder();
        IAPManager.setResponseDelegate(recorder);
        IAPManagerGame.GetPricingInfo();
        // The delegate gets the store prices in the order of iapList.
        assertEquals(Arrays.asList("prices [1,79 €, 0,89 €]"), recorder.m_Calls);
    }

    @Test
    public void withoutGoogleAccountNoPurchaseFlowAndRestoreFails()
    {
        shadowOf(AccountManager.get(m_Activity)).removeAllAccounts();
        Recorder recorder = new Recorder();
        IAPManager.setResponseDelegate(recorder);
        IAPManagerGame.RequestProduct(NOADS, "payload");
        assertNull(shadowOf(m_Activity).getNextStartedActivityForResult());
        IAPManagerGame.checkProductsState();
        // Without an account no screen starts, the purchase is reported with state 5, and
        // checkProductsState reports a network error instead of restoring.
        assertEquals(Arrays.asList("purchase " + NOADS + " 5", "network error"), recorder.m_Calls);
    }

    @Test
    public void purchaseErrorPaths()
    {
        // the user closes the purchase screen
        assertEquals(Arrays.asList("GoogleIABManager.purchaseFailed(refunded or user cancelled the transaction for product: )"),
                request(NOADS, Activity.RESULT_CANCELED));
        // a product the store does not sell: no screen, state 6, which Unity is not told
        Recorder recorder = new Recorder();
        IAPManager.setResponseDelegate(recorder);
        IAPManagerGame.RequestProduct("com.vellafen.onebuttonsports.v2.unknown", "payload");
        assertNull(shadowOf(m_Activity).getNextStartedActivityForResult());
        // The product id in the report is empty, which leaves two spaces before the state.
        assertEquals(Arrays.asList("purchase  6"), recorder.m_Calls);
    }

    @Test
    public void buyingOwnedKeptProductAgainRestoresIt()
    {
        IabHelper.approveNextPayment();
        request(NOADS, Activity.RESULT_OK);
        // Buying NOADS a second time gives the success message again.
        assertEquals(Arrays.asList(SUCCEEDED + NOADS + ")"), request(NOADS, Activity.RESULT_OK));
    }

    @Test
    public void onDestroyCleansTheHelperUp()
    {
        IabHelper.approveNextPayment();
        IAPManagerGame.RequestProduct(COINS, "payload");
        ShadowActivity.IntentForResult screen = shadowOf(m_Activity).getNextStartedActivityForResult();
        UnityPlayer.s_Messages.clear();
        // The activity is destroyed while the purchase screen is still open, so its late RESULT_OK
        // sends no message although the payment was approved.
        m_Controller.pause().stop().destroy();
        shadowOf(m_Activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        assertTrue(UnityPlayer.s_Messages.isEmpty());
    }

    @Test
    public void setDebugEnabledAndInitAgain()
    {
        IAPManagerGame.setDebugEnabled(false);
        assertFalse(AppConfig.isDebugEnabled());
        UnityPlayer.s_Messages.clear();
        IAPManagerGame.Init(false);
        // The flag turned off by setDebugEnabled(false) stays off through Init(false), and that
        // Init sends one inventory message again.
        assertFalse(AppConfig.isDebugEnabled());
        assertEquals(1, UnityPlayer.s_Messages.size());
        assertTrue(UnityPlayer.s_Messages.get(0).startsWith("GoogleIABManager.queryInventorySucceeded("));
    }

    /**
     * Records only prices, network errors and purchase states; the other methods are left empty
     * because no test here checks them.
     */
    private static class Recorder implements IAPManager.ResponseDelegate
    {
        final List<String> m_Calls = new ArrayList<String>();

        public void setIAPPricesAndApplicationDesc(String[] prices, String appDescrition)
        {
            m_Calls.add("prices " + Arrays.toString(prices));
        }

        public void setIAPList(String[] IAPListIDs, int IAPListLen)
        {
        }

        public void setAllIAPProductDetails(String[] ids, String[] localIds, String[] prices, String[] titles,
                                            String[] description, String currency, String appDescrition)
        {
        }

        public void callIAPWithNetworkError()
        {
            m_Calls.add("network error");
        }

        public void PurchaseResponse(String productId, int state)
        {
            m_Calls.add("purchase " + productId + " " + state);
        }

        public void PurchaseReceiptResponse(String productId, String receipt)
        {
        }

        public void setAllIAPProductsAndSkusDetailsAsJson(String allItemsJson)
        {
        }
    }
}
