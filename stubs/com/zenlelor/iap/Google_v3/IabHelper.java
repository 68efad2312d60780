// Stand-in for the Play in-app billing helper: Google Play's billing service is not available
// here, so this is a store in memory. Setup, queries, purchases and consumes answer at once. It
// answers unpaid: a purchase is paid only after approveNextPayment(), which only a test calls.
package com.zenlelor.iap.Google_v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one in-memory store whose catalogue and owned list are shared by every helper;
 * launchPurchaseFlow records a pending purchase that handleActivityResult settles, and
 * consumeAsync removes an owned one. Listeners are called before each method returns, whereas the
 * real helper runs queries and consumes on a background thread.
 */
public class IabHelper {
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    // What the store sells (product id -> price) and what the user owns.
    private static final Map<String, String> s_Catalogue = new LinkedHashMap<String, String>();
    private static final List<Purchase> s_Owned = new ArrayList<Purchase>();
    private static boolean s_bNextPaymentApproved = false;
    private static int s_nOrders = 0;

    private int m_nRequestCode;
    private String m_szSku;
    private String m_szPayload;
    private OnIabPurchaseFinishedListener m_PurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static void setPrice(String sku, String price) {
        s_Catalogue.put(sku, price);
    }

    // The user pays for the next purchase.
    public static void approveNextPayment() {
        s_bNextPaymentApproved = true;
    }

    public static void resetStore() {
        s_Catalogue.clear();
        s_Owned.clear();
        s_bNextPaymentApproved = false;
    }

    /**
     * The key and handler are ignored, so no purchase signature is checked, unlike the real
     * helper.
     */
    public IabHelper(Context context, Handler handler, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup always succeeds at once here; the real helper binds to Play's billing service and
        // can fail.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void dispose() {
        m_PurchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory(new String[0]));
    }

    // Details of the given products that the store sells, with the owned purchases.
    public void getProductsDetailsAsync(String[] skus, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory(skus));
    }

    private static Inventory inventory(String[] skus) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : skus) {
            if (s_Catalogue.containsKey(sku)) {
                details.add(new SkuDetails(sku, s_Catalogue.get(sku)));
            }
        }
        return new Inventory(details, new ArrayList<Purchase>(s_Owned));
    }

    // Opens the store's purchase screen; handleActivityResult finishes the purchase.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!s_Catalogue.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(-1003, "Item unavailable: " + sku), null);
            return;
        }
        for (Purchase owned : s_Owned) {
            if (owned.getSku().equals(sku)) {
                listener.onIabPurchaseFinished(new IabResult(7, "Item already owned: " + sku), null);
                return;
            }
        }
        m_nRequestCode = requestCode;
        m_szSku = sku;
        m_szPayload = extraData;
        m_PurchaseListener = listener;
        act.startActivityForResult(new Intent(PURCHASE_ACTION).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != m_nRequestCode || m_PurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = m_PurchaseListener;
        m_PurchaseListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(-1005, "User cancelled."), null);
        } else if (!s_bNextPaymentApproved) {
            listener.onIabPurchaseFinished(new IabResult(6, "Payment not approved."), null);
        } else {
            s_bNextPaymentApproved = false;
            Purchase purchase = new Purchase(m_szSku, m_szPayload, "order." + (++s_nOrders));
            s_Owned.add(purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (s_Owned.remove(purchase)) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
        }
    }
}
