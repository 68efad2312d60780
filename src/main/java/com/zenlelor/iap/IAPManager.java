/*
 * Keeps one static activity, product list, store object and response delegate, shared by all
 * calls. onCreate must run first, since Init, getIdentifier and isConnected use the stored
 * activity. Init then creates the store and, unless s_bDisableMarket is set, sends the id list to
 * the delegate and calls initProductInfos and CheckProductsState. The store reports back through
 * the static PurchaseResponse and set... methods, which pass straight to the delegate, so
 * setResponseDelegate must precede Init.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry of the IAP library: it holds the activity, the product list and the store, and
 * passes the store's answers to the game's ResponseDelegate (or, in native mode, to the C++ game).
 */
public class IAPManager {
    public static String s_szDefaultCurrency = "USD";

    private static Activity s_Activity = null;
    private static ResponseDelegate s_ResponseDelegate = null;
    private static GoogleIAPActivity_v3 s_GoogleIAP = null;
    /**
     * Replaced, not cleared, by each onCreate.
     */
    private static List<IAPProductData> s_Products = new ArrayList<IAPProductData>();

    public interface ResponseDelegate {
        void setIAPPricesAndApplicationDesc(String[] prices, String appDescrition);
        void setIAPList(String[] IAPListIDs, int IAPListLen);
        void setAllIAPProductDetails(String[] ids, String[] localIds, String[] prices, String[] titles,
                                     String[] description, String currency, String appDescrition);
        void callIAPWithNetworkError();
        void PurchaseResponse(String productId, int state);
        void PurchaseReceiptResponse(String productId, String receipt);
        void setAllIAPProductsAndSkusDetailsAsJson(String allItemsJson);
    }

    public static class IAPProductData {
        public String id;
        // the last dot-separated part of id; it names the product's strings
        public String reduced_id;
        public String title;
        public String description;
        public String price;
        // kept once bought (non-consumable)
        public boolean isMaintained;

        IAPProductData(String productId, boolean maintained) {
            id = productId;
            // Everything after the last dot: com.vellafen.onebuttonsports.v2.noads gives noads.
            // For an id without a dot, lastIndexOf gives -1, plus 1 is 0, so the whole id is kept.
            reduced_id = productId.substring(productId.lastIndexOf('.') + 1);
            isMaintained = maintained;
        }
    }

    public static void setResponseDelegate(ResponseDelegate delegate) {
        s_ResponseDelegate = delegate;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        AppConfig.setDebugEnabled(debugEnabled);
    }

    /**
     * Keeps the activity and reads the product list from strings_iap_products.xml.
     */
    public static void onCreate(Activity activity) {
        s_Activity = activity;
        // A fresh list on each onCreate, so a recreated activity does not add the products twice.
        s_Products = new ArrayList<IAPProductData>();
        // Maintained products are added before consumables, and getIAPList keeps this order.
        addProducts("iap_maintained_products", true);
        addProducts("iap_consumable_products", false);
    }

    private static void addProducts(String arrayName, boolean maintained) {
        // getIdentifier yields 0 when the app has no such array, so a missing array adds nothing
        // rather than failing.
        int id = getIdentifier(arrayName, "array");
        if (id != 0) {
            for (String productId : s_Activity.getResources().getStringArray(id)) {
                s_Products.add(new IAPProductData(productId, maintained));
            }
        }
    }

    public static void Init(boolean debugEnabled) {
        setDebugEnabled(debugEnabled);
        // Each Init creates a new store object, replacing any earlier one.
        s_GoogleIAP = new GoogleIAPActivity_v3();
        s_GoogleIAP.Initialize(s_Activity);
        // With the market disabled the store is still initialised, but no list is sent and no
        // product state is checked.
        if (AppConfig.s_bDisableMarket) {
            return;
        }
        String[] ids = getIAPList();
        // Relies on at least one product, since getIAPList gives null for an empty list.
        s_ResponseDelegate.setIAPList(ids, ids.length);
        s_GoogleIAP.initProductInfos();
        s_GoogleIAP.CheckProductsState();
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    /**
     * Only cleans up if Init has created the store; before Init this does nothing.
     */
    public static void onDestroy() {
        if (s_GoogleIAP != null) {
            s_GoogleIAP.CleanUp();
        }
    }

    /**
     * RestorePurchases, GetPricingInfo and RequestProduct use the store without a null check, so
     * they may only be called after Init.
     */
    public static void RestorePurchases() {
        s_GoogleIAP.RestorePurchases();
    }

    public static void GetPricingInfo() {
        s_GoogleIAP.GetPricingInfo();
    }

    public static void RequestProduct(String productId, String devPayLoad) {
        s_GoogleIAP.MakeRequestPurchase(productId, devPayLoad);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before Init are dropped.
        if (s_GoogleIAP != null) {
            s_GoogleIAP.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static List<IAPProductData> getProducts() {
        return s_Products;
    }

    /**
     * Linear search by exact id; returns the first match, or null.
     */
    public static IAPProductData getProductById(String productId) {
        for (IAPProductData product : s_Products) {
            if (product.id.equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * The product ids, or null when there are no products.
     */
    public static String[] getIAPList() {
        if (s_Products.isEmpty()) {
            return null;
        }
        String[] ids = new String[s_Products.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = s_Products.get(i).id;
        }
        return ids;
    }

    public static int getIdentifier(String name, String type) {
        // Resolves resources in the stored activity's own package.
        return s_Activity.getResources().getIdentifier(name, type, s_Activity.getPackageName());
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) s_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active, which counts as not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isNativeEnabled() {
        return AppConfig.isNativeEnabled();
    }

    /**
     * This and the set... methods below pass straight to the delegate, which must have been set
     * first; they are how the store reports back.
     */
    public static void PurchaseResponse(String productId, int state) {
        s_ResponseDelegate.PurchaseResponse(productId, state);
    }

    /**
     * A failed restore is reported to the game as a network error.
     */
    public static void onRestoreFailed() {
        s_ResponseDelegate.callIAPWithNetworkError();
    }

    public static void setAllIAPProductDetails(String[] ids, String[] localIds, String[] prices, String[] titles,
                                               String[] descriptions, String currency, String appDescription) {
        s_ResponseDelegate.setAllIAPProductDetails(ids, localIds, prices, titles, descriptions, currency, appDescription);
    }

    public static void setIAPPricesAndApplicationDesc(String[] prices, String appDescription) {
        s_ResponseDelegate.setIAPPricesAndApplicationDesc(prices, appDescription);
    }

    public static void setAllIAPProductsAndSkusDetailsAsJson(String allItemsJson) {
        s_ResponseDelegate.setAllIAPProductsAndSkusDetailsAsJson(allItemsJson);
    }

    // Native mode: a C++ game provides these.
    public static native void nativePurchaseReceiptCallback(String receipt, String productId);
    /**
     * These have no Java body; each must be registered by the game's native library, or calling it
     * throws UnsatisfiedLinkError.
     */
    public static native void nativeRestoreTransactionCallback(String productId);
    public static native void nativeCheckProductsStateFailedCallback();
    public static native void nativeCheckProductsStateSuccesCallback();
    public static native void nativeSetPricesCallback(String[] prices);
    public static native void nativeSetCurrencyCallback(String currency);
    public static native void nativeSaveLocalPricesAndCurrency();
}
