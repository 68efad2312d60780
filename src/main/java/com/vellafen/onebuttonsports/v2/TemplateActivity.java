/*
 * Start and resume hooks run after the superclass, while stop, pause and destroy hooks run before
 * it. The plug-in therefore sees the activity already up when it sets up and still up when it
 * tears down.
 */
package com.vellafen.onebuttonsports.v2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;
import com.vellafen.nwresultslib.NwResultsLib;

/**
 * The game's main activity: Unity's activity that hands its lifecycle and activity results to
 * the plug-ins.
 */
public class TemplateActivity extends UnityPlayerActivity
{
    private RelativeLayout m_Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate because onStart hands this layout to IAPManagerGame.
        m_Layout = new RelativeLayout(this);
        setContentView(m_Layout);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        IAPManagerGame.onStart(m_Layout);
    }

    @Override
    protected void onStop()
    {
        IAPManagerGame.onStop();
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        IAPManagerGame.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IAPManagerGame.onResume();
    }

    @Override
    protected void onDestroy()
    {
        IAPManagerGame.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches both receivers, in this order, with its request code unchanged.
        IAPManagerGame.onActivityResult(requestCode, resultCode, data);
        NwResultsLib.onActivityResult(requestCode, resultCode, data);
    }
}
