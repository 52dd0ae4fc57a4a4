/*
 * Backs activity properties with the extras of the activity's current Intent through Kotlin
 * property delegation. getValue forwards to readExtra, which picks a typed Intent getter by the
 * runtime type of the default value. setValue forwards to writeExtra, which picks a putExtra
 * overload by the runtime type of the value being stored. Both work on the Intent returned by
 * activity.intent, so a value written through the delegate is what a later read returns. Reading
 * with no activity or intent throws, while writing in that case does nothing.
 */
package com.telnovel.ktwing.intent

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate that reads and writes an extra of the activity's intent.
 * The type of [defaultValue] chooses the getter used when reading.
 */
internal class IntentExtra<T>(
    val name: String,
    private val defaultValue: T
): ReadWriteProperty<Activity?, T> {

    /**
     * Throws IllegalArgumentException when the activity or its intent is null; otherwise the
     * result of the when is cast unchecked to T.
     */
    private fun readExtra(activity: Activity?): T =
        activity?.intent?.let {
            // Branch order matters because one value can match several checks: a String is also a
            // CharSequence and Serializable, and a boxed Long or Int is Serializable, so the
            // specific checks come first. For primitives and String, a missing extra yields
            // defaultValue, so a default of 5L with no extra gives 5L. The other getters return
            // null for a missing extra, and that null passes through the cast unreplaced.
            when (defaultValue) {
                    is Long -> it.getLongExtra(name, defaultValue)
                    is String -> it.getStringExtra(name) ?: defaultValue
                    is CharSequence -> it.getCharSequenceExtra(name)
                    is Int -> it.getIntExtra(name, defaultValue)
                    is Boolean -> it.getBooleanExtra(name, defaultValue)
                    is Float -> it.getFloatExtra(name, defaultValue)
                    is Parcelable -> it.getParcelableExtra(name)
                    is Double -> it.getDoubleExtra(name, defaultValue)
                    is Char -> it.getCharExtra(name, defaultValue)
                    is Short -> it.getShortExtra(name, defaultValue)
                    is Serializable -> it.getSerializableExtra(name)
                    is Bundle -> it.getBundleExtra(name)
                    is Array<*> -> when {
                        defaultValue.isArrayOf<CharSequence>() ->
                            it.getCharSequenceArrayExtra(name)
                        defaultValue.isArrayOf<String>() ->
                            it.getStringArrayExtra(name)
                        defaultValue.isArrayOf<Parcelable>() ->
                            it.getParcelableArrayExtra(name)
                        else -> throw Exception(
                            "Intent extra $name has wrong type ${defaultValue.javaClass.name}"
                        )
                    }
                    is IntArray -> it.getIntArrayExtra(name)
                    is LongArray -> it.getLongArrayExtra(name)
                    is FloatArray -> it.getFloatArrayExtra(name)
                    is DoubleArray -> it.getDoubleArrayExtra(name)
                    is CharArray -> it.getCharArrayExtra(name)
                    is ShortArray -> it.getShortArrayExtra(name)
                    is BooleanArray -> it.getBooleanArrayExtra(name)
                    else -> throw Exception("Intent extra $name has wrong type")
                } as T
        } ?: throw IllegalArgumentException("This activity can be get intent")

    // Dispatches on the runtime type of the value itself, not on the default.
    private fun writeExtra(activity: Activity?, value: T) {
        // A null activity or intent skips the write without any error.
        activity?.intent?.let {
            // String is tested before CharSequence and Parcelable before Serializable, so each
            // value reaches its most specific putExtra overload.
            when (value) {
                    is Double -> it.putExtra(name, value)
                    is Char -> it.putExtra(name, value)
                    is Short -> it.putExtra(name, value)
                    is Long -> it.putExtra(name, value)
                    is String -> it.putExtra(name, value)
                    is CharSequence -> it.putExtra(name, value)
                    is Int -> it.putExtra(name, value)
                    is Boolean -> it.putExtra(name, value)
                    is Float -> it.putExtra(name, value)
                    is Parcelable -> it.putExtra(name, value)
                    is Serializable -> it.putExtra(name, value)
                    is Bundle -> it.putExtra(name, value)
                    is Array<*> -> when {
                        value.isArrayOf<CharSequence>() ->
                            it.putExtra(name, value as Serializable)
                        value.isArrayOf<String>() ->
                            it.putExtra(name, value as Serializable)
                        value.isArrayOf<Parcelable>() ->
                            it.putExtra(name, value as Serializable)
                        else -> throw Exception(
                            "Intent extra $name has wrong type ${value.javaClass.name}"
                        )
                    }
                    is IntArray -> it.putExtra(name, value)
                    is LongArray -> it.putExtra(name, value)
                    is FloatArray -> it.putExtra(name, value)
                    is DoubleArray -> it.putExtra(name, value)
                    is CharArray -> it.putExtra(name, value)
                    is ShortArray -> it.putExtra(name, value)
                    is BooleanArray -> it.putExtra(name, value)
                    else -> throw Exception("Intent extra $name has wrong type")
                }
        }
    }

    /**
     * thisRef is the activity that owns the delegated property.
     */
    override fun getValue(thisRef: Activity?, property: KProperty<*>): T {
        return readExtra(thisRef)
    }

    /**
     * Writing changes the activity's current intent in place.
     */
    override fun setValue(thisRef: Activity?, property: KProperty<*>, value: T) {
        writeExtra(thisRef, value)
    }

}
