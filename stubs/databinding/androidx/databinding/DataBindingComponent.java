/*
 * Replacement for the data-binding runtime's DataBindingComponent (the runtime is served by no
 * registry): the component type the generated bindings pass around; the app has none of its own.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
