/*
 * Extension helpers for launching activities, passing one extra under a single shared key and
 * reading it back, showing toasts, and scrolling a view clear of the soft keyboard. launchWithTag
 * stores its value under TAG_INTENT, and the get*WithTag readers default to that key, so the
 * launching and launched activities must agree on the value's type. keepLoginBtnNotOver adds a
 * global-layout listener that runs updateScrollForKeyboard on each layout change.
 */
package solleto.com.shenzhi.solleto.mvvm.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import java.io.Serializable

private const val TAG_INTENT = "tag_intent"

/**
 * Receivers that are neither an Activity nor a Fragment do nothing.
 */
fun LifecycleOwner.startActivity(cls: Class<*>){
    if(this is Activity)
       this.startActivity(Intent(this,cls))
    else if(this is Fragment)
        this.startActivity(Intent(this.activity,cls))
}


fun Context.getColor(resId:Int): Int {
  return resources.getColor(resId)
}

fun Context.getDimension(resId:Int): Float {
    return resources.getDimension(resId)
}

fun Context.getDimensionSize(resId:Int): Int {
    return resources.getDimensionPixelSize(resId)
}

/**
 * A value matching none of the type checks, or a null value, starts the activity with no extra.
 */
fun Activity.launchWithTag(targetActivity: Class<*>, any:Any ?=null){
    val intent =  Intent(this,targetActivity)

    any?.let {

        if(it is String){
            intent.putExtra(TAG_INTENT,it)
        }

        if(it is Parcelable){
            intent.putExtra(TAG_INTENT,it)
        }

        if(it is Int){
            intent.putExtra(TAG_INTENT,it)
        }

        if(it is Boolean){
            intent.putExtra(TAG_INTENT,it)
        }

        if(it is java.io.Serializable){
            intent.putExtra(TAG_INTENT,it)
        }



    }


    startActivity(intent)
}

fun Activity.getStringWithTag( tag:String = TAG_INTENT) :String?{
   return intent.getStringExtra(tag)
}

fun <T : Parcelable> Activity.getParcelableWithTag( tag:String = TAG_INTENT) : T? {
    return intent.getParcelableExtra<T>(tag)
}

/**
 * Returns 0 when the extra is absent.
 */
fun Activity.getIntWithTag( tag:String = TAG_INTENT) :Int{
    return intent.getIntExtra(tag,0)
}

/**
 * Returns false when the extra is absent.
 */
fun Activity.getBooleanWithTag( tag:String = TAG_INTENT) :Boolean{
    return intent.getBooleanExtra(tag,false)
}


fun <T : java.io.Serializable> Activity.getSerializableWithTag( tag:String = TAG_INTENT) :T{
    return intent.getSerializableExtra(tag) as T
}


fun Activity.showToast(msg:String,length:Int= Toast.LENGTH_LONG){
        Toast.makeText(this,msg,length).show()
}


/**
 * Each call adds another listener, and none is ever removed here.
 */
fun LifecycleOwner.keepLoginBtnNotOver(root:View,moveView:View, showView:View){

    root.viewTreeObserver.addOnGlobalLayoutListener{
        updateScrollForKeyboard(root,showView,moveView)
    }

}


private fun updateScrollForKeyboard(root:View,showView:View,moveView:View) {
    val r = Rect()
    root.getWindowVisibleDisplayFrame(r)

    val screenHeight = root.rootView.height

    // r.bottom is the position above soft keypad or device button.
    // if keypad is shown, the r.bottom is smaller than that before.

    val keypadHeight = screenHeight - r.bottom


    if (keypadHeight > 200) {
        // keyboard is opened


       val dp = Math.abs(screenHeight / 2 + showView.height /2 - r.bottom)

        // dp is never negative, and a zero result leaves the current scroll untouched.
        if (dp > 0)
            moveView.scrollTo(0, dp)

    } else {
        // When the keyboard closes, the scroll goes back to the top.
        moveView.scrollTo(0, 0)
    }
}
