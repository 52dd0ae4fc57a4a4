package solleto.com.shenzhi.solleto;

import androidx.databinding.BindingBuildInfo;

/**
 * An empty class that carries the data binding build annotation.
 */
@BindingBuildInfo
public class DataBindingMarker {
}
