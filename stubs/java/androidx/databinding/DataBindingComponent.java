// Stand-in for the androidx data-binding runtime (its aar needs the binding compiler's generated classes); called members only.
package androidx.databinding;

public interface DataBindingComponent {
}
