package com.vellafen.onebuttonsports.v2;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.zenlelor.iap.Google_v3.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the hosts: Android starts the game's activity, the store sells the products, and the
 * game's scripts call the plug-ins. Every message the plug-ins send to Unity is printed.
 * Run: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    @Test
    public void run()
    {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        IabHelper.setPrice("com.vellafen.onebuttonsports.v2.noads", "1,79 €");
        IabHelper.setPrice("com.vellafen.onebuttonsports.v2.coins", "0,89 €");

        System.out.println("== Purchases: Init()");
        IAPManagerGame.Init();
        IAPManagerGame.GetPricingInfo();
        for (String productId : IAPManagerGame.iapList)
        {
            System.out.println("== Purchases: RequestProduct(" + productId + "), the user presses Buy");
            IAPManagerGame.RequestProduct(productId, "example");
            ShadowActivity.IntentForResult purchaseScreen = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(purchaseScreen.intent, Activity.RESULT_OK, new Intent());
        }
        System.out.println("== Purchases: checkProductsState()");
        IAPManagerGame.checkProductsState();
    }
}
