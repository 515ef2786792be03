// Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime, served by no registry here).
// The data-binding compiler generates this interface with one getter per binding-adapter class that needs an
// instance; this program's adapters are all static, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
