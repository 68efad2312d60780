/*
 * Bridges an Android activity to an in-app billing helper. It loads the configured product ids,
 * keeps a per-product owned count saved in shared preferences, and reports purchase and restore
 * outcomes to IAPManager as numeric status codes. Initialize must run first to set the activity,
 * the handler, the id list and the stored counts. CheckProductsState or RestorePurchases then
 * create the helper and start its asynchronous setup, whose callbacks fetch prices or the owned
 * inventory. Purchases start in MakeRequestPurchase and finish in mPurchaseFinishedListener after
 * onActivityResult forwards the result to the helper. CleanUp disposes the helper and nulls the
 * state, and the setup, query and consume callbacks check for a null helper before continuing.
 */
package com.zenlelor.iap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.zenlelor.iap.Google_v3.IabHelper;
import com.zenlelor.iap.Google_v3.IabResult;
import com.zenlelor.iap.Google_v3.Inventory;
import com.zenlelor.iap.Google_v3.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GoogleIAPActivity_v3 {
    private static final String DEBUG_TAG = "GoogleIAPActivity_v3";
    Handler mHandler;
    /**
     * Store prices in the same order as m_pIAPIids; this stays null until the first successful
     * getProductsDetails, and GetPricingInfo only forwards it once it is set.
     */
    private String[] m_pIAPPrices = null;
    /**
     * Product ids from IAPManager.getIAPList(); the price and state arrays are sized and indexed
     * by this array.
     */
    private String[] m_pIAPIids = null;
    private String m_szCurrency = null;
    /**
     * Owned count per product, parallel to m_pIAPIids, where 0 means not owned; each value is
     * saved in preferences under its product id as key.
     */
    private int[] m_pProducstState = null;
    private static final String IAP_GOOGLE_V3_PREFS = "IAP_GOOGLE_V3";
    private List<Purchase> m_purchases = null;

    /**
     * Receives the outcome of launchPurchaseFlow. On success it consumes products not flagged as
     * maintained, passes the receipt to native code when enabled, and reports status 2. Other
     * responses map to statuses 0, 6 or 1, while an already-owned response runs a full restore
     * instead of reporting a status.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (AppConfig.isDebugEnabled()) {
                Log.d(DEBUG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            }

            // Empty defaults keep the SKU and receipt non-null when the result carries no
            // purchase, so the status reports below still receive a string.
            String szProductName = new String("");
            String szReceipt = new String("");
            if (purchase != null) {
                szProductName = purchase.getSku();
                szReceipt = purchase.getOriginalJson();
            }

            // Response codes: 0 OK, -1005 user cancelled, -1003 unavailable, 7 already owned
            if (result.getResponse() == 0) {
                IAPManager.IAPProductData product = IAPManager.getProductById(szProductName);

                // Only products not marked as maintained are consumed; a maintained product stays
                // owned and is counted later by getPurchases through RestoreProduct.
                if (product == null)
                {
                    if (AppConfig.isDebugEnabled()) {
                        Log.e(DEBUG_TAG, "consumeProduct: product not found " + szProductName);
                    }
                }
                else if (!product.isMaintained)
                {
                    consumeProduct(purchase);
                }
                else
                {
                    if (AppConfig.isDebugEnabled()) {
                        Log.w(DEBUG_TAG, "consumeProduct: product is maintained " + szProductName);
                    }
                }

                // The receipt is the purchase's original JSON and is forwarded before the status
                // report.
                if (IAPManager.isNativeEnabled())
                {
                    IAPManager.nativePurchaseReceiptCallback(szReceipt, szProductName);
                }

                // Status 2 is reported even when the product was not found locally or was not
                // consumed.
                IAPManager.PurchaseResponse(szProductName,2);
            } else if (result.getResponse() == -1005) {
                IAPManager.PurchaseResponse(szProductName,0);
            } else if (result.getResponse() == -1003) {
                IAPManager.PurchaseResponse(szProductName,6);
            } else if (result.getResponse() == 7) {
                // Instead of reporting a status, an already-owned item triggers RestorePurchases,
                // which reports saved counts when IAPManager says there is no connection and
                // otherwise re-queries the store.
                RestorePurchases();
            } else {
                IAPManager.PurchaseResponse(szProductName,1);
            }
        }
    };

    private Activity m_MainActivity = null;

    // The helper object
    IabHelper mHelper = null;

    /**
     * Must run before any other method. It stores the activity and creates a Handler bound to the
     * calling thread's looper, then loads the id list and saved counts. A null id list sets the
     * market-disabled flag and leaves the state arrays null.
     */
    public void Initialize(Activity activity)
    {
        if (AppConfig.isDebugEnabled()) {
            Log.d(DEBUG_TAG, "[GoogleIAPActivity_v3] Initialize()");
        }
        m_MainActivity = activity;
        mHandler = new Handler();

        m_pIAPIids = IAPManager.getIAPList();

        if (m_pIAPIids == null) {
            AppConfig.s_bDisableMarket = true;
            return;
        }
        else {
            //fill in list of currently handled purchases
            m_purchases = new ArrayList<Purchase>();
            // Reads stored counts into m_pProducstState now that m_pIAPIids is set.
            LoadPrefs();
        }
    }

    /**
     * The helper is disposed and mHelper set to null, so pending setup, query and consume
     * callbacks return early; Initialize must run again before this object is reused.
     */
    public void CleanUp() {
        m_MainActivity = null;

        if (mHelper != null) mHelper.dispose();

        mHelper = null;
        mHandler = null;
        m_pIAPPrices = null;
        m_pIAPIids = null;
        m_pProducstState = null;
        m_purchases = null;
    }

    /**
     * Fills each product's title, description and price from string resources named after its
     * reduced id plus _title, _description and _price. The full set goes to IAPManager only if
     * every product has all five fields. For example, a reduced id coins reads its price from the
     * resource coins_price.
     */
    public void initProductInfos()
    {
        // Output strings from strings_iap_product.xml
        int currentProduct = 0;
        // The arrays are sized to the product count up front. They are passed on only when nothing
        // failed, in which case every slot has been filled.
        String[] iapIds = new String[IAPManager.getProducts().size()];
        String[] iapLocalIds = new String[IAPManager.getProducts().size()];
        String[] iapTitles = new String[IAPManager.getProducts().size()];
        String[] iapDescriptions = new String[IAPManager.getProducts().size()];
        String[] iapPrices = new String[IAPManager.getProducts().size()];

        boolean all_ok = true;

        for (IAPManager.IAPProductData product : IAPManager.getProducts()) {
            int id;

            // Get product title. if the string is not found, mark that all IAP products cannot be set
            id = IAPManager.getIdentifier(product.reduced_id + "_title", "string");
            // An id of 0 means no such resource; the field then keeps any value it already had,
            // and that value still counts as present in the check below.
            if (id == 0) { // STRING NOT FOUND
                if (!IAPManager.isNativeEnabled()) {
                    Log.e(DEBUG_TAG, "String " + product.reduced_id + "_title" + " not found. Make sure you added strings_iap _products.xml in res/values folder");
                }
            } else {
                product.title = m_MainActivity.getString(id);
            }

            // Get product description. if the string is not found, mark that all IAP products cannot be set
            id = IAPManager.getIdentifier(product.reduced_id + "_description", "string");
            if (id == 0) { // STRING NOT FOUND
                if (!IAPManager.isNativeEnabled()) {
                    Log.e(DEBUG_TAG, "String " + product.reduced_id + "_description" + " not found. Make sure you added strings_iap _products.xml in res/values folder");
                }
            } else {
                product.description = m_MainActivity.getString(id);
            }

            // Get product price. if the string is not found, mark that all IAP products cannot be set
            id = IAPManager.getIdentifier(product.reduced_id + "_price", "string");
            if (id == 0) { // STRING NOT FOUND
                if (!IAPManager.isNativeEnabled()) {
                    Log.e(DEBUG_TAG, "String " + product.reduced_id + "_price" + " not found. Make sure you added strings_iap _products.xml in res/values folder");
                }
            } else {
                product.price = m_MainActivity.getString(id);
            }

            // all_ok is sticky: once one product lacks a field it stays false, so later products
            // are not copied either. Example: with three products where the second has no price,
            // only the first is copied and setAllIAPProductDetails is skipped.
            all_ok = all_ok &&
                    product.reduced_id != null
                    && product.id != null
                    && product.title != null
                    && product.description != null
                    && product.price != null;

            if (all_ok) {
                iapLocalIds[currentProduct] = product.reduced_id;
                iapIds[currentProduct] = product.id;
                iapTitles[currentProduct] = product.title;
                iapDescriptions[currentProduct] = product.description;
                iapPrices[currentProduct] = product.price;
                currentProduct++;
            }
        }

        if (all_ok) {
            // This is reached only when every product was complete, so currentProduct equals the
            // array length and no slot is null.
            IAPManager.setAllIAPProductDetails(iapIds, iapLocalIds, iapPrices, iapTitles, iapDescriptions, " ", " ");
        } else {
            if (AppConfig.isDebugEnabled()) {
                Log.e(DEBUG_TAG, "IAP Products not set up properly");
            }
        }


        if (AppConfig.isDebugEnabled()) {
            for (int i = 0; i < IAPManager.getProducts().size(); i++) {

                IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
                Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].id=" + product.id);
                Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].reduces_is=" + product.reduced_id);
                Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].title=" + product.title);
                Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].descriptions=" + product.description);
                Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].price=" + product.price);
			}
        }
    }

    /**
     * Loads each product's owned count from preferences keyed by product id, defaulting to 0 for
     * ids never saved. An existing array is reused rather than reallocated, so its length must
     * still match m_pIAPIids.
     */
    public void LoadPrefs() {
        boolean bShouldInit = false;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = m_MainActivity.getSharedPreferences(IAP_GOOGLE_V3_PREFS, 0);
        if (settings != null) {
            if (m_pIAPIids != null) {
                if (m_pProducstState == null)
                    m_pProducstState = new int[m_pIAPIids.length];

                for (int i = 0; i < m_pIAPIids.length; i++)
                {
                    m_pProducstState[i] = settings.getInt(m_pIAPIids[i], 0);
                    Log.d(DEBUG_TAG, "LoadPrefs: m_pProducstState[" + i + "] = " + m_pProducstState[i]);
                }

            } else
                bShouldInit = true;
        } else
            bShouldInit = true;

        // Initialize to Default State
        if (bShouldInit) {
            // The fallback path zeroes every count when no preferences object or id list is
            // available.
            if (m_pProducstState == null)
                m_pProducstState = new int[m_pIAPIids.length];

            for (int i = 0; i < m_pIAPIids.length; i++)
                m_pProducstState[i] = 0;
        }

        if (AppConfig.isDebugEnabled()) {
            Log.d(DEBUG_TAG, "LoadPrefs: Loading IAP Purchase Data: bShouldInit = " + bShouldInit);
        }

    }

    /**
     * Writes each count under its product id and commits synchronously. It relies on
     * m_pProducstState being at least as long as m_pIAPIids, as LoadPrefs arranges.
     */
    public void SavePrefs() {
        if (AppConfig.isDebugEnabled()) {
            Log.d(DEBUG_TAG, "SavePrefs: Saving IAP Purchase data");
        }
        SharedPreferences settings = m_MainActivity.getSharedPreferences(IAP_GOOGLE_V3_PREFS, 0);
        if (settings != null) {
            SharedPreferences.Editor spEdit = settings.edit();
            if (m_pIAPIids != null) {
                for (int i = 0; i < m_pIAPIids.length; i++) {
                    spEdit.putInt(m_pIAPIids[i], m_pProducstState[i]);
                }
            }
            spEdit.commit();
        }
    }


    /**
     * Restores owned products. Without a connection it reports the locally saved counts; with no
     * Google account it reports a restore failure. Otherwise it creates the helper on first use
     * and queries the store inventory once setup succeeds.
     */
    public void RestorePurchases() {
        if (!IAPManager.isConnected()) {
            // Call receiving object with list of restored puchases
            RestorableProductsCallback();
            return;
        }
        if (!checkAccountsPresent()) {
            IAPManager.onRestoreFailed();
            return;
        }
        // The helper is created once and reused; a later call skips setup and queries at once.
        if (mHelper == null)
        {
            String base64EncodedPublicKey = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
            mHelper = new IabHelper(m_MainActivity, mHandler, base64EncodedPublicKey);

            mHelper.enableDebugLogging(AppConfig.isDebugEnabled());
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (AppConfig.isDebugEnabled()) {
                        Log.d(DEBUG_TAG, "Setup finished.");
                    }

                    if (!result.isSuccess()) {
                        if (AppConfig.isDebugEnabled()) {
                            Log.d(DEBUG_TAG, "Problem setting up in-app billing: " + result);
                        }
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    else if (mHelper == null) {
                        if (AppConfig.isDebugEnabled()) {
                            Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
                        }
                    }
                    else {
                        if (AppConfig.isDebugEnabled()) {
                            Log.d(DEBUG_TAG, "connectToService successful.");
                        }

                        // getPurchases runs only after setup succeeded and while the helper still
                        // exists.
                        getPurchases();
                    }
                }
            });
        }
        else
        {
            getPurchases();
        }
    }
    /**
     * Reports each maintained product from the saved counts without contacting the store: a count
     * above 0 gives status 7, otherwise status 3, and products that are not maintained are
     * skipped. Example: maintained ids a and b with counts 1 and 0 report a as 7 and b as 3, and
     * only a reaches the native restore callback when native is enabled.
     */
    public void RestorableProductsCallback() {
        if (m_pIAPIids == null || m_pProducstState == null) {
            if (AppConfig.isDebugEnabled()) {
                Log.e(DEBUG_TAG, "GoogleIAPActivity_v3/ RestorableProductsCallback - Local Purchase Restore failed");
            }
        } else {
            for (int i = 0; i < m_pIAPIids.length; i++) {
                IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
                if (product == null) {
                    if (AppConfig.isDebugEnabled()) {
                        Log.w(DEBUG_TAG, "GoogleIAPActivity_v3/ RestorableProductsCallback - Could not get product for id: " + m_pIAPIids[i]);
                    }
                } else if (product.isMaintained) {
                    IAPManager.PurchaseResponse(m_pIAPIids[i], m_pProducstState[i] > 0 ? 7 : 3);
                    if (AppConfig.isNativeEnabled() && m_pProducstState[i] > 0) {
                        IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
                    }

                }

            }
        }
    }

    /**
     * Queries owned items and rebuilds m_pProducstState from scratch. Owned maintained SKUs are
     * counted through RestoreProduct and owned non-maintained SKUs are consumed. Requires mHelper
     * to be set up. Example: with ids a and b, an inventory that owns only b, and b maintained,
     * the counts become 0 and 1 and b is reported as status 7.
     */
    public void getPurchases()
    {
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.d(DEBUG_TAG, "getPurchases finished.");

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) {
                    Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
                    return;
                }

                if (result.isFailure()) {
                    Log.d(DEBUG_TAG, "Failed to query inventory: " + result);
                    return;
                }

                Log.d(DEBUG_TAG, "getPurchases was successful.");
                // Zeroing first makes the counts mirror the store, so an item that is no longer
                // owned drops to 0.
                for (int i = 0; i < m_pProducstState.length; i++) {
                    m_pProducstState[i] = 0;
                }

                // getAllPurchases will return ALL of the user's owned items (e.g., consumable and non-consumable).
                List<Purchase> purchases = inventory.getAllPurchases();
                for (int i = 0; i < purchases.size(); i++) {
                    String szProductName = purchases.get(i).getSku();
                    Log.d(DEBUG_TAG, "purchaseID = " + szProductName);

                    IAPManager.IAPProductData product = IAPManager.getProductById(szProductName);

                    if (product == null)
                    {
                        if (AppConfig.isDebugEnabled()) {
                            Log.e(DEBUG_TAG, "consumeProduct: product not found " + szProductName);
                        }
                    }
                    else if (!product.isMaintained)
                    {
                        consumeProduct(purchases.get(i));
                    }
                    else
                    {
                        if (AppConfig.isDebugEnabled()) {
                            Log.w(DEBUG_TAG, "consumeProduct: product is maintained " + szProductName);
                        }
                        RestoreProduct(szProductName);
                    }
                }
                // Saving happens only after the loop, so a failed or disposed query leaves the
                // stored counts as they were.
                SavePrefs();
            }
        });
    }

    /**
     * Replaces mHelper with a new helper on every call, then fetches product details once the
     * asynchronous setup succeeds.
     */
    public void CheckProductsState() {
        String base64EncodedPublicKey = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
        mHelper = new IabHelper(m_MainActivity, mHandler, base64EncodedPublicKey);


        mHelper.enableDebugLogging(AppConfig.isDebugEnabled());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (AppConfig.isDebugEnabled()) {
                    Log.d(DEBUG_TAG, "Setup finished.");
                }

                if (!result.isSuccess()) {
                    if (AppConfig.isDebugEnabled()) {
                        Log.d(DEBUG_TAG, "Problem setting up in-app billing: " + result);
                    }
                }
                // Have we been disposed of in the meantime? If so, quit.
                else if (mHelper == null) {
                    if (AppConfig.isDebugEnabled()) {
                        Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
                    }
                }
                else {
                    if (AppConfig.isDebugEnabled()) {
                        Log.d(DEBUG_TAG, "connectToService successful.");
                    }

                    getProductsDetails();
                }
            }
        });
    }

    /**
     * Queries store details for every configured id and fills m_pIAPPrices in id order. It then
     * passes the JSON of all SKUs and purchases to IAPManager; a failed query notifies native code
     * when enabled.
     */
    public void getProductsDetails()
    {
        mHelper.getProductsDetailsAsync(m_pIAPIids, new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.d(DEBUG_TAG, "getProductsDetails finished.");

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) {
                    Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
                    return;
                }

                if (result.isFailure()) {
                    Log.d(DEBUG_TAG, "Failed getProductsDetails: " + result);
                    if (AppConfig.isNativeEnabled())
                    {
                        IAPManager.nativeCheckProductsStateFailedCallback();
                    }
                    return;
                }

                // The prices array is created once and then overwritten on each successful query.
                if (m_pIAPPrices == null)
                {
                    m_pIAPPrices = new String[m_pIAPIids.length];
                    for (int i = 0; i < m_pIAPPrices.length; i++) {
                        m_pIAPPrices[i] = new String("");
                    }
                }
                String szExtractCurrency = "";
                // getSkuDetails will return full product of each product
                for (int i = 0; i < m_pIAPPrices.length; i++) {
                    // Details are looked up per configured id, so the store is expected to return
                    // details for every id in m_pIAPIids.
                    m_pIAPPrices[i] = inventory.getSkuDetails(m_pIAPIids[i]).getPrice();

                    // The currency value is the first non-null price string exactly as returned,
                    // not a separate currency field.
                    if (szExtractCurrency.length() == 0 && m_pIAPPrices[i] != null) {
                        szExtractCurrency = m_pIAPPrices[i];
                    }

                }



                IAPManager.setAllIAPProductsAndSkusDetailsAsJson(inventory.getAllSkusAndPurchasesAsJson());

                // Native code receives success first, then the prices, the currency string and a
                // request to save them locally, in that order.
                if (AppConfig.isNativeEnabled())
                {
                    IAPManager.nativeCheckProductsStateSuccesCallback();
                    IAPManager.nativeSetPricesCallback(m_pIAPPrices);
                    IAPManager.nativeSetCurrencyCallback(szExtractCurrency);
                    IAPManager.nativeSaveLocalPricesAndCurrency();
                }
            }
        });
    }


    /**
     * Starts the store purchase flow with request code 0; the outcome arrives later in
     * mPurchaseFinishedListener, after onActivityResult hands the result to the helper. mHelper
     * must already exist from CheckProductsState or RestorePurchases; otherwise the resulting
     * NullPointerException is caught below. With no Google account it reports status 5 without
     * contacting the store.
     */
    public void MakeRequestPurchase(final String sku , final String developerPayload)
    {
        if (AppConfig.isDebugEnabled()) {
            Log.d(DEBUG_TAG, "MakeRequestPurchase() : sku = " + sku + ", developerPayload = " + developerPayload);
        }
        try {
            if (!checkAccountsPresent()) {
                IAPManager.PurchaseResponse(sku,5);
                return;
            }
            // start the purchase flow
            mHelper.launchPurchaseFlow(m_MainActivity, sku, 0, mPurchaseFinishedListener, developerPayload);
        }
        catch (Exception e) {
            // Any exception thrown while starting the flow is reported to IAPManager as status 1.
            IAPManager.PurchaseResponse(sku,1);
            if (AppConfig.isDebugEnabled()) {
                Log.d(DEBUG_TAG, "MakeRequestPurchase crashed!");
            }
        }
    }



    /**
     * Pushes the cached prices to IAPManager; before the first successful getProductsDetails there
     * is nothing to push.
     */
    public void GetPricingInfo() {
        if (m_pIAPPrices != null)
            IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
        else {
            if (AppConfig.isDebugEnabled()) {
                Log.i(DEBUG_TAG, "GetPricingInfo:  m_pIAPPrices is null");
            }
        }
    }

    /**
     * The hosting activity must call this from its own onActivityResult so the helper can finish a
     * launched purchase flow.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Consumes a purchase asynchronously; success is only logged and the local counts are left
     * unchanged.
     */
    private void consumeProduct(Purchase purchase) {
        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d(DEBUG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;

                if (result.isSuccess()) {
                    Log.d(DEBUG_TAG, "Consumption successful. Provisioning.");
                }
            }
        });
    }

    /**
     * Counts one owned maintained product by reporting status 7 and incrementing its slot in
     * m_pProducstState. Empty names, unknown products and non-maintained products are only logged.
     * An id missing from m_pIAPIids gets index -1, so the status is still reported but no count
     * changes.
     */
    private void RestoreProduct(String szProductName)
    {
        if (!szProductName.isEmpty()) {
            IAPManager.IAPProductData product = IAPManager.getProductById(szProductName);
            if (product != null && product.isMaintained) {
                IAPManager.PurchaseResponse(szProductName, 7);
                int nProductIndex = GetProductIndex(szProductName);
                if (nProductIndex >= 0 && nProductIndex < m_pProducstState.length)
                {
                    m_pProducstState[nProductIndex]++;
                }

                if (AppConfig.isDebugEnabled()) {
                    Log.i(DEBUG_TAG, "Restoring product " + szProductName);
                }
            } else {
                if (AppConfig.isDebugEnabled()) {
                    Log.i(DEBUG_TAG, "Unable to restore product " + szProductName);
                }
            }
        } else {
            if (AppConfig.isDebugEnabled()) {
                Log.i(DEBUG_TAG, "Unable to restore product " + szProductName);
            }
        }
    }

    /**
     * A linear search returns the first index whose id equals productId, or -1 when there is none.
     */
    private int GetProductIndex(String productId) {
        int iapId = -1;

        for (int i = 0; i < m_pIAPIids.length; i++) {
            if (productId.equals(m_pIAPIids[i])) {
                iapId = i;
                break;
            }
        }

        return iapId;
    }

    /**
     * True when the device has at least one account of type com.google; purchase and restore stop
     * early without one.
     */
    private boolean checkAccountsPresent() {
        AccountManager manager = (AccountManager) AccountManager.get(m_MainActivity);
        Account[] accounts = manager.getAccountsByType("com.google");
        return accounts.length != 0;
    }

    public String GetCurrency()
    {
        // Falls back to IAPManager's default currency whenever m_szCurrency is null.
        return m_szCurrency != null ? m_szCurrency : IAPManager.s_szDefaultCurrency;
    }


}
