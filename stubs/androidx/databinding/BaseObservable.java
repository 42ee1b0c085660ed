// Stand-in for androidx.databinding.BaseObservable (Data Binding runtime, not on the registry): a model that tells its bound views it changed; the rows here are bound by hand (BRV onBind), so no view listens.
package androidx.databinding;

public class BaseObservable {
    /**
     * Does nothing here, unlike the library, which notifies registered property callbacks.
     */
    public void notifyChange() {
    }
}
