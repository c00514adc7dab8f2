package encoding;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import io.grpc.Codec;
import io.grpc.Decompressor;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A registry for {@link Decompressor}s.
 *
 * <p>This class is thread safe.
 */
public final class DecompressorRegistry {
  /**
   * Must stay declared above DEFAULT_INSTANCE: static fields initialize in text order, and the
   * constructor that builds the default registry joins with this.
   */
  public static final Joiner COMMA_JOINER = Joiner.on(',');

  /**
   * The last registration ends up last in iteration order, so this yields gzip then identity, with
   * only "gzip" in the advertised bytes.
   */
  public static final DecompressorRegistry DEFAULT_INSTANCE = empty()
      .with(new Codec.Gzip(), true)
      .with(Codec.Identity.NONE, false);

  public final Map<String, DecompressorEntry> decompressors;
  public final byte[] advertisedMessageEncodings;

  /**
   * Empty registry with no decompressors and a zero-length advertised list. New entries are added
   * through with(), which never mutates this instance.
   */
  public DecompressorRegistry() {
    decompressors = new LinkedHashMap<>(0);
    advertisedMessageEncodings = new byte[0];
  }

  /**
   * Copy-on-write constructor. The parent is left untouched, so registries can be shared across
   * threads without locking.
   */
  public DecompressorRegistry(Decompressor decompressor, boolean advertised,
      DecompressorRegistry parent) {
    String messageEncoding = decompressor.getMessageEncoding();
        // Commas are rejected because the advertised encodings are sent as one comma-joined list,
        // where a comma inside a name would split it in two.
        Preconditions.checkArgument(
            !messageEncoding.contains(","),
        "Comma is currently not allowed in message encoding");
    // Augment parent's decompressors with the one being registered.
    int newSize = parent.decompressors.size();
    // Capacity hint only: replacing an existing encoding does not grow the map.
    if (!parent.decompressors.containsKey(decompressor.getMessageEncoding())) {
      newSize++;
    }
    Map<String, DecompressorEntry> newDecompressors = new LinkedHashMap<>(newSize);
    for (DecompressorEntry entry : parent.decompressors.values()) {
      String entryEncoding = entry.decompressor.getMessageEncoding();
      // The entry being replaced is skipped here and put back below, so it moves to the end. For
      // example, parent {gzip, identity} with a new gzip gives {identity, gzip}.
      if (!entryEncoding.equals(messageEncoding)) {
        newDecompressors.put(entryEncoding, new DecompressorEntry(entry.decompressor, entry.advertised));
      }
    }
    newDecompressors.put(messageEncoding, new DecompressorEntry(decompressor, advertised));
    decompressors = Collections.unmodifiableMap(newDecompressors);
    // Computed once, because decompressors is already set at this point. The order follows the
    // HashSet in advertisedMessageEncodings(), not registration order.
    advertisedMessageEncodings =
        COMMA_JOINER.join(advertisedMessageEncodings()).getBytes(Charset.forName("US-ASCII"));
  }

  /**
   * Returns an empty decompressor registry.
   */
  public static DecompressorRegistry empty() {
    return new DecompressorRegistry();
  }

  /**
   * The default instance.
   *
   * <p>This contains the decompressors that should generally be supported by default.
   *
   * <p>Currently includes: gzip (advertised), identity (not advertised).
   */
  public static DecompressorRegistry getDefault() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the message encodings whose decompressors are registered as advertised.
   */

  public Set<String> advertisedMessageEncodings() {
    // Order is unspecified because this is a hash set, and the result cannot be modified.
    Set<String> advertisedDecompressors = new HashSet<>(decompressors.size());
    for (Map.Entry<String, DecompressorEntry> entry : decompressors.entrySet()) {
      if (entry.getValue().advertised) {
        advertisedDecompressors.add(entry.getKey());
      }
    }
    return Collections.unmodifiableSet(advertisedDecompressors);
  }

  /**
   * Returns the raw bytes of the comma-separated message encodings to be advertised to peers.
   */

  public byte[] getRawAdvertisedMessageEncodings() {
    // The same array is returned on every call, not a copy.
    return advertisedMessageEncodings;
  }

  /**
   * Returns the decompressor registered for the given message encoding.
   *
   * @param messageEncoding encoding for which to get a decompressor
   * @return {@code null} if no decompressor for the given message encoding.
   */

  public Decompressor lookupDecompressor(String messageEncoding) {
    DecompressorEntry entry = decompressors.get(messageEncoding);
    return entry != null ? entry.decompressor : null;
  }


  /**
   * Creates a new registry and register the given decompressor to it.
   *
   * <p>If a previous decompressor was already registered to the same message encoding, the
   * old one will be replaced.
   *
   * @param d the decompressor to register
   * @param advertised if true, the message encoding and the decompressor will be advertised.
   * @return the new registry
   */

  public DecompressorRegistry with(Decompressor d, boolean advertised) {
    // Always a new registry. Keep the returned value; the receiver keeps its old contents.
    return new DecompressorRegistry(d, advertised, this);
  }


  public static final class DecompressorEntry {
    public final Decompressor decompressor;
    public final boolean advertised;

    public DecompressorEntry(Decompressor decompressor, boolean advertised) {
      // A null decompressor fails here with NullPointerException instead of later, during lookup.
      this.decompressor = Preconditions.checkNotNull(decompressor, "decompressor");
      this.advertised = advertised;
    }

  }
}
