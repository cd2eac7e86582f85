/*
 * Sends the app's server and Google Maps web-service calls without blocking. Each method builds a
 * URL, and for login and the version check also a body from the inherited getParams(). It wraps
 * them in a request typed to the expected response class and adds it to the queue shared through
 * DefaultApplication. Results reach only the Volley listeners the caller passes in, since every
 * method returns Unit. Calls need no set order.
 */
package com.galvinex.solat.internet

import android.location.Location

import com.android.volley.Response
import com.galvinex.solat.account.LoginResponse
import com.galvinex.solat.account.login.UserInfo
import com.galvinex.solat.common.entity.geocode.Results
import com.galvinex.solat.directory.entity.google.ResponseEntity
import com.galvinex.solat.directory.entity.google.autocomplete.AutocompleteResponse
import com.galvinex.solat.directory.entity.google.detail.DetailResponseEntity

import csu.org.dependency.volley.DefaultApplication
import csu.org.dependency.volley.GenericRequest

import galvinex.com.common.version.VersionEntity
import galvinex.com.news.components.Methods
import galvinex.com.news.components.NewsProvider

import java.net.URLEncoder

class RequestProvider : NewsProvider() {
    fun login(platform: String, userInfo: UserInfo,
              listener: Response.Listener<LoginResponse>?,
              errorListener: Response.ErrorListener) {
        // The login body starts from whatever getParams() already holds and adds the social
        // profile fields on top, then is sent as its string form.
        val params = getParams().also {
            it.put("socialUserId", userInfo.id)
            it.put("socialProvider", platform)
            it.put("email", userInfo.email)
            it.put("nickname", userInfo.nickName)
            it.put("profilePic", userInfo.profilePic)
            it.put("mobileNo", userInfo.mobileNo)
            // The app tag joins a fixed prefix with the country version, e.g. a country version
            // "MY" gives "365Solat-MY".
            it.put("registerApp", "365Solat-${Methods.getCountryVersion()}")
            // A single comma-separated string listing the profile field names, sent exactly as
            // written.
            it.put("updateFields", "email, nickname, profilePic, mobileNo")
        }

        val url = "https://user.service.example/user/login"
        val request = GenericRequest(url, LoginResponse::class.java, params.toString(), listener, errorListener)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    fun getNearBy(location: Location?, radius: Int, listener: Response.Listener<ResponseEntity>) {
        // A null location falls back to 0 for both coordinates, so latitude 3.1, longitude 101.7
        // and radius 500 give "location=3.1,%20101.7&radius=500&type=restaurant&keyword=halal"
        // followed by the key.
        val para = "location=${location?.latitude ?: 0},%20${location?.longitude ?: 0}&radius=$radius&type=restaurant&keyword=halal&key=YOUR_PLACES_API_KEY"

        val url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?$para"
        val request = GenericRequest(url, ResponseEntity::class.java, "", listener, null)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    fun getPlaceAutoComplete(location: Location?, radius: Int, input: String, listener: Response.Listener<AutocompleteResponse>?) {
        // Inside its own initializer, "location" still refers to the parameter, so the nullable
        // coordinates are read before this string replaces the name.
        val location = "location=${location?.latitude ?: 0}, ${location?.longitude ?: 0}"
        val radiusPara = "radius=$radius"
        // The search text is URL-encoded as UTF-8, so "nasi lemak" is sent as "nasi+lemak" and
        // characters such as & cannot split the query.
        val inputPara = "input=${URLEncoder.encode(input, "UTF-8")}"
        val keyPara = "key=YOUR_PLACES_API_KEY"
        val url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?$location&$radiusPara&$inputPara&$keyPara"

        val request = GenericRequest(url, AutocompleteResponse::class.java, "", listener, null)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    fun getPlaceDetail(id: String, listener: Response.Listener<DetailResponseEntity>, errorListener: Response.ErrorListener) {
        // The place id goes into the query as given, without encoding.
        val placeId = "placeid=$id"
        val keyPara = "key=YOUR_PLACES_API_KEY"

        val url = "https://maps.googleapis.com/maps/api/place/details/json?$placeId&$keyPara"
        val request = KotlinGenericRequest(url, DetailResponseEntity::class.java, "", listener, errorListener)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    fun getAddressByLocation(lat: Double, lng: Double, listener: Response.Listener<Results>, errorListener: Response.ErrorListener) {
        // Doubles are printed with Kotlin's default formatting, so 3.139 and 101.6869 give
        // "latlng=3.139,101.6869".
        val params = "latlng=$lat,$lng&key=YOUR_GEOCODING_API_KEY"
        val url = "https://maps.googleapis.com/maps/api/geocode/json?$params"
        val request = GenericRequest(url, Results::class.java, "", listener, errorListener)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    fun getNewVersion(listener: Response.Listener<VersionEntity>) {
        val url = "https://api.service.example/version/upgrade"
        // The version check sends the same base parameters that login starts from, with nothing
        // added.
        val request = GenericRequest(url, VersionEntity::class.java, getParams().toString(), listener, null)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }
}
