/*
 * Adapts a Retrofit callback for a raw image response into two plain lambdas. Only a successful
 * HTTP status with a non-null body that decodes to a bitmap reaches onSuccess. Every other path
 * calls onError exactly once, with transport failures passing on their original throwable.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServerConnectionLookupContactImageCallback(private val onError: (Throwable) -> Unit, private val onSuccess: (Bitmap) -> Unit) : Callback<ResponseBody>
{
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
    {
        if (response.isSuccessful)
        {
            val body = response.body()
            if (body != null)
            {
                // use closes the body after decoding; decodeStream returns null when the bytes are
                // not a decodable image.
                val bitmap: Bitmap? = body.use { BitmapFactory.decodeStream(it.byteStream()) }
                if (bitmap != null)
                {
                    onSuccess(bitmap)
                }
                else
                {
                    // A bare Throwable carries no message, so callers cannot tell this case from
                    // the others.
                    onError(Throwable())
                }
            }
            else
            {
                onError(Throwable())
            }
        }
        else
        {
            // TODO: Throw proper error and handle it
            onError(Throwable())
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable)
    {
        onError(t)
    }
}
