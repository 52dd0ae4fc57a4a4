/*
 * Copies key/value pairs into an Intent as extras. The overload of putExtra is chosen from each
 * value's runtime type. The single array-taking method does all the work. The vararg, Array and
 * extension entry points all call it and return the same intent, so calls can be chained.
 */
package com.telnovel.ktwing.helper

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Puts each pair into the intent as an extra of the value's runtime type. A null value is put as
 * a null String extra. [fillIntentArguments] does the work; the other names call it.
 */
object IntentHelper {

    /**
     * Pairs are applied in order, so a repeated key ends up with its last value. The when branches
     * go from specific to general: String comes before CharSequence, Bundle before Parcelable, and
     * Serializable last, because boxed numbers and String are also Serializable. A value of any
     * other type throws IllegalArgumentException. Pairs already applied before that stay in the
     * intent.
     */
    fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
        params.forEach { (key, value) ->
            when (value) {
                // A bare null has no type that picks an overload, so the cast makes it choose
                // putExtra(String, String).
                null -> intent.putExtra(key, null as String?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Byte -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is FloatArray -> intent.putExtra(key, value)
                is DoubleArray -> intent.putExtra(key, value)
                is CharArray -> intent.putExtra(key, value)
                is ShortArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                is Array<*> -> when {
                    // isArrayOf tests the array's element type. String[] is checked before
                    // CharSequence[] because a String array also counts as a CharSequence array.
                    // For example, arrayOf("a", "b") becomes a String[] extra. An Array<Any>
                    // matches none of the three branches and goes in as a Serializable.
                    value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String?>)
                    value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable?>)
                    value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence?>)
                    else -> intent.putExtra(key, value as Serializable)
                }
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException(
                    "Intent extra $key has wrong type ${value.javaClass.name}"
                )
            }
        }
        return intent
    }

    /**
     * The vararg parameter and the Array parameter compile to the same JVM signature, so this
     * overload needs its own JVM name.
     */
    @JvmName("fillIntentArgumentsVararg")
    fun fillIntentArguments(intent: Intent, vararg params: Pair<String, Any?>) =
        fillIntentArguments(intent, params)

    fun putExtras(intent: Intent, params: Array<out Pair<String, Any?>>) =
        fillIntentArguments(intent, params)

    @JvmName("putExtrasVararg")
    fun putExtras(intent: Intent, vararg params: Pair<String, Any?>) =
        fillIntentArguments(intent, params)

    fun fillIntent(intent: Intent, params: Array<out Pair<String, Any?>>) =
        fillIntentArguments(intent, params)

    fun fillArguments(intent: Intent, params: Array<out Pair<String, Any?>>) =
        fillIntentArguments(intent, params)

    fun fill(intent: Intent, params: Array<out Pair<String, Any?>>) =
        fillIntentArguments(intent, params)

    /**
     * This is an Intent extension declared inside the object, so it can be used only where
     * IntentHelper is in scope. It returns the receiver.
     */
    fun Intent.putArgs(vararg params: Pair<String, Any?>) = fillIntentArguments(this, params)
}
