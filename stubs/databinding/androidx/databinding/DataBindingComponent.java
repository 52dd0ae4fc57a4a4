// Stand-in for androidx.databinding:databinding-runtime, which can't be had here: the component
// that carries binding adapters into the generated bindings (this app has none).
package androidx.databinding;

public interface DataBindingComponent {
}
