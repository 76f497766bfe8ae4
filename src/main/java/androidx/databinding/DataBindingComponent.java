package androidx.databinding;

/**
 * Component the bindings are built with. All of the app's binding adapters are static, so it has
 * no members.
 */
public interface DataBindingComponent {
}
