/*
 * Launches other apps through implicit intents: a chat link, a group or page in the native app
 * with a web fallback, the dialer, a browser and an email chooser. Each method takes a nullable
 * Context and starts nothing when it is null. Failures to start an activity are caught in four of
 * the six methods, while openWebsite and openEmail let them propagate to the caller.
 */
package com.norvotia.msa.sc.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object OpenerCore {
    fun openMsngr(context: Context?, fid: String) {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            // Restricting the intent to one package means the https link opens only in that app;
            // if it is missing, startActivity throws and the catch ignores it.
            intent.setPackage("com.facebook.orca")
            intent.setData(Uri.parse("https://m.me/$fid"))

            context?.startActivity(intent)
        } catch (e: Exception) {
        }

    }

    fun openFacebookGroup(activity: Context?, facebookID: String) {

        val facebookUrl = "https://www.facebook.com/$facebookID"
        try {
            // getPackageInfo throws when the app is not installed, so control jumps to the catch
            // and the https URL goes to whichever app handles it, even for a non-empty id.
            val versionCode =
                activity?.applicationContext?.packageManager?.getPackageInfo(
                    "com.facebook.katana",
                    0
                )?.versionCode ?: 0
            if (facebookID.isNotEmpty()) {
                val uri = Uri.parse("fb://group/$facebookID")
                activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else if (versionCode >= 3002850 && facebookUrl.isNotEmpty()) {
                val uri = Uri.parse("fb://facewebmodal/f?href=$facebookUrl")
                activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else {
                val web = Uri.parse(facebookUrl)
                activity?.startActivity(Intent(Intent.ACTION_VIEW, web))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                val web = Uri.parse(facebookUrl)
                activity?.startActivity(Intent(Intent.ACTION_VIEW, web))
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

    }

    /**
     * Same flow as openFacebookGroup, but a non-empty id opens the page URI instead of the group
     * one.
     */
    fun openFacebookApp(activity: Context?, facebookID: String) {
        val facebookUrl = "https://www.facebook.com/$facebookID"
        try {
            val versionCode =
                activity?.applicationContext?.packageManager?.getPackageInfo(
                    "com.facebook.katana",
                    0
                )?.versionCode ?: 0
            if (facebookID.isNotEmpty()) {
                val uri = Uri.parse("fb://page/$facebookID")
                activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else if (versionCode >= 3002850 && facebookUrl.isNotEmpty()) {
                val uri = Uri.parse("fb://facewebmodal/f?href=$facebookUrl")
                activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else {
                val web = Uri.parse(facebookUrl)
                activity?.startActivity(Intent(Intent.ACTION_VIEW, web))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                val web = Uri.parse(facebookUrl)
                activity?.startActivity(Intent(Intent.ACTION_VIEW, web))
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

    }


    /**
     * ACTION_DIAL only fills the number into the dialer; any exception while starting it shows a
     * long toast instead.
     */
    fun call(context: Context?, number: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$number")
            context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "No SIM Found", Toast.LENGTH_LONG).show()
        }

    }

    fun openWebsite(activity: Context?, link: String) {
        var l = link
        if (!link.contains("http")) {
            l = "http://$link"
        }
        val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(l))
        activity?.startActivity(launchBrowser)
    }

    fun openEmail(activity: Context?, email: String) {

        val uri = Uri.parse("mailto:$email").buildUpon().build()

        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
        activity?.startActivity(Intent.createChooser(emailIntent, ""))
    }

}
