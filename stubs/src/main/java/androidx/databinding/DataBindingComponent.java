// Stand-in for androidx.databinding.DataBindingComponent, the interface the data-binding compiler
// generates for instance binding adapters. This app has none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
