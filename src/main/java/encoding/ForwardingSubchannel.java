package encoding;

import com.google.common.base.MoreObjects;

/**
 * A {@link Subchannel} that forwards its calls to a delegate {@link Subchannel}.
 */
public abstract class ForwardingSubchannel extends Subchannel {
  public abstract Subchannel delegate();

  @Override
  public CreateResult create() {
    // Only create() is forwarded here. Other Subchannel methods use the base behavior unless a
    // subclass overrides them.
    return delegate().create();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
  }
}
