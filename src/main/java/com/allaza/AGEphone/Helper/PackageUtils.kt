/*
 * Extension helpers on Context that read package metadata, build a store link and switch manifest
 * components on or off. Package lookups all go through getPackageInfoOrNull, which turns a missing
 * package into null; getOwnPackageInfo and getApplicationLabel build on it and throw instead.
 * Every enable, disable and set wrapper funnels into the private string-based setComponentEnabled.
 * The class overloads pass the class name, so activity aliases and real component classes end up
 * handled the same way.
 */
@file:JvmName("PackageUtils")

package com.allaza.AGEphone.Helper

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Reads the label from this app's own ApplicationInfo; the !! throws if the package info carries
 * none.
 */
fun Context.getApplicationLabel(): String
{
    return packageManager.getApplicationLabel(
        getOwnPackageInfo().applicationInfo!!
    ).toString()
}

/**
 * requireNotNull throws IllegalArgumentException if this context's own package cannot be found.
 */
fun Context.getOwnPackageInfo() : PackageInfo
{
    return requireNotNull(getPackageInfoOrNull(packageName))
}

/**
 * GET_ACTIVITIES asks for the activity list as well; a NameNotFoundException becomes null, so
 * callers test the result instead of catching.
 */
fun Context.getPackageInfoOrNull(packageName : String): PackageInfo?
{
    try
    {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
    }
    catch (e: PackageManager.NameNotFoundException)
    {
        return null
    }
}

/**
 * True only when the lookup returns package info for the given name.
 */
fun Context.checkInstalled(packageName: String) : Boolean
{
    return getPackageInfoOrNull(packageName) != null
}

/**
 * Prefers the market scheme; when no installed activity can handle it, the same intent is switched
 * to the https store page, so the returned intent always carries one of the two links.
 */
fun Context.createStoreIntent(packageName: String) : Intent
{
    val myAppLinkToMarket = Intent(Intent.ACTION_VIEW)
    myAppLinkToMarket.setData(Uri.parse("market://details?id=${packageName}"))
    if(myAppLinkToMarket.resolveActivity(packageManager) == null)
    {
        myAppLinkToMarket.data =
            Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")
    }
    return myAppLinkToMarket
}

fun Context.enableActivityAliasComponent(aliasName: String)
{
    setComponentEnabled(aliasName, true)
}

fun Context.enableActivityComponent(cls: Class<out Activity>)
{
    setComponentEnabled(cls, true)
}

fun Context.enableServiceComponent(cls: Class<out Service>)
{
    setComponentEnabled(cls, true)
}

fun Context.enableBroadcastReceiverComponent(cls: Class<out BroadcastReceiver>)
{
    setComponentEnabled(cls, true)
}

fun Context.enableContentProviderComponent(cls: Class<out ContentProvider>)
{
    setComponentEnabled(cls, true)
}

fun Context.disableActivityAliasComponent(aliasName: String)
{
    setComponentEnabled(aliasName, false)
}

fun Context.disableActivityComponent(cls: Class<out Activity>)
{
    setComponentEnabled(cls, false)
}

fun Context.disableServiceComponent(cls: Class<out Service>)
{
    setComponentEnabled(cls, false)
}

fun Context.disableBroadcastReceiverComponent(cls: Class<out BroadcastReceiver>)
{
    setComponentEnabled(cls, false)
}

fun Context.disableContentProviderComponent(cls: Class<out ContentProvider>)
{
    setComponentEnabled(cls, false)
}

fun Context.setActivityAliasComponentEnabled(aliasName: String, enabled: Boolean)
{
    setComponentEnabled(aliasName, enabled)
}

fun Context.setActivityComponentEnabled(cls: Class<out Activity>, enabled: Boolean)
{
    setComponentEnabled(cls, enabled)
}

fun Context.setServiceComponentEnabled(cls: Class<out Service>, enabled: Boolean)
{
    setComponentEnabled(cls, enabled)
}

fun Context.setBroadcastReceiverComponentEnabled(cls: Class<out BroadcastReceiver>, enabled: Boolean)
{
    setComponentEnabled(cls, enabled)
}

fun Context.setContentProviderComponentEnabled(cls: Class<out ContentProvider>, enabled: Boolean)
{
    setComponentEnabled(cls, enabled)
}

/**
 * Uses the class's fully qualified name, which is how a component is named in the manifest.
 */
private fun Context.setComponentEnabled(cls: Class<*>, enabled: Boolean)
{
    setComponentEnabled(cls.name, enabled)
}

/**
 * The component is always looked up in this context's own package; DONT_KILL_APP applies the new
 * state without stopping the app's process.
 */
private fun Context.setComponentEnabled(cls: String, enabled: Boolean)
{
    val componentName = ComponentName(this, cls)
    val componentEnabledState = if(enabled)
    {
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }
    else
    {
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    }
    packageManager.setComponentEnabledSetting(
        componentName,
        componentEnabledState,
        PackageManager.DONT_KILL_APP)
}
