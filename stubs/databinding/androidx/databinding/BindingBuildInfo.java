// Stand-in for androidx.databinding:databinding-common, which can't be had here: the marker that
// the data-binding compiler puts on a class of each module that uses data binding.
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BindingBuildInfo {
}
