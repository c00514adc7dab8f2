package encoding;

import com.google.common.base.Preconditions;
import io.grpc.Attributes;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of {@link SocketAddress}es with associated {@link Attributes}.
 */
public final class AddressGroup {
  public final List<SocketAddress> addresses;
  public final Attributes attrs;
  public final int hashCode;

  /**
   * Rejects an empty list, and a null list fails on isEmpty(). The list is copied, so later
   * changes by the caller do not affect this group.
   */
  public AddressGroup(List<SocketAddress> addresses, Attributes attrs) {
    Preconditions.checkArgument(!addresses.isEmpty(), "addrs is empty");
    this.addresses = Collections.unmodifiableList(new ArrayList<>(addresses));
    this.attrs = Preconditions.checkNotNull(attrs, "attrs");
    // The hash is cached from addresses only. Groups that are equal have equal addresses, so this
    // stays consistent with equals even though attributes are left out.
    hashCode = this.addresses.hashCode();
  }

  public AddressGroup(SocketAddress address) {
    this(address, Attributes.EMPTY);
  }

  public AddressGroup(SocketAddress address, Attributes attrs) {
    this(Collections.singletonList(address), attrs);
  }

  /**
   * Returns an immutable list of addresses.
   */
  public List<SocketAddress> getAddresses() {
    return addresses;
  }

  /**
   * Returns the attributes.
   */
  public Attributes getAttributes() {
    return attrs;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof AddressGroup)) {
      return false;
    }
    AddressGroup that = (AddressGroup) other;
    // Order matters: the same addresses in a different order are not equal.
    if (this.addresses.size() != that.addresses.size()) {
      return false;
    }
    for (int i = 0; i < addresses.size(); i++) {
      if (!addresses.get(i).equals(that.addresses.get(i))) {
        return false;
      }
    }
    // Attributes take part in equality but not in the hash, so groups differing only in attributes
    // collide but still compare unequal.
    if (!attrs.equals(that.attrs)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public String toString() {
    return "[" + addresses + "/" + attrs + "]";
  }

  /**
   * Attribute key for overriding the authority of this address group.
   */
  public static final Attributes.Key AUTHORITY_OVERRIDE_KEY =
      Attributes.Key.create("io.grpc.EquivalentAddressGroup.ATTR_AUTHORITY_OVERRIDE");
}
