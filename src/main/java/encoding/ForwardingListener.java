package encoding;

/**
 * A {@link Listener} that forwards its calls to a delegate.
 */
public abstract class ForwardingListener extends Listener {
  @Override public void deliverMessage(Object message) {
    delegate().deliverMessage(message);
  }

  @Override public void deliverClose(ListenerDelegate.Status status, Metadata metadata) {
    delegate().deliverClose(status, metadata);
  }

  /**
   * Redeclared abstract so subclasses must supply the listener that receives deliverMessage and
   * deliverClose.
   */
  @Override
  public abstract ListenerDelegate delegate();

  /**
   * A listener which forwards calls to the delegate supplied in the constructor.
   */

  public abstract static class DelegatingListener extends ForwardingListener {
    public final ListenerDelegate delegate;

    /**
     * The delegate is not null-checked. A null only fails when the first call is forwarded.
     */
    public DelegatingListener(ListenerDelegate delegate) {
      this.delegate = delegate;
    }

    @Override
    public ListenerDelegate delegate() {
      return delegate;
    }
  }
}
