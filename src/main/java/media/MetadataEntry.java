/*
 * Each implementation copies its own fields into the shared builder.
 */
package media;

/** One metadata entry, which writes what it holds into a builder. */
public interface MetadataEntry {
  void writeTo(MetadataBuilder builder);
}
