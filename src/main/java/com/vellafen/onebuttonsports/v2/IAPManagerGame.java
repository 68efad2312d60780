/*
 * Connects a purchasing library, IAPManager, to a Unity game. Init uses reflection to find the
 * Unity player class, its static message method and its current activity. Then, on that activity's
 * UI thread, it registers a response delegate and starts the library. The delegate turns purchase
 * and inventory callbacks into messages for the Unity object "GoogleIABManager". The other static
 * methods pass lifecycle events and requests straight through to IAPManager. All state is static,
 * so each process has a single bridge, and messages reach Unity only after Init has stored the
 * message method.
 */
package com.vellafen.onebuttonsports.v2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenlelor.iap.IAPManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IAPManagerGame {

    private final static String TAG = "IAPManagerGame";
    public static boolean m_bRestoreCalled = false;
    static int prID = 0;

    static String[] iapList;
    private static TemplateActivity mainActivity;
    /**
     * These three fields are filled by Init through reflection. SendUnityMessage tests the method
     * field for null before using it.
     */
    private static Class<?> m_UnityClass = null;
    private static Activity m_UnityActivity = null;
    private static Method m_UnitySendMessage = null;

    public static boolean IS_PURCHASED = false;



    public static void Init() {

        try
        {
            // Get unity player class and current activity
            m_UnityClass = Class.forName( "com.unity3d.player.UnityPlayer" );
            // The method takes three Strings: the target object name, the method name and one
            // parameter. It is static, so SendUnityMessage invokes it with a null receiver.
            m_UnitySendMessage = m_UnityClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
            Field oCurrentActivity = m_UnityClass.getField( "currentActivity" );
            // The field is static, so the object passed to get is ignored by reflection.
            m_UnityActivity = (Activity)oCurrentActivity.get( m_UnityClass );
        }
        catch( ClassNotFoundException e )
        {
            Log.e( TAG, "Could not find the unity player class" );
        }
        catch( NoSuchFieldException e )
        {
            Log.e( TAG, "Could not find the current activity field" );
        }
        catch( Exception e )
        {
            Log.e( TAG, "Unknown exception: "+e.getMessage() );
        }

        // initialize the IAP manager class
        m_UnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IAPManager.setResponseDelegate(new IAPManager.ResponseDelegate() {

                    @Override
                    public void setIAPPricesAndApplicationDesc(String[] prices,
                                                               String appDescrition) {
                    }

                    @Override
                    public void setIAPList(String[] IAPListIDs, int IAPListLen) {
                        // The list of product ids is kept in this class's static iapList.
                        IAPManagerGame.setIAPList(IAPListIDs, IAPListLen);

                    }

                    @Override
                    public void setAllIAPProductDetails(String[] ids,
                                                        String[] localIds, String[] prices, String[] titles,
                                                        String[] description, String currency, String appDescrition) {
                        return;
                    }

                    @Override
                    public void callIAPWithNetworkError() {
                        return;
                    }

                    @Override
                    public void PurchaseResponse(String productId, int state) {
                        Log.i(TAG, "PurchaseResponse productId "+ productId + " state "+state);
                        // Callback states are mapped to Unity messages. States 0 and 3 send
                        // purchaseFailed with a refund or cancel note, 2 and 7 send
                        // purchaseSucceeded with the product id, and 1 sends purchaseFailed. Any
                        // other state sends nothing.
                        switch (state) {
                            case 0:
                            case 3:
                                SendUnityMessage("GoogleIABManager", "purchaseFailed", "refunded or user cancelled the transaction for product: "+ productId);
                                break;
                            case 2:
                            case 7:
                                SendUnityMessage("GoogleIABManager", "purchaseSucceeded", productId);
                                break;
                            case 1:
                                SendUnityMessage("GoogleIABManager", "purchaseFailed", "purchase failed for product: "+ productId);
                            default:
                                break;
                        }
                    }

                    @Override
                    public void PurchaseReceiptResponse(String productId, String receipt) {
                        return;
                    }

                    @Override
                    public void setAllIAPProductsAndSkusDetailsAsJson(String allItemsJson) {
                        // Only the exact text "{}", in any letter case, counts as empty. For
                        // example, "{ }" with a space takes the success branch and is sent to
                        // Unity unchanged.
                        if (allItemsJson.equalsIgnoreCase("{}")) {
                            Log.i(TAG, "setAllIAPProductsAndSkusDetailsAsJson empty json file "+allItemsJson);
                            SendUnityMessage("GoogleIABManager", "queryInventoryFailed", "empty json file");
                        }
                        else {
                            Log.i(TAG, "setAllIAPProductsAndSkusDetailsAsJson "+allItemsJson);
                            Log.i(TAG, "setAllIAPProductsAndSkusDetailsAsJson send to GoogleIAPManager, queryInventorySucceeded");
                            SendUnityMessage("GoogleIABManager", "queryInventorySucceeded", allItemsJson);
                        }

                    }
                });

                // Debug output is forced on here. The library is given the activity through
                // onCreate before Init(true) is called.
                IAPManager.setDebugEnabled(true);

                IAPManager.onCreate(m_UnityActivity);
                IAPManager.Init(true);
            }
        });

    }

    public static void setDebugEnabled(boolean debugEnabled) {
        IAPManager.setDebugEnabled(debugEnabled);
    }

    /**
     * This overload only starts the library with the given flag. It does not do the reflection or
     * delegate setup of the no-argument Init.
     */
    public static void Init(boolean debugEnabled) {
        IAPManager.Init(debugEnabled);
    }

    public static void onStart( RelativeLayout view) {
        IAPManager.onStart();
    }
    public static void onStop() {
        IAPManager.onStop();
    }
    public static void onPause() {
        IAPManager.onPause();
    }
    public static void onResume() {
        IAPManager.onResume();
    }
    public static void onDestroy() {
        IAPManager.onDestroy();
    }

    /**
     * Checking product state is done by asking the library to restore purchases.
     */
    public static void checkProductsState() {
        IAPManager.RestorePurchases();
    }
    public static void GetPricingInfo() {
        IAPManager.GetPricingInfo();
    }

    public static void RequestProduct(String productId, String devPayLoad) {
        IAPManager.RequestProduct(productId, devPayLoad);
    }


    /**
     * Replaces any earlier list. Its size comes from the array length, not from IAPListLen, so an
     * array of three ids gives a three-entry list. IAPListIDs must not be null.
     */
    public static void setIAPList(String[] IAPListIDs, int IAPListLen)
    {
        iapList = new String[IAPListIDs.length];

        for (int i = 0; i < IAPListIDs.length; i++)
        {
            iapList[i] = new String(IAPListIDs[i]);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IAPManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing until Init has found the Unity method. Failures during the call are logged and
     * not rethrown, so the purchase callbacks keep running.
     */
    protected static void SendUnityMessage( final String ao_GameObject, final String ao_Message, final String ao_Param )
    {
        if( m_UnitySendMessage != null )
        {
            try {
                m_UnitySendMessage.invoke( null, ao_GameObject, ao_Message, ao_Param );
            } catch( IllegalArgumentException e ) {
                Log.e(TAG, "UnitySendMessage: IllegalArgumentException: "+e.getMessage() );
            } catch( IllegalAccessException e ) {
                Log.e( TAG, "UnitySendMessage: IllegalAccessException: "+e.getMessage() );
            } catch( InvocationTargetException e ) {
                Log.e( TAG, "UnitySendMessage: InvocationTargetException: "+e.getMessage() );
            }
        }
    }


}
